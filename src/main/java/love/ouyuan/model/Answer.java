package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer read by Gson. It plays two roles: a choice inside Question.answers (identifier and
 * potential_answer), and an answered entry in a profile block of User (text, answer and stars).
 * Fields other than identifier bind to JSON keys by their exact names.
 */
public class Answer implements Serializable {

    /**
     * The JSON key is "id".
     */
    @SerializedName("id")
    private int identifier;
    private String potential_answer;
    private String text;
    private String answer;
    private int stars;

    public int getIdentifier() {
        return identifier;
    }

    public String getPotential_answer() {
        return potential_answer;
    }

    public String getText() {
        return text;
    }

    /**
     * Null for a rated entry, which ProfileAnswerAdapter shows with stars instead of text.
     */
    public String getAnswer() {
        return answer;
    }

    public int getStars() {
        return stars;
    }
}
