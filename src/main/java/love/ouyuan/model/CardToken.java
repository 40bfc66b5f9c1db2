package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A saved card read by Gson. card_number is what the picker shows and token is sent as cctoken.
 */
public class CardToken implements Serializable {

    /**
     * The JSON key is "id".
     */
    @SerializedName("id")
    private int identifier;
    private String card_number;
    private String token;

    public int getIdentifier() {
        return identifier;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getToken() {
        return token;
    }
}
