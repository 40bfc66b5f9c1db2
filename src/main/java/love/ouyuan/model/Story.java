package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Happy story of two members read by Gson. happystory_date is in seconds since the epoch.
 */
public class Story implements Serializable {

    /**
     * The JSON key is "id".
     */
    @SerializedName("id")
    private int identifier;
    private User first_user;
    private User second_user;
    private String message;
    private String picture;
    private long happystory_date;

    public int getIdentifier() {
        return identifier;
    }

    public User getFirst_user() {
        return first_user;
    }

    public User getSecond_user() {
        return second_user;
    }

    public String getMessage() {
        return message;
    }

    public String getPicture() {
        return picture;
    }

    public long getHappystory_date() {
        return happystory_date;
    }
}
