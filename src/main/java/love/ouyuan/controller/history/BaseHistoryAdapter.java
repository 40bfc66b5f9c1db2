/*
 * Fills one grid cell per User for history lists and reuses cells through a ViewHolder stored as
 * the view's tag. The caller supplies the layout id, so the favorite marker and the remove, blink
 * and chat buttons are each optional and skipped when the layout lacks them. Each button carries
 * its row position as a tag. The listeners that the host sets read that tag to find the user.
 */
package love.ouyuan.controller.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.User;

public class BaseHistoryAdapter extends ArrayAdapter<User> {

    public Context mContext;
    private int mIdLayout;
    /**
     * This is the same list object given to the ArrayAdapter, and getView reads rows from it, so a
     * host that changes the list must call notifyDataSetChanged afterwards.
     */
    public List<User> mItems;

    public BaseHistoryAdapter(Context context, int idLayout, List<User> items) {
        super(context, idLayout, items);
        this.mContext = context;
        this.mIdLayout = idLayout;
        this.mItems = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child lookups happen only when a view is inflated; a recycled view brings its holder
        // back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mIdLayout, parent, false);

            holder = new ViewHolder();
            holder.avatarImageView = (CircleImageView) convertView.findViewById(R.id.avatar_circleImageView);
            holder.favoriteImageView = (ImageView) convertView.findViewById(R.id.favorite_imageView);
            holder.blinkButton = (FontedButton) convertView.findViewById(R.id.blink_button);
            holder.removeButton = (FontedButton) convertView.findViewById(R.id.delete_fav_button);
            holder.chatButton = (FontedButton) convertView.findViewById(R.id.chat_button);
            holder.userNameText = (FontedTextView) convertView.findViewById(R.id.name_textView);
            holder.subtitleText = (FontedTextView) convertView.findViewById(R.id.subtitle_textView);
            holder.onLineView = (View) convertView.findViewById(R.id.online_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = mItems.get(position);

        // Cleared first, and a load still pending for it cancelled, so a recycled cell never keeps
        // the previous user's avatar while loading or when the URL is empty.
        holder.avatarImageView.setImageBitmap(null);
        Picasso.get().cancelRequest(holder.avatarImageView);
        if(user.getUrl_foto_principal()!=null && user.getUrl_foto_principal().length()>0)
            Picasso.get().load(user.getUrl_foto_principal()).into( holder.avatarImageView);

        holder.userNameText.setText(user.getName());

        // Built from the age, a localized string resource, a dash and the city, e.g. age 25 and
        // city X give "25 <string> - X".
        String subtitleStr = "" + user.getAge() + " " + mContext.getString(R.string.string_text_113) + " - " + user.getCity();
        holder.subtitleText.setText(subtitleStr);

        boolean showOnline = user.isOnline();
        // INVISIBLE rather than GONE keeps the dot's space, so the cell layout does not shift with
        // online state.
        holder.onLineView.setVisibility(showOnline ? View.VISIBLE : View.INVISIBLE);

        if (holder.favoriteImageView != null) {
            holder.favoriteImageView.setVisibility(user.isIs_favorite() ? View.VISIBLE : View.INVISIBLE);
        }

        if (holder.removeButton != null) {
            // The position and listener are set on every bind because a recycled button still
            // holds the tag of its previous row. A listener set after binding reaches only cells
            // bound later.
            holder.removeButton.setOnClickListener(onRemoveFavClickListener);
            holder.removeButton.setTag(position);

            // showRemoveButton defaults to false, so remove buttons stay GONE until the host turns
            // them on.
            holder.removeButton.setVisibility(!showRemoveButton ? View.GONE : View.VISIBLE);
        }

        if (holder.blinkButton != null) {
            holder.blinkButton.setOnClickListener(onBlinkClickListener);
            holder.blinkButton.setTag(position);
        }

        if (holder.chatButton != null) {
            holder.chatButton.setOnClickListener(onChatClickListener);
            holder.chatButton.setTag(position);
        }

        return convertView;
    }

    /**
     * Public fields filled by the setters below; until a setter is called, getView passes null to
     * setOnClickListener.
     */
    public View.OnClickListener onRemoveFavClickListener;
    public void setOnRemoveFavClickListener(View.OnClickListener listener) {
        onRemoveFavClickListener = listener;
    }

    public View.OnClickListener onBlinkClickListener;
    public void setOnBlinkClickListener(View.OnClickListener listener) {
        onBlinkClickListener = listener;
    }

    public View.OnClickListener onChatClickListener;
    public void setOnChatClickListener(View.OnClickListener listener) {
        onChatClickListener = listener;
    }

    /**
     * Caches the child views of one cell; any of the optional ones may be null.
     */
    static class ViewHolder {
        CircleImageView avatarImageView;
        android.widget.ImageView favoriteImageView;
        View onLineView;

        FontedButton blinkButton, chatButton, removeButton;
        FontedTextView userNameText, subtitleText;
    }

    private boolean showRemoveButton;
    public void setShowRemoveButton(boolean show) {
        showRemoveButton = show;
    }

}
