package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.io.Serializable;
import java.util.Date;

/**
 * Chat message read by Gson from the socket's "data" objects and shown by ChatKit. Conversation
 * holds one as last_message and is put into Intents, so this class must stay Serializable.
 * Fields bind to JSON keys by their exact names.
 */
public class Message implements IMessage, MessageContentType, MessageContentType.Image, Serializable {

    /**
     * Values of the JSON key "type".
     */
    public enum MessageType {
        @SerializedName("text")
        MESSAGE_TYPE_TEXT,
        @SerializedName("image")
        MESSAGE_TYPE_IMAGE,
        @SerializedName("video")
        MESSAGE_TYPE_VIDEO,
        @SerializedName("audio")
        MESSAGE_TYPE_AUDIO
    }

    /**
     * SocketService copies the server's "_id" here, or a clock value when there is none.
     */
    private String id;
    /**
     * User identifier of the author.
     */
    private int sender;
    /**
     * The text of the message. getText() reads it.
     */
    private String message;
    private String url_image;
    private String url_video;
    private String url_audio;
    /**
     * Length of a video or voice message, in seconds.
     */
    private int duration;
    private MessageType type;
    /**
     * Seconds since the epoch.
     */
    private long time;

    /**
     * Not in the JSON. ChatActivity sets it from the sender before the message is shown.
     */
    private transient User user;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return message;
    }

    public void setText(String text) {
        this.message = text;
    }

    @Override
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Built from time, so it is never null.
     */
    @Override
    public Date getCreatedAt() {
        return new Date(time * 1000L);
    }

    public long getTime() {
        return time;
    }

    public int getSender() {
        return sender;
    }

    /**
     * Null for a message without picture, which ChatKit then shows as text.
     */
    @Override
    public String getImageUrl() {
        return url_image;
    }

    public String getUrlVideo() {
        return url_video;
    }

    public String getUrlAudio() {
        return url_audio;
    }

    public int getDuration() {
        return duration;
    }

    public MessageType getType() {
        return type;
    }
}
