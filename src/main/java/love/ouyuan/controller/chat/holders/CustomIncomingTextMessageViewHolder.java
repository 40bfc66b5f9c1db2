/*
 * Binds an incoming text message: the library's text holder fills the bubble first, then this
 * holder shows the sender's avatar when one can be loaded, or collapses the avatar view.
 */
package love.ouyuan.controller.chat.holders;

import android.view.View;
import android.widget.ImageView;

import com.stfalcon.chatkit.messages.MessageHolders;

import love.ouyuan.R;
import love.ouyuan.model.Message;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    private View onlineIndicator;
    protected ImageView userAvatar;

    public CustomIncomingTextMessageViewHolder(View itemView) {
        super(itemView);
        // findViewById yields null when the inflated layout has no messageUserAvatar view, and
        // onBind skips all avatar work in that case.
        userAvatar = (ImageView) itemView.findViewById(R.id.messageUserAvatar);
    }

    @Override
    public void onBind(final Message message) {

        super.onBind(message);

        message.getUser().isOnline();

        if (userAvatar != null) {

            // Example: an empty avatar string gives false, so the view becomes GONE and no load
            // starts.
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
