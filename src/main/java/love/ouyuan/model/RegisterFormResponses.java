/*
 * Holds integer responses for 23 questions, one ArrayList<Integer> per question, numbered 1
 * through 23 like the slots of RegisterForm. These lists match the type of the choices parameter
 * of Question.getResponseText and of Question's answers_done. Either can hold identifiers that are
 * resolved against a question's answers. The constructor creates every list empty, so each getter
 * returns a usable, non-null list until a setter stores null. Getters hand out the stored lists
 * themselves, so callers normally record responses by adding to them rather than by calling
 * setters.
 */
package love.ouyuan.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RegisterFormResponses implements Serializable
{
    /**
     * Each list keeps its entries in insertion order and, being an ArrayList, accepts duplicate
     * values. Nothing here checks the values against a question's answers.
     */
    private ArrayList<Integer> question1;
    private ArrayList<Integer> question2;
    private ArrayList<Integer> question3;
    private ArrayList<Integer> question4;
    private ArrayList<Integer> question5;
    private ArrayList<Integer> question6;
    private ArrayList<Integer> question7;
    private ArrayList<Integer> question8;
    private ArrayList<Integer> question9;
    private ArrayList<Integer> question10;
    private ArrayList<Integer> question11;
    private ArrayList<Integer> question12;
    private ArrayList<Integer> question13;
    private ArrayList<Integer> question14;
    private ArrayList<Integer> question15;
    private ArrayList<Integer> question16;
    private ArrayList<Integer> question17;
    private ArrayList<Integer> question18;
    private ArrayList<Integer> question19;
    private ArrayList<Integer> question20;
    private ArrayList<Integer> question21;
    private ArrayList<Integer> question22;
    private ArrayList<Integer> question23;

    /**
     * All 23 lists must be created here so that callers can add to them at once. For example,
     * getQuestion1().add(4) records 4 without any set call. Leaving a line out would make that
     * getter return null, and the first add on it would throw NullPointerException.
     */
    public RegisterFormResponses()
    {
        super();
        this.question1 = new ArrayList<Integer>();
        this.question2 = new ArrayList<Integer>();
        this.question3 = new ArrayList<Integer>();
        this.question4 = new ArrayList<Integer>();
        this.question5 = new ArrayList<Integer>();
        this.question6 = new ArrayList<Integer>();
        this.question7 = new ArrayList<Integer>();
        this.question8 = new ArrayList<Integer>();
        this.question9 = new ArrayList<Integer>();
        this.question10 = new ArrayList<Integer>();
        this.question11 = new ArrayList<Integer>();
        this.question12 = new ArrayList<Integer>();
        this.question13 = new ArrayList<Integer>();
        this.question14 = new ArrayList<Integer>();
        this.question15 = new ArrayList<Integer>();
        this.question16 = new ArrayList<Integer>();
        this.question17 = new ArrayList<Integer>();
        this.question18 = new ArrayList<Integer>();
        this.question19 = new ArrayList<Integer>();
        this.question20 = new ArrayList<Integer>();
        this.question21 = new ArrayList<Integer>();
        this.question22 = new ArrayList<Integer>();
        this.question23 = new ArrayList<Integer>();
    }

    /**
     * Returns the live list, so add, remove and clear on the result change the stored response,
     * and all holders of the list see the same contents.
     */
    public ArrayList<Integer> getQuestion1()
    {
        return question1;
    }

    /**
     * Replaces the whole list by reference. The old list is detached, so later edits made through
     * an earlier getter result no longer reach this object. Passing null cancels the non-null
     * state set up in the constructor.
     */
    public void setQuestion1(ArrayList<Integer> q_1)
    {
        this.question1 = q_1;
    }

    public ArrayList<Integer> getQuestion2()
    {
        return question2;
    }

    /**
     * This setter and the ones below follow the same rule as setQuestion1: the reference is stored
     * as given, with no copy and no null check.
     */
    public void setQuestion2(ArrayList<Integer> question2)
    {
        this.question2 = question2;
    }

    public ArrayList<Integer> getQuestion3()
    {
        return question3;
    }

    public void setQuestion3(ArrayList<Integer> question3)
    {
        this.question3 = question3;
    }

    public ArrayList<Integer> getQuestion4()
    {
        return question4;
    }

    public void setQuestion4(ArrayList<Integer> question4)
    {
        this.question4 = question4;
    }

    public ArrayList<Integer> getQuestion5()
    {
        return question5;
    }

    public void setQuestion5(ArrayList<Integer> question5)
    {
        this.question5 = question5;
    }

    public ArrayList<Integer> getQuestion6()
    {
        return question6;
    }

    public void setQuestion6(ArrayList<Integer> question6)
    {
        this.question6 = question6;
    }

    public ArrayList<Integer> getQuestion7()
    {
        return question7;
    }

    public void setQuestion7(ArrayList<Integer> question7)
    {
        this.question7 = question7;
    }

    public ArrayList<Integer> getQuestion8()
    {
        return question8;
    }

    public void setQuestion8(ArrayList<Integer> question8)
    {
        this.question8 = question8;
    }

    public ArrayList<Integer> getQuestion9()
    {
        return question9;
    }

    public void setQuestion9(ArrayList<Integer> question9)
    {
        this.question9 = question9;
    }

    public ArrayList<Integer> getQuestion10()
    {
        return question10;
    }

    public void setQuestion10(ArrayList<Integer> question10)
    {
        this.question10 = question10;
    }

    public ArrayList<Integer> getQuestion11()
    {
        return question11;
    }

    public void setQuestion11(ArrayList<Integer> question11)
    {
        this.question11 = question11;
    }

    public ArrayList<Integer> getQuestion12()
    {
        return question12;
    }

    public void setQuestion12(ArrayList<Integer> question12)
    {
        this.question12 = question12;
    }

    public ArrayList<Integer> getQuestion13()
    {
        return question13;
    }

    public void setQuestion13(ArrayList<Integer> question13)
    {
        this.question13 = question13;
    }

    public ArrayList<Integer> getQuestion14()
    {
        return question14;
    }

    public void setQuestion14(ArrayList<Integer> question14)
    {
        this.question14 = question14;
    }

    public ArrayList<Integer> getQuestion15()
    {
        return question15;
    }

    public void setQuestion15(ArrayList<Integer> question15)
    {
        this.question15 = question15;
    }

    public ArrayList<Integer> getQuestion16()
    {
        return question16;
    }

    public void setQuestion16(ArrayList<Integer> question16)
    {
        this.question16 = question16;
    }

    public ArrayList<Integer> getQuestion17()
    {
        return question17;
    }

    public void setQuestion17(ArrayList<Integer> question17)
    {
        this.question17 = question17;
    }

    public ArrayList<Integer> getQuestion18()
    {
        return question18;
    }

    public void setQuestion18(ArrayList<Integer> question18)
    {
        this.question18 = question18;
    }

    public ArrayList<Integer> getQuestion19()
    {
        return question19;
    }

    public void setQuestion19(ArrayList<Integer> question19)
    {
        this.question19 = question19;
    }

    public ArrayList<Integer> getQuestion20()
    {
        return question20;
    }

    public void setQuestion20(ArrayList<Integer> question20)
    {
        this.question20 = question20;
    }

    public ArrayList<Integer> getQuestion21()
    {
        return question21;
    }

    public void setQuestion21(ArrayList<Integer> question21)
    {
        this.question21 = question21;
    }

    public ArrayList<Integer> getQuestion22()
    {
        return question22;
    }

    public void setQuestion22(ArrayList<Integer> question22)
    {
        this.question22 = question22;
    }

    /**
     * Like every getter here, this returns the constructor's empty list until something is added
     * or a setter replaces it.
     */
    public ArrayList<Integer> getQuestion23()
    {
        return question23;
    }

    /**
     * Last setter; storing null here makes getQuestion23 return null to later callers.
     */
    public void setQuestion23(ArrayList<Integer> question23)
    {
        this.question23 = question23;
    }
}
