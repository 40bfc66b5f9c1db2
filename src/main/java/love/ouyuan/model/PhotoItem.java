/*
 * Represents one profile picture, either as a remote URL or as a local Bitmap, along with an ID, a
 * position, a cover marker and an update flag. getBase64Photo turns the Bitmap into Base64 text
 * through Utils.
 */
package love.ouyuan.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import love.ouyuan.util.Utils;

public class PhotoItem implements Serializable {

    private String url;
    /**
     * Gson maps the JSON key "picture_id" to this field.
     */
    @SerializedName("picture_id")
    private int identifier;
    private int position;
    /**
     * Marked transient, so Java serialization drops the Bitmap and Gson skips it. After a round
     * trip the field is null.
     */
    private transient Bitmap image;
    private boolean toUpdate;
    private int is_cover;

    public PhotoItem(Bitmap image) {
        this.image = image;
    }

    public PhotoItem(String url) {
        this.url = url;
    }

    public PhotoItem() {
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public boolean isToUpdate() {
        return toUpdate;
    }

    public void setToUpdate(boolean toUpdate) {
        this.toUpdate = toUpdate;
    }

    public int getIs_cover() {
        return is_cover;
    }

    public void setIs_cover(int is_cover) {
        this.is_cover = is_cover;
    }

    public String getBase64Photo() {
        // Returns the empty string when there is no Bitmap, for example for an item built from a
        // URL or one restored from serialized data.
        if (image != null)
            return Utils.getBase64Photo(image);
        return "";
    }

}
