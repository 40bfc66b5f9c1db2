/*
 * Binds each Conversation of a shared list into a recycled row showing the other person's avatar,
 * name and online dot, the last message with its hour and minute, an invite icon and an unread
 * counter. getView inflates a row once, caches its child views in a ViewHolder kept as the row's
 * tag, and on reuse takes the holder back from that tag. Because rows are reused, the avatar,
 * name, message, time and online dot are cleared first and then filled only from the parts of the
 * Conversation that are present, so nothing from a previous item shows through.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Conversation;

public class ConversationsAdapter extends ArrayAdapter<Conversation> {
    private int mIdLayout;

    public Context mContext;

    /**
     * The same list object handed to the superclass; getView reads items from it by position, so
     * the owner edits it in place and must call notifyDataSetChanged afterwards.
     */
    public List<Conversation> mItems;

    public View.OnClickListener onBlinkClickListener;
    public View.OnClickListener onChatClickListener;

    public ConversationsAdapter(Context context, List<Conversation> items) {
        super(context, 0, items);

        mContext = context;
        mItems = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_conversation_item, parent, false);

            holder = new ViewHolder();

            holder.avatarImageView = (CircleImageView) convertView.findViewById(R.id.avatar_circleImageView);
            holder.inviteImageView = (ImageView) convertView.findViewById(R.id.invite_imageView);
            holder.userNameText = (FontedTextView) convertView.findViewById(R.id.name_textView);
            holder.messageText = (FontedTextView) convertView.findViewById(R.id.message_textView);
            holder.timeText = (FontedTextView) convertView.findViewById(R.id.time_textView);
            holder.numMessagesText = (FontedTextView) convertView.findViewById(R.id.numMessages_textView);
            holder.onLineView = convertView.findViewById(R.id.online_view);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        final Conversation conversation = mItems.get(position);

        // Ponemos todos los campos a nulo para que salgan sin datos
        holder.avatarImageView.setImageBitmap(null);
        // Cancels any Picasso load still pending for this recycled view, so an avatar requested
        // for the item it showed before cannot arrive after the new item is bound.
        Picasso.get().cancelRequest(holder.avatarImageView);
        holder.userNameText.setText(null);
        holder.messageText.setText(null);
        holder.timeText.setText(null);
        holder.onLineView.setVisibility(View.INVISIBLE);

        //Add avatar
        // Object interlocutor: name, photo, online
        if (conversation.getInterlocutor() != null) {
            // An empty or missing photo URL starts no load, so the avatar stays cleared.
            if (conversation.getInterlocutor().getUrl_foto_principal()!= null && conversation.getInterlocutor().getUrl_foto_principal().length() > 0) {
                Picasso.get()
                        .load(conversation.getInterlocutor().getUrl_foto_principal())
                        .into(holder.avatarImageView);
            }

            holder.userNameText.setText(conversation.getInterlocutor().getName());
            holder.onLineView.setVisibility(conversation.getInterlocutor().isOnline() ? View.VISIBLE : View.INVISIBLE);
        }

        // Add info last message
        // Object last_message: text, time
        if (conversation.getLast_message() != null) {
            holder.messageText.setText(conversation.getLast_message().getText());

            Date date = new Date(conversation.getLast_message().getTime() * 1000L); // *1000 is to convert seconds to milliseconds
            // Only hour and minute are shown, in the device's default time zone; e.g. a time of
            // 3600 seconds becomes 3,600,000 ms, which is 01:00 in UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            holder.timeText.setText(sdf.format(date));
        }

        // Show invite icon
        holder.inviteImageView.setVisibility(conversation.isIs_invite() ? View.VISIBLE : View.INVISIBLE);

        // Add number messages no reads
        holder.numMessagesText.setText(String.valueOf(conversation.getPush_no_leidos()));
        // The count text is always set, but the badge is visible only for counts above zero; zero
        // or a negative count hides it.
        holder.numMessagesText.setVisibility(conversation.getPush_no_leidos() > 0 ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        CircleImageView avatarImageView;
        ImageView inviteImageView;

        FontedTextView userNameText;
        FontedTextView messageText;
        FontedTextView timeText;
        FontedTextView numMessagesText;
        View onLineView;
    }
}
