/*
 * Binds an incoming image message by letting the chat library's incoming image holder fill the
 * item, then calling isOnline on the message's user, so each bound message needs a non-null user.
 */
package love.ouyuan.controller.chat.holders;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

import love.ouyuan.model.Message;

public class CustomIncomingImageMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {

    private View onlineIndicator;

    public CustomIncomingImageMessageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        message.getUser().isOnline();
    }
}
