/*
 * Carries search filter choices and turns them into a one-line summary for display. Age and height
 * are read as two-value ranges, distance as a single value, and extra criteria as answered
 * questions. getFilterText joins the active parts with commas. Setters store the given lists as
 * they are, so a list may be null, and getFilterText skips it.
 */
package love.ouyuan.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import love.ouyuan.R;

public class Filter implements Serializable {
    private boolean with_picture, online;
    private ArrayList<Integer> age = new ArrayList<>();
    private ArrayList<Integer> height = new ArrayList<>();
    private ArrayList<Integer> distance = new ArrayList<>();
    private ArrayList<Question> additional_criteria = new ArrayList<>();

    public boolean isWith_picture() {
        return with_picture;
    }

    public void setWith_picture(boolean with_picture) {
        this.with_picture = with_picture;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public ArrayList<Integer> getAge() {
        return age;
    }

    public void setAge(ArrayList<Integer> age) {
        this.age = age;
    }

    public ArrayList<Integer> getHeight() {
        return height;
    }

    public void setHeight(ArrayList<Integer> height) {
        this.height = height;
    }

    public ArrayList<Integer> getDistance() {
        return distance;
    }

    public void setDistance(ArrayList<Integer> distance) {
        this.distance = distance;
    }

    public ArrayList<Question> getAdditional_criteria() {
        return additional_criteria;
    }

    public void setAdditional_criteria(ArrayList<Question> additional_criteria) {
        this.additional_criteria = additional_criteria;
    }

    /**
     * Each active part is appended with a trailing ", ", and the last separator is cut off at the
     * end. With pictures on, online off, age [18, 30] and distance [500], the result is the
     * picture label, then "18 - 30" and the age label. The distance is left out because it is
     * below 1000.
     */
    public String getFilterText(Context context) {
        String text = "";
        if (with_picture)
            text += context.getString(R.string.string_text_238) + ", ";
        if (online)
            text += context.getString(R.string.string_text_239) + ", ";
        // Only the first two entries are used. A list with zero or one entry adds nothing.
        if (age != null && age.size() > 1)
            text += String.format("%d - %d %s, ", age.get(0), age.get(1), context.getString(R.string.string_text_235));
        if (height != null && height.size() > 1)
            text += String.format("%d - %d %s, ", height.get(0), height.get(1), context.getString(R.string.string_text_236));
        // Distance is shown only from 1000 up. Smaller values, including zero, are left out.
        if (distance != null && distance.size() > 0 && distance.get(0) >= 1000)
            text += String.format("%d%s, ", distance.get(0), context.getString(R.string.string_text_226));
        if (additional_criteria != null && additional_criteria.size() > 0) {
            for (Question question : additional_criteria) {
                if (question.getTextAnswer() != null)
                    text += question.getTextAnswer() + ", ";
            }
        }
        // Drops the final comma and space. When nothing was added, the empty text is returned
        // unchanged.
        if (text.length() > 2)
            text = text.substring(0, text.length() - 2);

        return text;
    }
}
