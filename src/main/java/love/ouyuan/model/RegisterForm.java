/*
 * Holds the questions of a 23-slot form in fixed fields, question_1 through question_23, each with
 * its own getter and setter. There is no constructor and no collection, so every slot stays null
 * until its setter is called. Code that walks the form must therefore call each pair by name and
 * check for null before using a slot. The class implements Serializable, and its field type
 * Question does so as well.
 */
package love.ouyuan.model;

import java.io.Serializable;

public class RegisterForm implements Serializable
{
    /**
     * Each slot is identified only by its number in the field name. Adding a question means a new
     * field plus a matching getter and setter, and updating every caller that lists the slots.
     */
    private Question question_1;
    private Question question_2;
    private Question question_3;
    private Question question_4;
    private Question question_5;
    private Question question_6;
    private Question question_7;
    private Question question_8;
    private Question question_9;
    private Question question_10;
    private Question question_11;
    private Question question_12;
    private Question question_13;
    private Question question_14;
    private Question question_15;
    private Question question_16;
    private Question question_17;
    private Question question_18;
    private Question question_19;
    private Question question_20;
    private Question question_21;
    private Question question_22;
    private Question question_23;

    /**
     * Getters return the stored Question itself, so changing its text, stars or answers_done
     * through its setters changes this form directly.
     */
    public Question getQuestion_1()
    {
        return question_1;
    }

    /**
     * Setters keep the given reference without copying it and accept null, which empties the slot
     * again.
     */
    public void setQuestion_1(Question q_1)
    {
        this.question_1 = q_1;
    }

    public Question getQuestion_2()
    {
        return question_2;
    }

    public void setQuestion_2(Question q_2)
    {
        this.question_2 = q_2;
    }

    public Question getQuestion_3()
    {
        return question_3;
    }

    public void setQuestion_3(Question q_3)
    {
        this.question_3 = q_3;
    }

    public Question getQuestion_4()
    {
        return question_4;
    }

    public void setQuestion_4(Question q_4)
    {
        this.question_4 = q_4;
    }

    public Question getQuestion_5()
    {
        return question_5;
    }

    public void setQuestion_5(Question q_5)
    {
        this.question_5 = q_5;
    }

    public Question getQuestion_6()
    {
        return question_6;
    }

    public void setQuestion_6(Question q_6)
    {
        this.question_6 = q_6;
    }

    public Question getQuestion_7()
    {
        return question_7;
    }

    public void setQuestion_7(Question q_7)
    {
        this.question_7 = q_7;
    }

    public Question getQuestion_8()
    {
        return question_8;
    }

    public void setQuestion_8(Question q_8)
    {
        this.question_8 = q_8;
    }

    public Question getQuestion_9()
    {
        return question_9;
    }

    public void setQuestion_9(Question q_9)
    {
        this.question_9 = q_9;
    }

    public Question getQuestion_10()
    {
        return question_10;
    }

    public void setQuestion_10(Question q_10)
    {
        this.question_10 = q_10;
    }

    public Question getQuestion_11()
    {
        return question_11;
    }

    public void setQuestion_11(Question q_11)
    {
        this.question_11 = q_11;
    }

    public Question getQuestion_12()
    {
        return question_12;
    }

    public void setQuestion_12(Question q_12)
    {
        this.question_12 = q_12;
    }

    public Question getQuestion_13()
    {
        return question_13;
    }

    public void setQuestion_13(Question q_13)
    {
        this.question_13 = q_13;
    }

    public Question getQuestion_14()
    {
        return question_14;
    }

    public void setQuestion_14(Question q_14)
    {
        this.question_14 = q_14;
    }

    public Question getQuestion_15()
    {
        return question_15;
    }

    public void setQuestion_15(Question q_15)
    {
        this.question_15 = q_15;
    }

    public Question getQuestion_16()
    {
        return question_16;
    }

    public void setQuestion_16(Question q_16)
    {
        this.question_16 = q_16;
    }

    public Question getQuestion_17()
    {
        return question_17;
    }

    public void setQuestion_17(Question q_17)
    {
        this.question_17 = q_17;
    }

    public Question getQuestion_18()
    {
        return question_18;
    }

    public void setQuestion_18(Question q_18)
    {
        this.question_18 = q_18;
    }

    public Question getQuestion_19()
    {
        return question_19;
    }

    public void setQuestion_19(Question q_19)
    {
        this.question_19 = q_19;
    }

    public Question getQuestion_20()
    {
        return question_20;
    }

    public void setQuestion_20(Question q_20)
    {
        this.question_20 = q_20;
    }

    public Question getQuestion_21()
    {
        return question_21;
    }

    public void setQuestion_21(Question q_21)
    {
        this.question_21 = q_21;
    }

    public Question getQuestion_22()
    {
        return question_22;
    }

    public void setQuestion_22(Question q_22)
    {
        this.question_22 = q_22;
    }

    /**
     * This is the highest-numbered slot. Like every other slot, it returns null until its setter
     * has been called.
     */
    public Question getQuestion_23()
    {
        return question_23;
    }

    /**
     * The same sharing applies here: a Question stored in this slot and also held by other code is
     * one object, so edits from either side are seen by both.
     */
    public void setQuestion_23(Question q_23)
    {
        this.question_23 = q_23;
    }
}
