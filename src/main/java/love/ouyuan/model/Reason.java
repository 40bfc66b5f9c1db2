package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A reason read by Gson, used both for "how did you know us" and for deleting the account.
 */
public class Reason implements Serializable {

    /**
     * The JSON key is "id". It is sent back as reason_id.
     */
    @SerializedName("id")
    private int identifier;
    private String reason;

    public int getIdentifier() {
        return identifier;
    }

    public String getReason() {
        return reason;
    }
}
