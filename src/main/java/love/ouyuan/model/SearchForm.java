/*
 * Bundles search filters: two boolean switches, four single Question objects (age, height,
 * ubication and distance) and a list of extra criteria questions. The constructor creates only the
 * criteria list. Both booleans start false, and the four Question fields stay null until their
 * setters run. Callers therefore must check for null before reading bounds or answers from them.
 */
package love.ouyuan.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchForm implements Serializable
{
    private boolean online;
    private boolean with_picture;
    private Question age;
    private Question height;
    private Question ubication;
    private Question distance;
    /**
     * The getter returns this live list, so criteria added through it become part of the form. A
     * setter call replaces the list entirely.
     */
    private ArrayList<Question> additional_criteria;

    public SearchForm()
    {
        super();
        this.additional_criteria = new ArrayList<Question>();
    }

    public boolean isWith_picture()
    {
        return with_picture;
    }

    public void setWith_picture(boolean with_picture)
    {
        this.with_picture = with_picture;
    }

    public boolean isOnline()
    {
        return online;
    }

    public void setOnline(boolean online)
    {
        this.online = online;
    }

    public Question getAge()
    {
        return age;
    }

    public void setAge(Question age)
    {
        this.age = age;
    }

    public Question getHeight()
    {
        return height;
    }

    public void setHeight(Question height)
    {
        this.height = height;
    }

    public Question getUbication()
    {
        return ubication;
    }

    public void setUbication(Question ubication)
    {
        this.ubication = ubication;
    }

    public Question getDistance()
    {
        return distance;
    }

    public void setDistance(Question distance)
    {
        this.distance = distance;
    }

    public ArrayList<Question> getAdditional_criteria()
    {
        return additional_criteria;
    }

    public void setAdditional_criteria(ArrayList<Question> additional_criteria)
    {
        this.additional_criteria = additional_criteria;
    }
}
