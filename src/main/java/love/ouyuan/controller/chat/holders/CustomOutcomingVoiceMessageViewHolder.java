/*
 * Binds an outgoing voice message on top of the library's outgoing text holder, adding a duration
 * label and the sender's avatar. The layout needs a view with id duration, while the avatar view
 * is optional.
 */
package love.ouyuan.controller.chat.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessageHolders;

import love.ouyuan.R;
import love.ouyuan.controller.chat.FormatUtils;
import love.ouyuan.model.Message;

public class CustomOutcomingVoiceMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    protected ImageView userAvatar;
    private TextView tvDuration;

    public CustomOutcomingVoiceMessageViewHolder(View itemView) {
        super(itemView);
        tvDuration = (TextView) itemView.findViewById(R.id.duration);
        userAvatar = (ImageView) itemView.findViewById(R.id.messageUserAvatar);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        tvDuration.setText(FormatUtils.getDurationString(message.getDuration()));
        // INVISIBLE rather than GONE keeps the label's space, so a zero duration hides the text
        // without shifting the bubble.
        tvDuration.setVisibility(message.getDuration() > 0 ? View.VISIBLE : View.INVISIBLE);

        if (userAvatar != null) {

            // Example: a null avatar gives false, so the view becomes GONE and loadImage is never
            // called; a non-empty avatar with a loader set shows and loads it.
            boolean isAvatarDefined = (imageLoader != null
                    && message.getUser().getAvatar() != null
                    && !message.getUser().getAvatar().isEmpty());

            userAvatar.setVisibility(isAvatarDefined ? View.VISIBLE : View.GONE);
            if (isAvatarDefined) {
                imageLoader.loadImage(userAvatar, message.getUser().getAvatar());
            }
        }
    }
}
