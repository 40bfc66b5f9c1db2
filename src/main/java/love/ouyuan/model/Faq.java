package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A question with its answer read by Gson. FAQs and tips share this model.
 */
public class Faq implements Serializable {

    /**
     * The JSON key is "id".
     */
    @SerializedName("id")
    private int identifier;
    private String question;
    private String answer;

    public int getIdentifier() {
        return identifier;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
