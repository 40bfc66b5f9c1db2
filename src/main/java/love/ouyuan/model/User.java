/*
 * A chat-capable user profile that Gson fills from JSON, using each field's own name as its JSON
 * key except for the identifier. Lists start empty, so a user built by a constructor or from JSON
 * without those keys has empty lists and no null lists. The IUser methods expose the identifier,
 * name and main photo URL in the shapes the chat views ask for. Most other members are plain
 * accessors, and getLastConnectedDate turns the stored last-connection time into a localized
 * label.
 */
package love.ouyuan.model;

import com.google.gson.annotations.SerializedName;
import com.stfalcon.chatkit.commons.models.IUser;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import love.ouyuan.MainApplication;
import love.ouyuan.R;

/**
 * Implementing Serializable means Java serialization writes every non-null field, so a
 * non-serializable PhotoItem, Answer or Subscription in a user makes writing it fail at runtime.
 */
public class User implements Serializable, IUser {
    /**
     * Gson binds the JSON key "id" to this field; every other field binds to a key spelled like
     * the field, so renaming a field silently stops it from being filled.
     */
    @SerializedName("id")
    private int identifier;

    private String email;
    private String username;
    private String name;
    private String lastname;
    private String url_foto_principal;
    private String url_video;
    private String country;
    private String city;
    private String url_qrcode;
    private int weight;
    private int height;
    private int age;
    private int nmessages;
    private int nfavourites;
    private int nblinks;
    private int nvisits;
    private int npoints1;
    private int npoints2;
    private int nfriends1;
    private int nfriends2;
    private double latitud;
    private double longitud;
    private long register_date;
    /**
     * Held in seconds since the epoch, as getLastConnectedDate multiplies it by 1000 before use; 0
     * means no known connection.
     */
    private long last_connected_date;
    private boolean incognito;
    private boolean online;
    private boolean is_favorite;

    private boolean is_match;

    private int subscription;

    private Subscription active_subscription;

    /**
     * Initialized here so Gson, which builds through the no-argument constructor, leaves an empty
     * list when a key is missing; an explicit JSON null or a setter call can still make it null.
     */
    private ArrayList<PhotoItem> pictures = new ArrayList<>();
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<Answer> data_general = new ArrayList<>();
    private ArrayList<Answer> data_general_lite = new ArrayList<>();
    private ArrayList<Answer> this_i_like = new ArrayList<>();
    private ArrayList<Answer> questions_and_dreams = new ArrayList<>();
    private ArrayList<Answer> how_is_the_person_i_am_looking_for = new ArrayList<>();
    private ArrayList<Answer> only_vips = new ArrayList<>();

    private ArrayList<Answer> presentation_phrase = new ArrayList<>();

    private String location;
    private String searchprofile;
    private int wallet_type1;
    private int wallet_type2;


    private boolean matching;

    private boolean need_register;
    private int position;

    private boolean subscription_status;

    private boolean have_present;

    /**
     * Gson needs this no-argument constructor so the list initializers above run before fields are
     * filled.
     */
    public User() {
    }

