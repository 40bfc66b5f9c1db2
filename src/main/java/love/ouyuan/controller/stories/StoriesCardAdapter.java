/*
 * Binds each Story in a list to a card showing a round picture, the two users' names joined by an
 * ampersand, a formatted date and the message. getView inflates the card layout only when no
 * recycled view is offered, and caches its child views in a ViewHolder stored as the view's tag.
 * It then fills those views from the story at that position. Taps on either name or on the
 * see-more button go to the StoriesCardListener given to the constructor, which decides what to
 * open.
 */
package love.ouyuan.controller.stories;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Story;
import love.ouyuan.model.User;

public class StoriesCardAdapter extends ArrayAdapter<Story> {

    private BaseActivity mActivity;
    private StoriesCardListener mListener;

    public interface StoriesCardListener {
        void storiesCardVisitProfileUser(User user);
        void storiesSeeMoreText(Story story);
    }

    /**
     * ArrayAdapter keeps this list as its backing store, so changes the caller makes to it appear
     * after notifyDataSetChanged; the resource id 0 is never used because getView inflates its own
     * layout.
     */
    public StoriesCardAdapter(BaseActivity activity, LinkedList<Story> itemsLinkedList, StoriesCardListener listener) {
        super(activity, 0, itemsLinkedList);
        mActivity = activity;
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no card can be reused, so the layout is inflated and its holder
        // set as the tag; otherwise that tag is read back, which works because every card passes
        // through the first branch once.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_stories_story, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Story story = getItem(position);
        if (story != null) {
            // Picture
            holder.circleImageView.setImageDrawable(null);
            Picasso.get().cancelRequest(holder.circleImageView);
            // The image was cleared, and a load still pending for it cancelled, just above so a
            // recycled card never keeps the previous story's picture. Picasso only loads when the
            // URL is non-null and non-empty.
            if (story.getPicture() != null &&
                    story.getPicture().length() > 0) {
                Picasso.get().load(story.getPicture()).into(holder.circleImageView);
            }

            // User1
            holder.user1NameButton.setText(story.getFirst_user().getName());
            // Listeners are set again on every bind because a recycled card would otherwise still
            // call back with the story it showed before; each one captures this call's final
            // story.
            holder.user1NameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.storiesCardVisitProfileUser(story.getFirst_user());
                }
            });

            // And
            holder.andText.setText(Html.fromHtml("&"));

            // User2
            holder.user2NameButton.setText(story.getSecond_user().getName());
            holder.user2NameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.storiesCardVisitProfileUser(story.getSecond_user());
                }
            });

            // See more text button
            holder.seeMoreTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.storiesSeeMoreText(story);
                }
            });

            // Date
            Calendar cal = Calendar.getInstance();
            // The stored date is in seconds and Calendar needs milliseconds; the long literal
            // keeps the product in long arithmetic, so 1,500,000,000 s becomes 1,500,000,000,000
            // ms instead of overflowing an int.
            cal.setTimeInMillis(story.getHappystory_date()*1000L);
            // The same localized string, wrapped in single quotes so SimpleDateFormat prints it
            // literally, is placed between the two-digit day, the full month name and the
            // four-digit year; the formatter uses the default locale.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd"
                            + " '"
                            + getContext().getResources().getString(R.string.string_text_172)
                            + "' MMMM '"
                            + getContext().getResources().getString(R.string.string_text_172)
                            + "' yyyy"
            );
            holder.date.setText(dateFormatter.format(cal.getTime()));

            // Message
            holder.message.setText(story.getMessage());
        }

        return convertView;
    }

    /**
     * Holds the card's child views so findViewById runs once per inflated card rather than on
     * every bind.
     */
    private static class ViewHolder {
        public CircleImageView circleImageView;

        public FontedButton user1NameButton;
        public FontedTextView andText;
        public FontedButton user2NameButton;

        public FontedTextView date;
        public FontedTextView message;
        public FontedButton seeMoreTextButton;

        public ViewHolder(View view) {
            circleImageView = (CircleImageView) view.findViewById(R.id.card_story_circleImageView);

            user1NameButton = (FontedButton) view.findViewById(R.id.card_user1Name_button);
            user2NameButton = (FontedButton) view.findViewById(R.id.card_user2Name_button);
            andText = (FontedTextView) view.findViewById(R.id.card_and_textView);

            date = (FontedTextView) view.findViewById(R.id.card_date_textView);
            message = (FontedTextView) view.findViewById(R.id.card_message_textView);
            seeMoreTextButton = (FontedButton) view.findViewById(R.id.card_seeMoreText_button);
        }
    }

}
