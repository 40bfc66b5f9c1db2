/*
 * Binds each User in a shared LinkedList to a swipeable profile card: name, online dot, an age and
 * city line, a tag line, a match badge and a photo gallery in a nested RecyclerView fed by
 * DiscoverGalleryAdapter. Apart from swapping the favorite icon, the card's buttons only forward
 * taps to the DiscoverCardListener given at construction, which owns the network calls and the
 * swipe stack. Each card view is inflated once, and its child views are cached in a ViewHolder
 * stored as the view's tag for reuse on later binds.
 */
package love.ouyuan.controller.discover;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.LinkedList;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.User;
import love.ouyuan.service.AppConfig;

public class DiscoverCardAdapter extends ArrayAdapter<User> {

    private BaseActivity mActivity;
    private DiscoverCardListener mListener;

    /**
     * Callbacks the host implements; the undo button calls discoverExistLastUserCard first and
     * fires discoverCardReverse only when it returns true.
     */
    public interface DiscoverCardListener {
        void discoverCardReverse();
        boolean discoverExistLastUserCard();
        void discoverCardFavoriteUser(User user);
        void discoverCardVisitProfileUser(final User user);
    }

    /**
     * The list becomes ArrayAdapter's backing store, so the host's later edits to it show up after
     * notifyDataSetChanged.
     */
    public DiscoverCardAdapter(BaseActivity activity, LinkedList<User> items, DiscoverCardListener listener) {
        super(activity, 0, items);
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means there is no card to recycle, so one is inflated and tagged with
        // a new holder; otherwise the holder cached in the tag is reused.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.card_discover_user, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        final User user = getItem(pos);

        holder.name.setText(user.getName());

        // INVISIBLE rather than GONE keeps the dot's space, so the layout does not shift between
        // online and offline users.
        if (user.isOnline()) {
            holder.onlineView.setVisibility(View.VISIBLE);
        } else  {
            holder.onlineView.setVisibility(View.INVISIBLE);
        }

        // Example: age 25 and city Lima give "25 <resource text> - Lima".
        String subtitle = user.getAge() + " " + getContext().getString(R.string.string_text_113) + " - " + user.getCity();
        holder.subtitle.setText(subtitle);

        // Every bind gives the nested list a fresh layout manager and a gallery adapter for this
        // user's pictures, so a recycled card never keeps the previous user's photos.
        holder.recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(mActivity);
        holder.recyclerView.setLayoutManager(layoutManager);
        DiscoverGalleryAdapter adapter = new DiscoverGalleryAdapter(user.getPictures());
        holder.recyclerView.setAdapter(adapter);
        // A recycled card view keeps the indicator it was given on its first bind.
        if (holder.recyclerView.getItemDecorationCount() == 0)
            holder.recyclerView.addItemDecoration(new LinePagerIndicatorDecoration());

        // The icon reflects the user's favorite flag at bind time.
        holder.favoriteButton.setImageDrawable(mActivity.getResources().getDrawable(user.isIs_favorite() ?
                R.drawable.icono_favorito_selected : R.drawable.icono_favorito));
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton imageButton = (ImageButton) v;
                // The icon is picked from the flag before the listener flips it, so the opposite
                // of the current state is shown, which matches the flag once the host has toggled
                // it.
                imageButton.setImageDrawable(mActivity.getResources().getDrawable(user.isIs_favorite() ?
                        R.drawable.icono_favorito : R.drawable.icono_favorito_selected));
                mListener.discoverCardFavoriteUser(user);
            }
        });

        holder.reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener.discoverExistLastUserCard()) {
                    mListener.discoverCardReverse();
                }
            }
        });

        holder.viewProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.discoverCardVisitProfileUser(user);
            }
        });

        // Joins the tags with "- " and trims the last two characters: ["music","travel"] builds
        // "music- travel- " and ends as "music- travel". A null tag list leaves the line empty.
        String tags = "";
        if (user.getTags() != null) {
            for (String tag : user.getTags()) {
                tags += tag + "- ";
            }
            if (tags.length() > 2) {
                tags = tags.substring(0, tags.length()-2);
            }
        }
        holder.tags.setText(tags);

        // GONE removes the badge's space entirely when the user is not a match.
        holder.recommended.setVisibility(user.isIs_match() ? View.VISIBLE : View.GONE);

        holder.nextImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return v;
    }

    /**
     * Caches the card's child views so findViewById runs once per inflated card, not on every
     * bind.
     */
    private static class ViewHolder {

        public RecyclerView recyclerView;
        public FontedTextView name;
        public ImageButton favoriteButton;
        public ImageButton reverseButton;
        public FontedTextView subtitle;
        public FontedTextView tags;
        public FontedTextView recommended;
        public FontedButton viewProfileButton;
        public View onlineView;
        public Button nextImageButton;

        public ViewHolder(View view) {
            recyclerView = (RecyclerView) view.findViewById(R.id.card_recyclerview);
            // The snap helper is attached once per card view, when the holder is built, because
            // later binds reuse the same RecyclerView.
            SnapHelper mSnapHelper = new LinearSnapHelper();
            mSnapHelper.attachToRecyclerView(recyclerView);
            name = (FontedTextView) view.findViewById(R.id.card_name_textView);
            onlineView = view.findViewById(R.id.card_online_view);
            subtitle = (FontedTextView) view.findViewById(R.id.card_subtitle_textView);
            favoriteButton = (ImageButton) view.findViewById(R.id.card_favorite_button);
            reverseButton = (ImageButton) view.findViewById(R.id.card_reverse_button);
            tags = (FontedTextView) view.findViewById(R.id.card_tags_textView);
            recommended = (FontedTextView) view.findViewById(R.id.card_recommended_textView);
            viewProfileButton = (FontedButton) view.findViewById(R.id.card_viewProfile_button);
            nextImageButton = (Button) view.findViewById(R.id.next_imageButton);
        }
    }

}
