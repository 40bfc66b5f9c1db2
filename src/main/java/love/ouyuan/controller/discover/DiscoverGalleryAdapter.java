/*
 * Shows one user's photos in a RecyclerView, one ImageView per PhotoItem, each loaded from its URL
 * with Picasso. DiscoverCardAdapter builds a new instance on every card bind and passes in the
 * user's picture list, which must not be null because the item count reads its size.
 */
package love.ouyuan.controller.discover;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.model.PhotoItem;

public class DiscoverGalleryAdapter
        extends RecyclerView.Adapter<DiscoverGalleryAdapter.ViewHolder> {

    private ArrayList<PhotoItem> mPhotoItems;

    public DiscoverGalleryAdapter(ArrayList<PhotoItem> photoItems) {
        mPhotoItems = photoItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_image_view, parent, false);
        return new ViewHolder(imageView);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Clearing the bitmap first keeps a recycled view from showing the previous photo while
        // the new one loads.
        holder.mImageView.setImageBitmap(null);
        Picasso.get()
                .load(mPhotoItems.get(position).getUrl())
                .into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mPhotoItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public ViewHolder(ImageView v) {
            super(v);
            mImageView = v;
        }
    }


}
