/*
 * Holds four independent boolean flags and a list of Plan objects. The constructor starts the list
 * empty, and every flag starts false. No code ties the flags together, so none, one or several may
 * be true at once, and callers must decide how to read such combinations.
 */
package love.ouyuan.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Subscription implements Serializable
{
    private boolean is_guest;
    private boolean is_normal;
    private boolean is_vip;
    private boolean is_new;
    /**
     * The getter returns this live list, so plans added through it are kept. The setter swaps the
     * reference and may store null.
     */
    private ArrayList<Plan> subscriptions;

    public Subscription()
    {
        super();
        this.subscriptions = new ArrayList<Plan>();
    }

    public boolean isIs_guest()
    {
        return is_guest;
    }

    public void setIs_guest(boolean is_guest)
    {
        this.is_guest = is_guest;
    }

    public boolean isIs_normal()
    {
        return is_normal;
    }

    public void setIs_normal(boolean is_normal)
    {
        this.is_normal = is_normal;
    }

    public boolean isIs_vip()
    {
        return is_vip;
    }

    public void setIs_vip(boolean is_vip)
    {
        this.is_vip = is_vip;
    }

    public boolean isIs_new()
    {
        return is_new;
    }

    public void setIs_new(boolean is_new)
    {
        this.is_new = is_new;
    }

    public ArrayList<Plan> getSubscriptions()
    {
        return subscriptions;
    }

    public void setSubscriptions(ArrayList<Plan> subscriptions)
    {
        this.subscriptions = subscriptions;
    }
}
