package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A service given by one member (payer) to another (owner), read by Gson. time is in seconds
 * since the epoch. active is 0 while the gift can still be activated, 1 or 2 afterwards.
 */
public class Gift implements Serializable {

    /**
     * The JSON key is "id". It is sent as "gift" to activate the gift.
     */
    @SerializedName("id")
    private int identifier;
    private User payer;
    private User owner;
    private Service service;
    private int quantity;
    private long time;
    private int active;

    public int getIdentifier() {
        return identifier;
    }

    public User getPayer() {
        return payer;
    }

    public User getOwner() {
        return owner;
    }

    public Service getService() {
        return service;
    }

    public int getQuantity() {
        return quantity;
    }

    public long getTime() {
        return time;
    }

    public int getActive() {
        return active;
    }
}
