// Stand-in for com.stfalcon:chatkit (not served): which holder class and item layout each message
// gets (incoming/outgoing text and image, plus custom content types), and the holder base classes
// the app extends. The holders find their views by id NAME in the app's package: messageText,
// messageTime, image and bubble (all optional).
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holder configuration for MessagesListAdapter. A message is matched against the registered
 * content types first (in the order they were registered), then it is an image message when it
 * has an image URL, otherwise a text message. Outgoing means the message's user id equals the
 * adapter's sender id.
 */
public class MessageHolders {

    private static final int KIND_TEXT = 0;
    private static final int KIND_IMAGE = 1;
    private static final int FIRST_CONTENT_KIND = 2;

    /**
     * Holder class and layout per kind and direction: index kind * 2 is incoming, kind * 2 + 1 is
     * outgoing. The index is the adapter's view type.
     */
    private final List<HolderConfig> configs = new ArrayList<>();
    private final List<ContentType> contentTypes = new ArrayList<>();

    public MessageHolders() {
        configs.add(new HolderConfig(IncomingTextMessageViewHolder.class, 0));
        configs.add(new HolderConfig(OutcomingTextMessageViewHolder.class, 0));
        configs.add(new HolderConfig(IncomingImageMessageViewHolder.class, 0));
        configs.add(new HolderConfig(OutcomingImageMessageViewHolder.class, 0));
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        configs.set(KIND_TEXT * 2, new HolderConfig(holder, layout));
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        configs.set(KIND_TEXT * 2 + 1, new HolderConfig(holder, layout));
        return this;
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        configs.set(KIND_IMAGE * 2, new HolderConfig(holder, layout));
        return this;
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        configs.set(KIND_IMAGE * 2 + 1, new HolderConfig(holder, layout));
        return this;
    }

    /**
     * Registers a custom content type: messages for which the checker answers true for this type
     * get these holders and layouts.
     */
    public MessageHolders registerContentType(byte type,
                                              Class<? extends BaseMessageViewHolder> incomingHolder, int incomingLayout,
                                              Class<? extends BaseMessageViewHolder> outcomingHolder, int outcomingLayout,
                                              ContentChecker contentChecker) {
        contentTypes.add(new ContentType(type, contentChecker));
        configs.add(new HolderConfig(incomingHolder, incomingLayout));
        configs.add(new HolderConfig(outcomingHolder, outcomingLayout));
        return this;
    }

    /**
     * View type of a message: custom content types first, then image, then text.
     */
    @SuppressWarnings("unchecked")
    int getViewType(IMessage message, String senderId) {
        int kind = KIND_TEXT;
        boolean found = false;
        if (message instanceof MessageContentType) {
            for (int i = 0; i < contentTypes.size(); i++) {
                ContentType contentType = contentTypes.get(i);
                if (contentType.checker != null && contentType.checker.hasContentFor(message, contentType.type)) {
                    kind = FIRST_CONTENT_KIND + i;
                    found = true;
                    break;
                }
            }
        }
        if (!found && message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null) {
            kind = KIND_IMAGE;
        }
        boolean outgoing = message.getUser() != null && message.getUser().getId() != null
                && message.getUser().getId().equals(senderId);
        return kind * 2 + (outgoing ? 1 : 0);
    }

    /**
     * Inflates the layout of the view type and builds its holder through the holder's (View)
     * constructor.
     */
    BaseMessageViewHolder createViewHolder(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        HolderConfig config = configs.get(viewType);
        if (config.layout == 0) {
            throw new IllegalStateException("No layout configured for message view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        BaseMessageViewHolder holder;
        try {
            holder = config.holder.getDeclaredConstructor(View.class).newInstance(view);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("Cannot create " + config.holder.getName(), cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + config.holder.getName(), e);
        }
        holder.imageLoader = imageLoader;
        return holder;
    }

    /**
     * Tells whether a message has the content of a registered custom type.
     */
    public interface ContentChecker<MESSAGE extends IMessage> {

        boolean hasContentFor(MESSAGE message, byte type);
    }

    /**
     * Base of all message holders: binds the text, the time (HH:mm) and, for image messages, the
     * picture. Views missing from the item layout are skipped.
     */
    public static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        protected TextView time;
        protected ImageLoader imageLoader;

        private TextView text;
        private ImageView image;
        private View bubble;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
            text = (TextView) findViewByName("messageText");
            time = (TextView) findViewByName("messageTime");
            image = (ImageView) findViewByName("image");
            bubble = findViewByName("bubble");
        }

        public void onBind(MESSAGE message) {
            if (text != null) {
                text.setText(message.getText());
            }
            if (time != null) {
                Date createdAt = message.getCreatedAt();
                time.setText(createdAt == null ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(createdAt));
            }
            if (image != null && imageLoader != null && message instanceof MessageContentType.Image) {
                String url = ((MessageContentType.Image) message).getImageUrl();
                if (url != null) {
                    imageLoader.loadImage(image, url);
                }
            }
        }

        /**
         * The message bubble, or null when the layout has none.
         */
        View getBubble() {
            return bubble;
        }

        /**
         * Finds a view of the item layout by its id name in the app's package.
         */
        private View findViewByName(String name) {
            int id = itemView.getResources().getIdentifier(name, "id", itemView.getContext().getPackageName());
            return id == 0 ? null : itemView.findViewById(id);
        }
    }

    /**
     * Text message from the other member.
     */
    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Text message of the signed-in member.
     */
    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Image message from the other member.
     */
    public static class IncomingImageMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        public IncomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Image message of the signed-in member.
     */
    public static class OutcomingImageMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        public OutcomingImageMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class HolderConfig {

        final Class<? extends BaseMessageViewHolder> holder;
        final int layout;

        HolderConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
            this.holder = holder;
            this.layout = layout;
        }
    }

    private static class ContentType {

        final byte type;
        final ContentChecker checker;

        ContentType(byte type, ContentChecker checker) {
            this.type = type;
            this.checker = checker;
        }
    }
}
