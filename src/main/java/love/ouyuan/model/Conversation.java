/*
 * Holds one chat thread as a Gson-mapped, Serializable value: the other user, the last message,
 * invite and block flags, a time, a key string and a counter. Each method only reads or writes the
 * one field it names, with no checks or derived values.
 */
package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Conversation implements Serializable {

    /**
     * Gson reads and writes this field under the JSON key "id". Every other field is keyed by its
     * own name, so renaming one of them changes the JSON it matches.
     */
    @SerializedName("id")
    private int identifier;
    /**
     * The two object fields, interlocutor and last_message, stay null until they are set or filled
     * from data, so callers must handle null.
     */
    private User interlocutor;
    private boolean is_invite;
    private boolean is_blocked;
    private long time;
    private Message last_message;
    private String ckey;
    private int push_no_leidos;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public User getInterlocutor() {
        return interlocutor;
    }

    public void setInterlocutor(User interlocutor) {
        this.interlocutor = interlocutor;
    }

    public boolean isIs_invite() {
        return is_invite;
    }

    public void setIs_invite(boolean is_invite) {
        this.is_invite = is_invite;
    }

    public boolean isIs_blocked() {
        return is_blocked;
    }

    public void setIs_blocked(boolean is_blocked) {
        this.is_blocked = is_blocked;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Message getLast_message() {
        return last_message;
    }

    public void setLast_message(Message last_message) {
        this.last_message = last_message;
    }

    public String getCkey() {
        return ckey;
    }

    public void setCkey(String ckey) {
        this.ckey = ckey;
    }

    public int getPush_no_leidos() {
        return push_no_leidos;
    }

    public void setPush_no_leidos(int push_no_leidos) {
        this.push_no_leidos = push_no_leidos;
    }
}
