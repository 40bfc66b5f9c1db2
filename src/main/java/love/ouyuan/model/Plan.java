/*
 * Describes a purchasable plan with an ID and time, text, total and price strings, and picks a
 * localized promotion button drawable for it. Each instance builds seven per-language maps from
 * plan ID to drawable, plus one map from language code to those maps. getImagePrice looks up the
 * device's default language first and then the plan ID. If either lookup fails, it falls back to
 * one fixed English drawable.
 */
package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import love.ouyuan.R;

public class Plan implements Serializable {
    @SerializedName("id")
    private int identifier;
    private String time;
    private String text;
    private String total;
    private String price;
    private int imagePrice;

    /**
     * Keys 1 to 6 are plan identifiers. Every language map lists the same six button variants in
     * the same key order.
     */
    Map<Integer, Integer> spanishMap = new HashMap<Integer, Integer>() {{
        put(1, R.drawable.button_promotion_spanish_b1);
        put(2, R.drawable.button_promotion_spanish_b3);
        put(3, R.drawable.button_promotion_spanish_b6);
        put(4, R.drawable.button_promotion_spanish_v1);
        put(5, R.drawable.button_promotion_spanish_v3);
        put(6, R.drawable.button_promotion_spanish_v6);
    }};

    Map<Integer, Integer> englishMap = new HashMap<Integer, Integer>() {{
        put(1, R.drawable.button_promotion_english_b1);
        put(2, R.drawable.button_promotion_english_b3);
        put(3, R.drawable.button_promotion_english_b6);
        put(4, R.drawable.button_promotion_english_v1);
        put(5, R.drawable.button_promotion_english_v3);
        put(6, R.drawable.button_promotion_english_v6);
    }};

    Map<Integer, Integer> chineseMap = new HashMap<Integer, Integer>() {{
        put(1, R.drawable.button_promotion_chinese_b1);
        put(2, R.drawable.button_promotion_chinese_b3);
        put(3, R.drawable.button_promotion_chinese_b6);
        put(4, R.drawable.button_promotion_chinese_v1);
        put(5, R.drawable.button_promotion_chinese_v3);
        put(6, R.drawable.button_promotion_chinese_v6);
    }};

    Map<Integer, Integer> germanMap = new HashMap<Integer, Integer>() {{
        put(1, R.drawable.button_promotion_german_b1);
        put(2, R.drawable.button_promotion_german_b3);
        put(3, R.drawable.button_promotion_german_b6);
        put(4, R.drawable.button_promotion_german_v1);
        put(5, R.drawable.button_promotion_german_v3);
        put(6, R.drawable.button_promotion_german_v6);
    }};

    Map<Integer, Integer> frenchMap = new HashMap<Integer, Integer>() {{
        put(1, R.drawable.button_promotion_french_b1);
        put(2, R.drawable.button_promotion_french_b3);
        put(3, R.drawable.button_promotion_french_b6);
        put(4, R.drawable.button_promotion_french_v1);
        put(5, R.drawable.button_promotion_french_v3);
        put(6, R.drawable.button_promotion_french_v6);
    }};

    Map<Integer, Integer> portugueseMap = new HashMap<Integer, Integer>() {{
        put(1, R.drawable.button_promotion_portuguese_b1);
        put(2, R.drawable.button_promotion_portuguese_b3);
        put(3, R.drawable.button_promotion_portuguese_b6);
        put(4, R.drawable.button_promotion_portuguese_v1);
        put(5, R.drawable.button_promotion_portuguese_v3);
        put(6, R.drawable.button_promotion_portuguese_v6);
    }};

    Map<Integer, Integer> italianMap = new HashMap<Integer, Integer>() {{
        put(1, R.drawable.button_promotion_italian_b1);
        put(2, R.drawable.button_promotion_italian_b3);
        put(3, R.drawable.button_promotion_italian_b6);
        put(4, R.drawable.button_promotion_italian_v1);
        put(5, R.drawable.button_promotion_italian_v3);
        put(6, R.drawable.button_promotion_italian_v6);
    }};

    /**
     * Field initializers run in declaration order, so this map must stay below the seven language
     * maps. If it were moved above them, it would store nulls and every lookup would fall back.
     */
    Map<String, Map<Integer, Integer>> imagesPrice = new HashMap<String, Map<Integer, Integer>>() {{
        put("es", spanishMap);
        put("en", englishMap);
        put("zh", chineseMap);
        put("de", germanMap);
        put("fr", frenchMap);
        put("it", italianMap);
        put("pt", portugueseMap);
    }};

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getImagePrice() {
        // getLanguage gives a lowercase code, for example "fr" for a French locale, which is
        // compared directly with the keys of imagesPrice.
        String systemLanguage = Locale.getDefault().getLanguage();
        try {
            // An unknown language makes the outer get return null. An ID outside 1 to 6 makes the
            // inner get return a null Integer, and unboxing it fails. Both cases throw a
            // NullPointerException that the catch handles. With a French locale and ID 4 this
            // returns button_promotion_french_v1; with an unmapped language or ID 7 it returns the
            // English fallback.
            return imagesPrice.get(systemLanguage).get(identifier);
        } catch (Exception e) {
            e.printStackTrace();
            return R.drawable.button_promotion_english_b1;
        }
    }
}
