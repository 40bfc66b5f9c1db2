/*
 * Holds a user's full profile as Gson-mapped, Serializable data: identity and contact strings,
 * body measures, activity counters, location, dates, status flags, subscription details, pictures,
 * tags and six sections of answered questions. No method computes anything: each getter returns
 * its field and each setter replaces it.
 */
package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Profile implements Serializable {

    /**
     * Gson uses the JSON key "id" for this field. All other fields are keyed by their own names,
     * so renaming one changes the JSON it matches.
     */
    @SerializedName("id")
    private int identifier;
    private String email;
    private String username;
    private String name;
    private String lastname;
    private String country;
    private String city;
    private String url_foto_principal;
    private String url_video;
    private String url_qrcode;
    /**
     * Weight, height and age are plain ints with no unit or range check. An unset value reads as
     * 0.
     */
    private int weight;
    private int height;
    private int age;
    /**
     * These counters start at 0 and change only through their setters or from data. Nothing here
     * keeps them in step with the lists below; for example, nfavourites is not derived from any
     * collection.
     */
    private int nmessages;
    private int nfavourites;
    private int nblinks;
    private int nvisits;
    private int npoints1;
    private int npoints2;
    private int nfriends1;
    private int nfriends2;
    /**
     * The int subscription and the active_subscription object are stored separately, and setting
     * one does not update the other.
     */
    private int subscription;
    /**
     * Coordinates default to 0.0, so by value alone an unset location cannot be told apart from a
     * real point at 0, 0.
     */
    private double latitud;
    private double longitud;
    /**
     * Dates are kept as raw long values, and this class does no conversion on them.
     */
    private long register_date;
    private long last_connected_date;
    /**
     * Each flag is false until it is set.
     */
    private boolean incognito;
    private boolean online;
    private boolean is_favorite;
    private boolean need_register;
    /**
     * Null until it is assigned or present in the deserialized data.
     */
    private Subscription active_subscription;
    /**
     * Lists start empty rather than null. A new profile, or one Gson fills through the no-argument
     * constructor when the JSON lacks the key, can therefore be looped over without a null check.
     */
    private ArrayList<PhotoItem> pictures = new ArrayList<>();

    /**
     * Tags are plain strings with no duplicate check, so the same tag can appear twice.
     */
    private ArrayList<String> tags = new ArrayList<>();

    /**
     * The six Question lists are independent sections. This class never moves or copies a question
     * from one to another.
     */
    private ArrayList<Question> data_general = new ArrayList<>();

    private ArrayList<Question> this_i_like = new ArrayList<>();

    private ArrayList<Question> questions_and_dreams = new ArrayList<>();

    private ArrayList<Question> how_is_the_person_i_am_looking_for = new ArrayList<>();

    private ArrayList<Question> only_vips = new ArrayList<>();

    private ArrayList<Question> presentation_phrase = new ArrayList<>();

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getUrl_foto_principal() {
        return url_foto_principal;
    }

    public void setUrl_foto_principal(String url_foto_principal) {
        this.url_foto_principal = url_foto_principal;
    }

    public String getUrl_video() {
        return url_video;
    }

    public void setUrl_video(String url_video) {
        this.url_video = url_video;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUrl_qrcode() {
        return url_qrcode;
    }

    public void setUrl_qrcode(String url_qrcode) {
        this.url_qrcode = url_qrcode;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getNmessages() {
        return nmessages;
    }

    public void setNmessages(int nmessages) {
        this.nmessages = nmessages;
    }

    public int getNfavourites() {
        return nfavourites;
    }

    public void setNfavourites(int nfavourites) {
        this.nfavourites = nfavourites;
    }

    public int getNblinks() {
        return nblinks;
    }

    public void setNblinks(int nblinks) {
        this.nblinks = nblinks;
    }

    public int getNvisits() {
        return nvisits;
    }

    public void setNvisits(int nvisits) {
        this.nvisits = nvisits;
    }

    public int getNpoints1() {
        return npoints1;
    }

    public void setNpoints1(int npoints1) {
        this.npoints1 = npoints1;
    }

    public int getNpoints2() {
        return npoints2;
    }

    public void setNpoints2(int npoints2) {
        this.npoints2 = npoints2;
    }

    public int getNfriends1() {
        return nfriends1;
    }

    public void setNfriends1(int nfriends1) {
        this.nfriends1 = nfriends1;
    }

    public int getNfriends2() {
        return nfriends2;
    }

    public void setNfriends2(int nfriends2) {
        this.nfriends2 = nfriends2;
    }

    public int getSubscription() {
        return subscription;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public long getRegister_date() {
        return register_date;
    }

    public void setRegister_date(long register_date) {
        this.register_date = register_date;
    }

    public long getLast_connected_date() {
        return last_connected_date;
    }

    public void setLast_connected_date(long last_connected_date) {
        this.last_connected_date = last_connected_date;
    }

    public boolean isIncognito() {
        return incognito;
    }

    public void setIncognito(boolean incognito) {
        this.incognito = incognito;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isNeed_register() {
        return need_register;
    }

    public void setNeed_register(boolean need_register) {
        this.need_register = need_register;
    }

    public Subscription getActive_subscription() {
        return active_subscription;
    }

    public void setActive_subscription(Subscription active_subscription) {
        this.active_subscription = active_subscription;
    }

    /**
     * Returns the live list, not a copy, so adding or removing items changes this profile
     * directly.
     */
    public ArrayList<PhotoItem> getPictures() {
        return pictures;
    }

    /**
     * Stores the given reference unchanged. Passing null replaces the empty default, and later
     * calls to getPictures then return null.
     */
    public void setPictures(ArrayList<PhotoItem> pictures) {
        this.pictures = pictures;
    }

    /**
     * Like pictures, edits to the returned list are edits to the profile itself.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<Question> getData_general() {
        return data_general;
    }

    public void setData_general(ArrayList<Question> data_general) {
        this.data_general = data_general;
    }

    public ArrayList<Question> getThis_i_like() {
        return this_i_like;
    }

    public void setThis_i_like(ArrayList<Question> this_i_like) {
        this.this_i_like = this_i_like;
    }

    public ArrayList<Question> getQuestions_and_dreams() {
        return questions_and_dreams;
    }

    public void setQuestions_and_dreams(ArrayList<Question> questions_and_dreams) {
        this.questions_and_dreams = questions_and_dreams;
    }

    public ArrayList<Question> getHow_is_the_person_i_am_looking_for() {
        return how_is_the_person_i_am_looking_for;
    }

    public void setHow_is_the_person_i_am_looking_for(ArrayList<Question> how_is_the_person_i_am_looking_for) {
        this.how_is_the_person_i_am_looking_for = how_is_the_person_i_am_looking_for;
    }

    /**
     * This list is read and written like every other section, with no access check applied here.
     */
    public ArrayList<Question> getOnly_vips() {
        return only_vips;
    }

    public void setOnly_vips(ArrayList<Question> only_vips) {
        this.only_vips = only_vips;
    }

    public ArrayList<Question> getPresentation_phrase() {
        return presentation_phrase;
    }

    /**
     * Like every setter in this class, it keeps no copy and accepts null.
     */
    public void setPresentation_phrase(ArrayList<Question> presentation_phrase) {
        this.presentation_phrase = presentation_phrase;
    }
}
