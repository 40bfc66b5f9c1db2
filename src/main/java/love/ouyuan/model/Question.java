/*
 * Holds one form question as a serializable bean: a numeric type code, min/max bounds, a star
 * rating, free text, the list of answer options and the identifiers of the responses given. Gson
 * reads the JSON key question_id into identifier, while the other fields use their own names.
 * isAnswered and getTextOfAnswerDone both switch on type to decide whether answers_done, stars or
 * value carries the response. getResponseText instead resolves a caller's list of chosen
 * identifiers against answers. The constructor starts both lists empty, so they stay non-null
 * unless a setter or deserialization stores null.
 */
package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable
{
    @SerializedName("question_id")
    private int identifier;
    private int type;
    private int maxNumChoice;
    private int min;
    private int max;
    private int stars;
    private String text;
    private String value;
    private ArrayList<Answer> answers;
    /**
     * Most types treat these as answer identifiers, but getTextOfAnswerDone reads the first two
     * entries of type 4 as a range and the first entry of type 6 as a plain number.
     */
    private ArrayList<Integer> answers_done;
    private String textAnswer;

    public Question()
    {
        super();
        this.answers = new ArrayList<Answer>();
        this.answers_done = new ArrayList<Integer>();
    }

    public int getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(int identifier)
    {
        this.identifier = identifier;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getMaxNumChoice()
    {
        return maxNumChoice;
    }

    public void setMaxNumChoice(int maxNumChoice)
    {
        this.maxNumChoice = maxNumChoice;
    }

    public int getMin()
    {
        return min;
    }

    public void setMin(int min)
    {
        this.min = min;
    }

    public int getMax()
    {
        return max;
    }

    public void setMax(int max)
    {
        this.max = max;
    }

    public int getStars()
    {
        return stars;
    }

    public void setStars(int stars)
    {
        this.stars = stars;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public ArrayList<Answer> getAnswers()
    {
        return answers;
    }

    public void setAnswers(ArrayList<Answer> answers)
    {
        this.answers = answers;
    }

    public ArrayList<Integer> getAnswers_done()
    {
        return answers_done;
    }

    public void setAnswers_done(ArrayList<Integer> answers_done)
    {
        this.answers_done = answers_done;
    }

    public void setTextAnswer(String textAnswer)
    {
        this.textAnswer = textAnswer;
    }

    public String getTextAnswer()
    {
        return this.textAnswer;
    }

    /**
     * Decides from type which field must be filled: type 3 needs stars from 1 to 9, type 5 a
     * non-empty value, and types 4, 6 and any other code at least one entry in answers_done.
     */
    public boolean isAnswered()
    {
        boolean result = true;

        switch (type)
        {
            // The default label shares the body of case 6, so unknown type codes are judged by
            // answers_done.
            default:
            case 6:
                result = answers_done != null && answers_done.size() > 0;
                break;

            case 3:
                // Both bounds are exclusive, so stars of 0 or of 10 counts as unanswered.
                result = stars > 0 && stars < 10;
                break;

            case 4:
                result = answers_done != null && answers_done.size() > 0;
                break;

            case 5:
                result = value != null && value.length() > 0;
                break;
        }

        return result;
    }

    /**
     * Builds display text for the recorded response and returns an empty string whenever the
     * type's required fields are missing.
     */
    public String getTextOfAnswerDone()
    {
        String result = "";
        switch (type)
        {
            default:
                // Each entry of answers_done, in its own order, is matched to the first answer
                // with that identifier, and that answer's potential_answer is appended. For
                // example, text "Pets" with entries [2, 5] naming "Cat" and "Dog" yields "Pets:
                // Cat, Dog". If no entry matches, the two-character trim removes the ": " instead,
                // leaving just "Pets".
                if (text != null && answers_done != null && answers_done.size() > 0)
                {
                    result = String.format("%s: ", text);
                    for (Integer done : answers_done)
                    {
                        for (Answer answer : answers)
                        {
                            if (answer.getIdentifier() == done)
                            {
                                if (answer.getPotential_answer() != null)
                                    result += String.format("%s, ", answer.getPotential_answer());
                                // Stops at the first matching answer, so each entry adds at most
                                // one text even if identifiers repeat in answers.
                                break;
                            }
                        }
                    }
                    // drop the trailing ", "
                    if (result.length() > 2)
                        result = result.substring(0, result.length() - 2);
                }
                break;

            case 3:
                if (text != null && stars > 0)
                    result = String.format("%s: %d ", text, stars);
                break;

            case 4:
                // Needs at least two entries. With text "Age" and [25, 35], the result is "Age 25
                // - 35", and any later entries are ignored.
                if (text != null && answers_done != null && answers_done.size() > 1)
                    result = String.format("%s %d - %d", text, answers_done.get(0), answers_done.get(1));
                break;

            case 5:
                // Returns value alone, without the question text.
                if (value != null && value.length() > 0)
                    result = value;
                break;

            case 6:
                // Text "Height" with [180] gives "Height 180".
                if (text != null && answers_done != null && answers_done.size() > 0)
                    result = String.format("%s %d", text, answers_done.get(0));
                break;
        }

        return result;
    }

    /**
     * Joins the potential_answer of each answer whose identifier is in choices. The output follows
     * the order of answers, not of choices. An empty choices list gives "", and choices must be
     * non-null because size() is called on it.
     */
    public String getResponseText(ArrayList<Integer> choices)
    {
        String result = "";
        if (choices.size() > 0)
        {
            for (Answer answer : answers)
            {
                if (choices.contains(answer.getIdentifier()) && answer.getPotential_answer() != null)
                    result += answer.getPotential_answer() + ", ";
            }

            // After the loop the result is either empty or ends in ", ", so cutting two characters
            // removes only the separator: "Cat, Dog, " becomes "Cat, Dog".
            if (result.length() > 1)
                result = result.substring(0, result.length() - 2);
        }

        return result;
    }
}
