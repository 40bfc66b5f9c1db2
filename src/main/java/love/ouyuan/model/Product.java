package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Catalog item read by Gson and priced in points. Services are parsed with this same model.
 */
public class Product implements Serializable {

    /**
     * The JSON key is "id".
     */
    @SerializedName("id")
    private int identifier;
    private int points;
    private ArrayList<PhotoItem> images;
    private Lang lang;

    /**
     * Name and description in the language of the request.
     */
    public static class Lang implements Serializable {

        private String name;
        private String description;

        public String getName() {
            return name;
        }

        /**
         * The JSON key is "description".
         */
        public String getDescriptionText() {
            return description;
        }
    }

    public int getIdentifier() {
        return identifier;
    }

    public int getPoints() {
        return points;
    }

    public ArrayList<PhotoItem> getImages() {
        return images;
    }

    public Lang getLang() {
        return lang;
    }
}
