/*
 * Renders each search-result cell: photo, favorite mark, name, age-and-city subtitle, online
 * marker, and blink and chat buttons. Views are inflated once per recycled cell and cached in a
 * ViewHolder tag. On every bind the buttons receive the shared listeners from the constructor and
 * the current position as their tag, which is how a click is traced back to a user in the list.
 */
package love.ouyuan.controller.searcher;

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

public class SearchResultsAdapter extends ArrayAdapter<User> {
    private Context mContext;
    /**
     * The same list passed to super; the owner changes it and calls notifyDataSetChanged.
     */
    private List<User> mItems;

    private View.OnClickListener mOnBlinkClickListener;
    private View.OnClickListener mOnChatClickListener;

    public SearchResultsAdapter(Context context, List<User> items, View.OnClickListener onBlinkClickListener, View.OnClickListener onChatClickListener) {
        // Passes resource id 0 because getView inflates row_searcher_user itself.
        super(context, 0, items);
        mContext = context;
        mItems = items;

        mOnBlinkClickListener = onBlinkClickListener;
        mOnChatClickListener = onChatClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder Pattern
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_searcher_user, parent, false);
            holder = new ViewHolder();
            holder.avatarImageView = (CircleImageView) convertView.findViewById(R.id.avatar_circleImageView);
            holder.favoriteImageView = (ImageView) convertView.findViewById(R.id.favorite_imageView);
            holder.blinkButton = (FontedButton) convertView.findViewById(R.id.blink_button);
            holder.chatButton = (FontedButton) convertView.findViewById(R.id.chat_button);
            holder.userNameText = (FontedTextView) convertView.findViewById(R.id.name_textView);
            holder.subtitleText = (FontedTextView) convertView.findViewById(R.id.subtitle_textView);
            holder.onLineView = convertView.findViewById(R.id.online_view);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();



        // Reading mItems gives the same user as getItem(position), since both refer to the list
        // passed to super.
        User user = mItems.get(position);


        // Avatar
        holder.avatarImageView.setImageBitmap(null);
        // Clearing first stops a recycled cell from keeping the previous user's photo when the URL
        // is null or empty.
        if (user.getUrl_foto_principal() != null && user.getUrl_foto_principal().length() > 0)
            Picasso.get().load(user.getUrl_foto_principal()).into(holder.avatarImageView);


        // Favorite
        holder.favoriteImageView.setVisibility(user.isIs_favorite()? View.VISIBLE : View.INVISIBLE);

        // Name
        holder.userNameText.setText(user.getName());

        // Joins age, the string_text_113 resource and city, e.g. age 30 and city "Lyon" give "30 X
        // - Lyon", X being that resource's text.
        String text = user.getAge() + " " + mContext.getString(R.string.string_text_113) + " - " + user.getCity();
        holder.subtitleText.setText(text);

        holder.onLineView.setVisibility(user.isOnline() ? View.VISIBLE : View.INVISIBLE);


        holder.blinkButton.setOnClickListener(mOnBlinkClickListener);
        // The tag must be reset on every bind because cells are recycled for other positions; a
        // stale tag would act on the wrong user.
        holder.blinkButton.setTag(position);

        holder.chatButton.setOnClickListener(mOnChatClickListener);
        holder.chatButton.setTag(position);

        return convertView;
    }


    // /////////////////////////////////////////////////
    // View Holder
    // /////////////////////////////////////////////////////
    static class ViewHolder {
        // Views
        CircleImageView avatarImageView;
        ImageView favoriteImageView;
        FontedTextView userNameText;
        FontedTextView subtitleText;
        View onLineView;
        FontedButton blinkButton;
        FontedButton chatButton;
    }
}
