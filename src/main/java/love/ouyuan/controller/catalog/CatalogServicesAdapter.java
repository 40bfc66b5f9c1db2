/*
 * RecyclerView adapter for the services list. It draws each Product's name and points and shows
 * either a buy button or a 'poor' button, chosen by comparing the points with the current user's
 * wallet_type2 from AppConfig. Only the buy button gets the click listener and a position tag, so
 * the listener passed in finds the service through that tag.
 */
package love.ouyuan.controller.catalog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Product;
import love.ouyuan.service.AppConfig;

public class CatalogServicesAdapter extends RecyclerView.Adapter<CatalogServicesAdapter.ViewHolder>  {

    private ArrayList<Product> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private View.OnClickListener mClickListener;

    public CatalogServicesAdapter(Context context, ArrayList<Product> items, View.OnClickListener clickListener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;

        // Kept by reference, so the fragment's changes show after it notifies the adapter.
        mItems = items;
        mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_catalog_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product item = mItems.get(position);

        if (item.getLang() != null) {
            holder.titleText.setText(item.getLang().getName());
        }

        holder.pointText.setText(String.valueOf(item.getPoints()));

        // Example: a service costing 50 shows buy with a wallet_type2 of 80, and poor if it costs
        // 81. Equal values count as affordable. Both visibilities are set every time because
        // holders are recycled.
        if (item.getPoints() <= AppConfig.getInstance().getUser().getWallet_type2()) {
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.poorButton.setVisibility(View.GONE);
        }
        else {
            holder.buyButton.setVisibility(View.GONE);
            holder.poorButton.setVisibility(View.VISIBLE);
        }

        // Rebound on each bind so a recycled button points at its current row.
        holder.buyButton.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public Product getItem(int position) {
        return mItems.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        public FontedTextView titleText, pointText;
        public FontedButton buyButton, poorButton;

        public ViewHolder(View itemView) {
            super(itemView);

            titleText = (FontedTextView) itemView.findViewById(R.id.title_textView);
            pointText = (FontedTextView) itemView.findViewById(R.id.points_textView);
            buyButton = (FontedButton) itemView.findViewById(R.id.buy_button);
            poorButton = (FontedButton) itemView.findViewById(R.id.poor_button);

            // Only buyButton is clickable here; poorButton gets no listener.
            buyButton.setOnClickListener(mClickListener);
        }
    }
}
