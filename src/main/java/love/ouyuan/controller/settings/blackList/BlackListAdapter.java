/*
 * Binds each blocked User to a row of R.layout.row_black_list for a ListView. getView inflates a
 * row only when no recycled view is given, and it keeps the looked-up child views in a ViewHolder
 * stored as the row's tag. Every row's buttons share the two click listeners passed to the
 * constructor. Each button carries its row position as its tag, so those listeners can find the
 * user.
 */
package love.ouyuan.controller.settings.blackList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.User;

public class BlackListAdapter extends ArrayAdapter<User> {
    private Context mContext;
    private View.OnClickListener mReportClickListener;
    private View.OnClickListener mUnBlockClickListener;

    // Constructor
    public BlackListAdapter(Context context, List<User> items, View.OnClickListener reportClickListener, View.OnClickListener unBlockClickListener) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default row creation is never used.
        super(context, 0, items);
        this.mContext = context;
        this.mReportClickListener = reportClickListener;
        this.mUnBlockClickListener = unBlockClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means no row can be recycled, so one is inflated and its views are
        // found once. Otherwise the holder in the tag spares repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_black_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatarImageView = (CircleImageView) convertView.findViewById(R.id.avatar_imageView);
            viewHolder.nameTextView = (FontedTextView) convertView.findViewById(R.id.name_textView);
            viewHolder.subtitleTextView = (FontedTextView) convertView.findViewById(R.id.subtitle_textView);
            viewHolder.onlineView = convertView.findViewById(R.id.online_view);
            viewHolder.unblockButton = (FontedButton) convertView.findViewById(R.id.unblock_button);
            viewHolder.reportButton = (FontedButton) convertView.findViewById(R.id.report_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        User user = getItem(position);

        // AVATAR
        // Delete old image
        viewHolder.avatarImageView.setImageBitmap(null);

        // Put new avatar URL
        String avatarURL = user.getUrl_foto_principal();
        // The image is cleared first so that a recycled row does not keep the previous user's
        // avatar. With a null or empty URL the avatar stays blank.
        if (avatarURL != null && avatarURL.length() > 0) {
            Picasso.get().load(avatarURL).into(viewHolder.avatarImageView);
        }


        // NAME
        viewHolder.nameTextView.setText(user.getName());

        // SUBTITLE
        String subtitle = user.getAge() + " " + mContext.getString(R.string.string_text_113) + " - " + user.getCity();
        // The subtitle is age, a localized string, then city: age 28 and city Lyon give "28 X -
        // Lyon", where X is that string.
        viewHolder.subtitleTextView.setText(subtitle);

        // ONLINE VIEW
        viewHolder.onlineView.setVisibility(user.isOnline() ? View.VISIBLE : View.INVISIBLE);

        // BUTTONS
        viewHolder.unblockButton.setOnClickListener(mUnBlockClickListener);
        // The position tag is set again on every bind because a recycled row's buttons still hold
        // the index of the row they showed before.
        viewHolder.unblockButton.setTag(position);

        viewHolder.reportButton.setOnClickListener(mReportClickListener);
        viewHolder.reportButton.setTag(position);

        return convertView;
    }

    // View lookup cache
    static class ViewHolder {
        CircleImageView avatarImageView;
        FontedTextView nameTextView;
        FontedTextView subtitleTextView;
        View onlineView;

        FontedButton unblockButton;
        FontedButton reportButton;

    }
}
