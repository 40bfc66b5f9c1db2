package love.ouyuan.controller.base.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.model.PhotoItem;

/**
 * Holds the list reference passed in, not a copy. Changes the activity makes to its items appear
 * after notifyDataSetChanged.
 */
public class CameraPhotosAdapter extends RecyclerView.Adapter<CameraPhotosAdapter.ViewHolder> {

    private ArrayList<PhotoItem> mPhotoItems = new ArrayList<PhotoItem>();
    private LayoutInflater mInflater;
    private Context mContext;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public CameraPhotosAdapter(Context context, ArrayList<PhotoItem> photoItems) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mPhotoItems = photoItems;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_photo_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the photo to the ImageView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        PhotoItem item = mPhotoItems.get(position);

        // Holders are recycled, so a pending load is cancelled and the placeholder reset first.
        // Without it, an empty slot or a slot still loading would keep the previous row's picture.
        Picasso.get().cancelRequest(holder.imageView);
        holder.imageView.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.a_dir_foto));

        if (item != null) {
            // A local bitmap takes precedence over a URL. Empty slots, and slots with an empty
            // URL, keep the placeholder.
            if (item.getImage() != null) {
                holder.imageView.setImageBitmap(item.getImage());
            }
            else if (item.getUrl() != null && item.getUrl().length() > 0) {
                Picasso.get().load(item.getUrl()).into(holder.imageView);
            }
        }
    }



    // total number of rows
    @Override
    public int getItemCount() {
        return mPhotoItems.size();
    }

    // convenience method for getting data at click position
    public PhotoItem getItem(int idx) {
        return mPhotoItems.get(idx);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.photo_imageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time from the current adapter data, not from when the
            // row was bound.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the caller to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
