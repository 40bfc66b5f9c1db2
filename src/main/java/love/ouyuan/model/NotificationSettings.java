/*
 * Holds a user's notification preferences as nine independent boolean flags, six for push and
 * three for email. Each accessor reads or writes exactly one flag, and nothing links the flags to
 * one another.
 */
package love.ouyuan.model;

import java.io.Serializable;

public class NotificationSettings implements Serializable {

    /**
     * A new instance has every flag false, so every notification counts as off until it is set.
     */
    private boolean push_promo;
    private boolean push_visit;
    private boolean push_match_users;
    /**
     * The class is Serializable and declares no serialVersionUID, so its field names and count
     * form part of the computed ID. Renaming or adding a field changes that ID, and instances
     * serialized earlier can no longer be read back.
     */
    private boolean push_activty_resume;
    private boolean push_match_recived;
    private boolean push_messages;
    private boolean email_visits;
    private boolean email_match_users;
    private boolean email_add_favourite;

    public boolean isPush_promo() {
        return push_promo;
    }

    public void setPush_promo(boolean push_promo) {
        this.push_promo = push_promo;
    }

    public boolean isPush_visit() {
        return push_visit;
    }

    public void setPush_visit(boolean push_visit) {
        this.push_visit = push_visit;
    }

    public boolean isPush_match_users() {
        return push_match_users;
    }

    public void setPush_match_users(boolean push_match_users) {
        this.push_match_users = push_match_users;
    }

    public boolean isPush_activty_resume() {
        return push_activty_resume;
    }

    public void setPush_activty_resume(boolean push_activty_resume) {
        this.push_activty_resume = push_activty_resume;
    }

    public boolean isPush_match_recived() {
        return push_match_recived;
    }

    public void setPush_match_recived(boolean push_match_recived) {
        this.push_match_recived = push_match_recived;
    }

    public boolean isPush_messages() {
        return push_messages;
    }

    public void setPush_messages(boolean push_messages) {
        this.push_messages = push_messages;
    }

    public boolean isEmail_visits() {
        return email_visits;
    }

    public void setEmail_visits(boolean email_visits) {
        this.email_visits = email_visits;
    }

    public boolean isEmail_match_users() {
        return email_match_users;
    }

    public void setEmail_match_users(boolean email_match_users) {
        this.email_match_users = email_match_users;
    }

    public boolean isEmail_add_favourite() {
        return email_add_favourite;
    }

    public void setEmail_add_favourite(boolean email_add_favourite) {
        this.email_add_favourite = email_add_favourite;
    }
}
