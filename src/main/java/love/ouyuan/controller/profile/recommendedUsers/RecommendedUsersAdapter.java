/*
 * Fills each recommended-user row with a photo, name, age-and-city subtitle, online marker and
 * formatted registration date. getView inflates row_recommended_user_list only when no recycled
 * row is supplied. It caches that row's views in a ViewHolder stored as the row's tag, so later
 * binds skip the lookups. The User for each row comes from the list handed to the constructor.
 */
package love.ouyuan.controller.profile.recommendedUsers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.User;

public class RecommendedUsersAdapter extends ArrayAdapter<User> {
    /**
     * Used to inflate rows and to read string resources while binding.
     */
    private Context mContext;

    public RecommendedUsersAdapter(Context context, List<User> items) {
        // Passes resource id 0 because getView inflates its own layout instead of using
        // ArrayAdapter's default one.
        super(context, 0, items);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder Pattern
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_recommended_user_list, parent, false);
            holder = new ViewHolder();
            holder.avatarImageView = (CircleImageView) convertView.findViewById(R.id.avatar_imageView);
            holder.nameTextView = (FontedTextView) convertView.findViewById(R.id.name_textView);
            holder.subtitleTextView = (FontedTextView) convertView.findViewById(R.id.subtitle_textView);
            holder.onlineView = convertView.findViewById(R.id.online_view);
            holder.dateTextView = (FontedTextView) convertView.findViewById(R.id.date_textView);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();



        User item = getItem(position);

        // Avatar
        holder.avatarImageView.setImageBitmap(null);
        // Clearing the image first matters because rows are recycled: without it, a user with a
        // null or empty photo URL would show the previous occupant's picture.
        if (item.getUrl_foto_principal() != null && item.getUrl_foto_principal().length() > 0)
            Picasso.get().load(item.getUrl_foto_principal()).into(holder.avatarImageView);

        holder.nameTextView.setText(item.getName());

        // Joins age, the string_text_113 resource and city, e.g. age 30 and city "Lyon" give "30 X
        // - Lyon", X being that resource's text.
        String text = item.getAge() + " " + mContext.getString(R.string.string_text_113) + " - " + item.getCity();
        holder.subtitleTextView.setText(text);

        // INVISIBLE rather than GONE keeps the marker's space, so the row's layout does not shift
        // with online status.
        holder.onlineView.setVisibility(item.isOnline() ? View.VISIBLE : View.INVISIBLE);

        // Register date is in seconds
        Calendar cal = Calendar.getInstance();
        // The long literal keeps the product in long arithmetic, so 1,600,000,000 seconds becomes
        // 1,600,000,000,000 ms, well beyond int range.
        cal.setTimeInMillis(item.getRegister_date()*1000L);
        // The date is formatted in the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        holder.dateTextView.setText(sdf.format(cal.getTime()));

        return convertView;
    }

    // /////////////////////////////////////////////////
    // View Holder
    // /////////////////////////////////////////////////////
    static class ViewHolder {
        // Views
        CircleImageView avatarImageView;
        FontedTextView nameTextView;
        FontedTextView subtitleTextView;
        View onlineView;
        FontedTextView dateTextView;
    }

}
