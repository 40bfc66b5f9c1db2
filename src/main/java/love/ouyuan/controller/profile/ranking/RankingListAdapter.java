/*
 * Binds ranked users to rows of row_ranking_list, each showing rank, round avatar, name, age and
 * city, an online dot and points. Rows are recycled through a ViewHolder kept in each row's tag,
 * so the view lookups run only when a row is first inflated.
 */
package love.ouyuan.controller.profile.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.User;

public class RankingListAdapter extends ArrayAdapter<User> {

    // Context
    private Context mContext;

    /**
     * RankingListAdapter
     * @param mContext - Context
     * @param items - Items
     */
    public RankingListAdapter(Context mContext, List<User> items) {
        // Resource id 0 works because getView inflates the rows itself. ArrayAdapter keeps the
        // given list, so later changes by the caller appear after notifyDataSetChanged.
        super(mContext, 0, items);

        this.mContext = mContext;
    }

    /**
     * Class ViewHolder
     */
    static class ViewHolder {
        FontedTextView positionTextView;
        CircleImageView avatarImageView;
        FontedTextView nameTextView;
        FontedTextView subtitleTextView;
        View onlineView;
        FontedTextView pointsTextView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reuse an old view if we can, otherwise create a new one.
        RankingListAdapter.ViewHolder viewHolder;

        if (convertView == null) {

	        LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_ranking_list, parent, false);

            viewHolder = new RankingListAdapter.ViewHolder();
            viewHolder.positionTextView = (FontedTextView)convertView.findViewById(R.id.position_textView);
            viewHolder.avatarImageView = (CircleImageView)convertView.findViewById(R.id.avatar_imageView);
            viewHolder.nameTextView = (FontedTextView)convertView.findViewById(R.id.name_textView);
            viewHolder.subtitleTextView = (FontedTextView)convertView.findViewById(R.id.subtitle_textView);
            viewHolder.onlineView = convertView.findViewById(R.id.online_view);
            viewHolder.pointsTextView = (FontedTextView)convertView.findViewById(R.id.points_textView);

            convertView.setTag(viewHolder);
        }
        else {
            // View recycling
            viewHolder = (RankingListAdapter.ViewHolder) convertView.getTag();
        }

        User item = getItem(position);

        // The rank comes from the row index, not from the user: row 0 shows "1". It matches the
        // ranking only while the list holds every page in order from the first.
        viewHolder.positionTextView.setText(String.valueOf(position + 1));

        // Clearing first stops a recycled row from keeping the previous user's avatar when this
        // user has no URL. Picasso's into() also replaces any load still pending for this
        // ImageView.
        viewHolder.avatarImageView.setImageBitmap(null);
        if(item.getUrl_foto_principal() != null && item.getUrl_foto_principal().length() > 0)
            Picasso.get().load(item.getUrl_foto_principal()).into(viewHolder.avatarImageView);

        viewHolder.nameTextView.setText(item.getName());

        String subtitle = item.getAge() + " " + mContext.getString(R.string.string_text_113) + " - " + item.getCity();
        viewHolder.subtitleTextView.setText(subtitle);

        // Visibility is set in both directions because rows are recycled; otherwise an offline
        // user could inherit a visible dot.
        viewHolder.onlineView.setVisibility(item.isOnline() ? View.VISIBLE : View.INVISIBLE);

        viewHolder.pointsTextView.setText(String.valueOf(item.getNpoints2()));

        return convertView;
    }
}
