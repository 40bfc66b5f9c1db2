/*
 * RecyclerView adapter that draws a grid cell for each Product in a list shared with the products
 * fragment. Each cell shows the first image loaded by Picasso, the name from the product's
 * language data, and the point value. Each cell stores its position as its view tag, and the one
 * click listener given to the constructor reads that tag to find the product.
 */
package love.ouyuan.controller.catalog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Product;

public class CatalogProductsAdapter extends RecyclerView.Adapter<CatalogProductsAdapter.ViewHolder>  {

    private ArrayList<Product> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private View.OnClickListener mClickListener;

    public CatalogProductsAdapter(Context context, ArrayList<Product> items, View.OnClickListener clickListener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;

        // Kept by reference, not copied, so getItemCount and onBindViewHolder see the fragment's
        // additions and clears.
        mItems = items;
        mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_catalog_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product item = mItems.get(position);

        // Holders are recycled, so the old image is cleared first, and a load still pending for
        // it cancelled. Otherwise a row with no image would keep the previous product's photo.
        holder.imageView.setImageDrawable(null);
        Picasso.get().cancelRequest(holder.imageView);
        // Loads only when a first image exists and its URL is non-null and non-empty. Otherwise
        // the cell stays blank.
        if (item.getImages() != null && item.getImages().size() > 0 && item.getImages().get(0) != null && item.getImages().get(0).getUrl() != null && item.getImages().get(0).getUrl().length() > 0) {
            Picasso.get().load(item.getImages().get(0).getUrl()).into(holder.imageView);
        }

        if (item.getLang() != null) {
            holder.titleText.setText(item.getLang().getName());
        }

        holder.pointText.setText(String.valueOf(item.getPoints()));

        // Set on every bind, so the tag follows the holder's current position when it is recycled.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public Product getItem(int position) {
        return mItems.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        public ImageView imageView;
        public FontedTextView titleText, pointText;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.photo_imageView);
            titleText = (FontedTextView) itemView.findViewById(R.id.title_textView);
            pointText = (FontedTextView) itemView.findViewById(R.id.points_textView);

            // Set once per holder. The listener tells cells apart by the tag from
            // onBindViewHolder.
            itemView.setOnClickListener(mClickListener);
        }
    }
}
