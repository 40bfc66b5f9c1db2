/*
 * Shows the profile's photo slots in a RecyclerView, one row per PhotoItem in the list handed in
 * by the caller. Each row shows the loaded photo and a visible delete button when the item has a
 * URL, or a placeholder image and a hidden delete button when it does not. The delete buttons
 * share one click listener, and each carries its row position as its tag.
 */
package love.ouyuan.controller.profile.editProfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import love.ouyuan.R;
import love.ouyuan.model.PhotoItem;

public class EditProfilePhotosAdapter extends RecyclerView.Adapter<EditProfilePhotosAdapter.ViewHolder> {

    private ArrayList<PhotoItem> mPhotoItems = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private View.OnClickListener mClickListener;

    public  EditProfilePhotosAdapter(Context context, ArrayList<PhotoItem> photoItems, View.OnClickListener clickListener) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // The caller's list is kept by reference, replacing the empty list from the field
        // initializer. Changes the caller makes to it appear after a notify call.
        mPhotoItems = photoItems;
        mClickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = mInflater.inflate(R.layout.row_photo_item_profile, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PhotoItem item = mPhotoItems.get(position);
        // A pending load is cancelled and the placeholder reset on every bind, so a recycled
        // holder never keeps a previous photo. Picasso replaces it when a URL exists.
        Picasso.get().cancelRequest(holder.imageView);
        holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.a_dir_foto));

        // A null item, or a null or empty URL, marks an empty slot. INVISIBLE rather than GONE
        // keeps the row layout the same size for both cases.
        if (item != null && item.getUrl() != null && item.getUrl().length() > 0) {
            Picasso.get().load(item.getUrl()).into(holder.imageView);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }

        // The tag is rewritten on every bind, so a recycled holder always reports the position it
        // currently shows.
        holder.deleteButton.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mPhotoItems.size();
    }

    public PhotoItem getItem(int position) {
        return mPhotoItems.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageButton deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.photo_imageView);
            deleteButton = (ImageButton) itemView.findViewById(R.id.deletePhoto_imageButton);
            // The listener is attached once, when the holder is created; the position it needs
            // comes from the tag set in onBindViewHolder.
            deleteButton.setOnClickListener(mClickListener);
        }
    }
}
