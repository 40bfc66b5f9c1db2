/*
 * Binds an outgoing text message through the library's outgoing text holder, then sets the time
 * text again to its current value and shows or collapses the sender's avatar.
 */
package love.ouyuan.controller.chat.holders;

import android.view.View;
import android.widget.ImageView;

import com.stfalcon.chatkit.messages.MessageHolders;

import love.ouyuan.R;
import love.ouyuan.model.Message;

public class CustomOutcomingTextMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    protected ImageView userAvatar;

    public CustomOutcomingTextMessageViewHolder(View itemView) {
        super(itemView);
        // Null when the layout lacks messageUserAvatar; onBind then skips the avatar.
        userAvatar = (ImageView) itemView.findViewById(R.id.messageUserAvatar);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        time.setText(time.getText());
        
        if (userAvatar != null) {

            // True only when an image loader is set and the avatar string is non-null and
            // non-empty; an empty string makes the view GONE with no load.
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