    public User(int identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets only these four fields; the numbers keep 0, the flags false, the other strings null,
     * and the lists stay empty.
     */
    public User(int identifier, String name, String url_foto_principal, boolean is_online) {
        this.identifier = identifier;
        this.name = name;
        this.url_foto_principal = url_foto_principal;
        this.online = is_online;
    }

    /**
     * Chat code compares users by this string, so 42 becomes "42" and two users with the same
     * identifier count as the same person.
     */
    @Override
    public String getId() {
        return String.valueOf(identifier);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Reads the same field as getUrl_foto_principal, so setting the main photo also changes the
     * chat avatar.
     */
    @Override
    public String getAvatar() {
        return url_foto_principal;
    }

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

    public void setOnline(boolean on) {
        this.online = on;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public Subscription getActive_subscription() {
        return active_subscription;
    }

    public void setActive_subscription(Subscription active_subscription) {
        this.active_subscription = active_subscription;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes photos
     * changes this user directly.
     */
    public ArrayList<PhotoItem> getPictures() {
        return pictures;
    }

    /**
     * Replaces the list reference; passing null drops the empty-list default, and later
     * getPictures callers then receive null.
     */
    public void setPictures(ArrayList<PhotoItem> pictures) {
        this.pictures = pictures;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<Answer> getData_general() {
        return data_general;
    }

    public void setData_general(ArrayList<Answer> data_general) {
        this.data_general = data_general;
    }

    public ArrayList<Answer> getThis_i_like() {
        return this_i_like;
    }

    public void setThis_i_like(ArrayList<Answer> this_i_like) {
        this.this_i_like = this_i_like;
    }

    public ArrayList<Answer> getQuestions_and_dreams() {
        return questions_and_dreams;
    }

    public void setQuestions_and_dreams(ArrayList<Answer> questions_and_dreams) {
        this.questions_and_dreams = questions_and_dreams;
    }

    public ArrayList<Answer> getHow_is_the_person_i_am_looking_for() {
        return how_is_the_person_i_am_looking_for;
    }

    public void setHow_is_the_person_i_am_looking_for(ArrayList<Answer> how_is_the_person_i_am_looking_for) {
        this.how_is_the_person_i_am_looking_for = how_is_the_person_i_am_looking_for;
    }

    public ArrayList<Answer> getOnly_vips() {
        return only_vips;
    }

    public void setOnly_vips(ArrayList<Answer> only_vips) {
        this.only_vips = only_vips;
    }

    public boolean isNeed_register() {
        return need_register;
    }

    public void setNeed_register(boolean need_register) {
        this.need_register = need_register;
    }

    /**
     * This int and active_subscription are separate fields; neither setter changes the other, so
     * callers must keep them in step.
     */
    public int getSubscription() {
        return subscription;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSearchprofile() {
        return searchprofile;
    }

    public void setSearchprofile(String searchprofile) {
        this.searchprofile = searchprofile;
    }

    public int getWallet_type1() {
        return wallet_type1;
    }

    public void setWallet_type1(int wallet_type1) {
        this.wallet_type1 = wallet_type1;
    }

    public int getWallet_type2() {
        return wallet_type2;
    }

    public void setWallet_type2(int wallet_type2) {
        this.wallet_type2 = wallet_type2;
    }

    public ArrayList<Answer> getData_general_lite() {
        return data_general_lite;
    }

    public void setData_general_lite(ArrayList<Answer> data_general_lite) {
        this.data_general_lite = data_general_lite;
    }

    public ArrayList<Answer> getPresentation_phrase() {
        return presentation_phrase;
    }

    public void setPresentation_phrase(ArrayList<Answer> presentation_phrase) {
        this.presentation_phrase = presentation_phrase;
    }


    public boolean isMatching() {
        return matching;
    }

    public void setMatching(boolean matching) {
        this.matching = matching;
    }

    public boolean isIs_match() {
        return is_match;
    }

    public void setIs_match(boolean is_match) {
        this.is_match = is_match;
    }

    /**
     * Both this pair and isSubscription_status/setSubscription_status read and write the one
     * subscription_status field, so either spelling gives the same value.
     */
    public boolean isSuscription_status() {
        return subscription_status;
    }

    public void setSuscription_status(boolean subscription_status) {
        this.subscription_status = subscription_status;
    }

    public boolean isSubscription_status() {
        return subscription_status;
    }

    public void setSubscription_status(boolean subscription_status) {
        this.subscription_status = subscription_status;
    }

    public boolean isHave_present() {
        return have_present;
    }

    public void setHave_present(boolean have_present) {
        this.have_present = have_present;
    }

    /**
     * Builds a label from a localized prefix plus the time: today's connections show only hours
     * and minutes, older ones show the full date. It needs MainApplication's context to be set up,
     * because it reads the string resources through it.
     */
    public String getLastConnectedDate() {

        // last_connected_date is stored in seconds
        Calendar cal = Calendar.getInstance();
        // The stored value is seconds, so 1700000000 becomes 1700000000000 milliseconds; the
        // multiply uses a long, so large values do not overflow as an int product would.
        cal.setTimeInMillis(last_connected_date * 1000L);

        // A zero time returns an empty label instead of a date at the epoch.
        if (last_connected_date == 0)
            return "";

        Calendar now = Calendar.getInstance();
        // The day-of-year alone is not enough, since the same calendar day of last year has an
        // equal day-of-year, so the year is compared as well.
        if (cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
                && cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // SimpleDateFormat uses the device's default time zone and locale, and a new one is
            // made per call, so no formatter is shared between threads.
            SimpleDateFormat myFormat = new SimpleDateFormat("HH:mm");
            return String.format("%s %s", MainApplication.getContext().getString(R.string.string_text_224), myFormat.format(cal.getTime()));
        } else {
            SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            return String.format("%s %s", MainApplication.getContext().getString(R.string.string_text_225), myFormat.format(cal.getTime()));
        }
    }
}
