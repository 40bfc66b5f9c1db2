/*
 * Binds an incoming video message on top of the library's incoming text holder, adding a duration
 * label from the message; the layout needs a view with id duration.
 */
package love.ouyuan.controller.chat.holders;

import android.view.View;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessageHolders;

import love.ouyuan.R;
import love.ouyuan.controller.chat.FormatUtils;
import love.ouyuan.model.Message;

public class CustomIncomingVideoMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    private TextView tvDuration;

    public CustomIncomingVideoMessageViewHolder(View itemView) {
        super(itemView);
        tvDuration = (TextView) itemView.findViewById(R.id.duration);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        tvDuration.setText(FormatUtils.getDurationString(message.getDuration()));
        // INVISIBLE rather than GONE keeps the label's space, so a zero duration leaves the layout
        // unshifted.
        tvDuration.setVisibility(message.getDuration() > 0 ? View.VISIBLE : View.INVISIBLE);

    }
}
