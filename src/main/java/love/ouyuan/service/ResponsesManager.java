/*
 * Turns Volley JSON responses into app models and session updates. Success listeners read the
 * body's "data" field with Gson into a model or list, plus "last_page" for paging, show any server
 * "alert" through readDataGeneral, and then call the caller's listener, passing null or an empty
 * list when parsing fails because exceptions are only printed. Error listeners build an error with
 * a readable message through parseNetworkError, log out on HTTP 401, mark the subscription expired
 * on 430, and then call the caller's error listener. AppConfig holds the login and subscription
 * state these listeners change.
 */
package love.ouyuan.service;

import android.app.AlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import love.ouyuan.MainApplication;
import love.ouyuan.R;
import love.ouyuan.model.Conversation;
import love.ouyuan.model.Gift;
import love.ouyuan.model.Plan;
import love.ouyuan.model.Product;
import love.ouyuan.model.Story;
import love.ouyuan.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponsesManager {

    /**
     * The message comes from the body's "message" field when a body exists, otherwise from the
     * cause's text, otherwise from string_text_23. Example: body {"message":"Email taken"} gives
     * "Email taken"; a body that is not JSON is printed and falls back to string_text_23. The
     * returned error holds only the message, not the status code or body.
     */
    public static VolleyError parseNetworkError(VolleyError volleyError) {

        String message=null;

        // test if the message is from the server, use it instead
        if(volleyError.networkResponse!=null && volleyError.networkResponse.data!=null){

            try {
                // The body bytes are decoded with the platform default charset.
                JSONObject dataError = new JSONObject(new String(volleyError.networkResponse.data));
                if(dataError.has("message"))
                    message = dataError.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Only reached when there is no body, so a body without "message" falls back to the
            // string resource, never to the cause.
            if(volleyError.getCause()!=null && volleyError.getCause().toString()!=null)
                message = volleyError.getCause().toString();
        }

        if(message==null || message.length()==0)
            message = MainApplication.getContext().getString(R.string.string_text_23);

        volleyError = new VolleyError(message);

        return volleyError;
    }

    public static void readDataGeneral(JSONObject jsonObject) throws JSONException {
        // Needs "data" to be an object with an "alert" key; list responses carry a "data" array,
        // so they never raise this dialog.
        if(jsonObject!=null && jsonObject.has("data") && jsonObject.get("data")!=null && jsonObject.get("data") instanceof JSONObject && jsonObject.getJSONObject("data").has("alert") && jsonObject.getJSONObject("data").getString("alert")!=null) {
            // The dialog is built on the application context rather than an activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainApplication.getContext());
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(jsonObject.getJSONObject("data").getString("alert"));
            builder.setPositiveButton(R.string.string_text_125, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /********************************************************************
     * RESPONSES
     ******************************************************************** */

    public static class SuccessResponse implements Response.Listener<JSONObject> {
        /**
         * Gets the raw response body; when null, only the alert check runs.
         */
        public Response.Listener onSuccess;

        public SuccessResponse(){

        }

        public SuccessResponse(Response.Listener onSuccess){
            this.onSuccess=onSuccess;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            // The caller's listener runs before the alert dialog is shown.
            if(this.onSuccess!=null)
                this.onSuccess.onResponse(jsonObject);

            try {
                ResponsesManager.readDataGeneral(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ErrorResponse implements Response.ErrorListener {
        public Response.ErrorListener onError;

        public ErrorResponse(){

        }

        public ErrorResponse(Response.ErrorListener onError){
            this.onError=onError;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            VolleyError volleyError = null;

            if(error!=null) {
                error.printStackTrace();

                // Parsed first because the 430 branch stores the parsed message as the
                // expired-subscription text.
                volleyError = ResponsesManager.parseNetworkError(error);

                // Status checks read the original error, since the parsed one carries no network
                // response.
                if(error.networkResponse!=null && error.networkResponse.statusCode==401){
                    AppConfig.getInstance().logout();
                }else if(error.networkResponse!=null && error.networkResponse.statusCode==430){
                    AppConfig.getInstance().setExpiredSubscription(volleyError.getMessage());
                }
            }

            // The caller gets null when Volley passed a null error.
            if(this.onError!=null)
                this.onError.onErrorResponse(volleyError);
        }
    }

    public interface ItemsListListener<T> {
        /**
         * last_page is 0 when the body has no "last_page" field.
         */
        public void onSuccess(List<T> list, int last_page);
    }

    /**
     * Works like ErrorResponse but also passes the body's "data" string array. Example:
     * {"message":"Invalid","data":["Email taken","Password too short"]} gives the message
     * "Invalid" and a two-item list.
     */
    public static class ErrorResponseRegister implements Response.ErrorListener {
        public ErrorListenerRegister onError;

        public ErrorResponseRegister(){

        }

        public ErrorResponseRegister(ErrorListenerRegister onError){
            this.onError=onError;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            VolleyError volleyError = null;

            List<String> errors = new ArrayList<>();

            if(error!=null) {
                error.printStackTrace();

                // test if the message is from the server, use it instead
                if(error.networkResponse!=null && error.networkResponse.data!=null){

                    try {
                        JSONObject dataError = new JSONObject(new String(error.networkResponse.data));
                        // If "data" is not an array, getJSONArray throws, the exception is
                        // printed, and errors stays an empty list.
                        if (dataError.has("data")) {
                            JSONArray jsonArray = dataError.getJSONArray("data");
                            Type tipo = new TypeToken<List<String>>(){}.getType();
                            errors = new Gson().fromJson(jsonArray.toString(), tipo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                volleyError = ResponsesManager.parseNetworkError(error);

                if(error.networkResponse!=null && error.networkResponse.statusCode==401){
                    AppConfig.getInstance().logout();
                } else if(error.networkResponse!=null && error.networkResponse.statusCode==430){
                    AppConfig.getInstance().setExpiredSubscription(volleyError.getMessage());
                }
            }

            if(this.onError!=null)
                this.onError.onErrorResponseRegister(volleyError, errors);
        }
    }

    public interface ErrorListenerRegister {

        public void onErrorResponseRegister(VolleyError error, List<String> errors);
    }

    /**
     * Parses "data" as the signed-in User, sets the expired flag to the inverse of its
     * subscription status, and stores the user in AppConfig.
     */
    public static class ProfileResponse implements Response.Listener<JSONObject> {
        public Response.Listener onSuccess;

        public ProfileResponse(Response.Listener onSuccess){
            this.onSuccess=onSuccess;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            User user = null;

            try {
                // Runs before parsing, so an alert is shown even when the user cannot be read.
                ResponsesManager.readDataGeneral(jsonObject);

                JSONObject user_jsonObj = jsonObject.getJSONObject("data");

                user = new Gson().fromJson(user_jsonObj.toString(), User.class);

                AppConfig.getInstance().setSubscriptionExpired(!user.isSuscription_status());
                AppConfig.getInstance().setUser(user);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.onSuccess.onResponse(user);
        }
    }

    /**
     * Marks the session logged in after the profile handling, even if parsing failed and the user
     * was null.
     */
    public static class LoginUserResponse extends ProfileResponse {

        public LoginUserResponse(Response.Listener onSuccess){
            super(onSuccess);
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            super.onResponse(jsonObject);
            AppConfig.getInstance().login();
        }
    }

    /**
     * Unlike ProfileResponse, leaves AppConfig untouched and only hands the parsed User on.
     */
    public static class UserResponse implements Response.Listener<JSONObject> {
        public Response.Listener onSuccess;

        public UserResponse(Response.Listener onSuccess){
            this.onSuccess=onSuccess;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            User user = null;

            try {
                JSONObject user_jsonObj = jsonObject.getJSONObject("data");

                user = new Gson().fromJson(user_jsonObj.toString(), User.class);

                // Runs after parsing, so a parse failure skips the alert check.
                ResponsesManager.readDataGeneral(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.onSuccess.onResponse(user);
        }
    }

    public static class UsersListResponse implements Response.Listener<JSONObject> {
        public ItemsListListener onSuccess;

        public UsersListResponse(ItemsListListener onSuccess){
            this.onSuccess=onSuccess;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            List<User> users = new ArrayList<User>();
            int last_page = 0;

            try {
                // Read first so a later failure still keeps it: {"last_page":3} without "data"
                // yields an empty list and 3.
                if(jsonObject.has("last_page"))
                    last_page = jsonObject.getInt("last_page");

                JSONArray users_jsonObj = jsonObject.getJSONArray("data");

                Type tipo = new TypeToken<List<User>>(){}.getType();

                users = new Gson().fromJson(users_jsonObj.toString(), tipo);

                ResponsesManager.readDataGeneral(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.onSuccess.onSuccess(users, last_page);
        }
    }

    /**
     * Like UsersListResponse, plus the caller's own entry from "my_user".
     */
    public static class RankingResponse implements Response.Listener<JSONObject> {
        public RankingItemsListListener onSuccess;

        public RankingResponse(RankingItemsListListener onSuccess){
            this.onSuccess=onSuccess;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            List<User> users = new ArrayList<User>();
            User myUser = null;
            int last_page = 0;

            try {
                if(jsonObject.has("last_page"))
                    last_page = jsonObject.getInt("last_page");

                JSONArray users_jsonObj = jsonObject.getJSONArray("data");

                Type tipo = new TypeToken<List<User>>(){}.getType();

                users = new Gson().fromJson(users_jsonObj.toString(), tipo);

                // A missing "my_user" throws after the list was parsed, so the caller still gets
                // the users but a null myUser.
                JSONObject myUser_jsonObj = jsonObject.getJSONObject("my_user");

                myUser = new Gson().fromJson(myUser_jsonObj.toString(), User.class);

                ResponsesManager.readDataGeneral(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.onSuccess.onSuccess(users, last_page, myUser);
        }
    }

    /**
     * Same paging pattern as UsersListResponse, for Story items.
     */
    public static class StoriesListResponse implements Response.Listener<JSONObject> {
        public ItemsListListener onSuccess;

        public StoriesListResponse(ItemsListListener onSuccess){
            this.onSuccess=onSuccess;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            List<Story> stories = new ArrayList<Story>();
            int last_page = 0;

            try {
                if(jsonObject.has("last_page"))
                    last_page = jsonObject.getInt("last_page");

                JSONArray stories_jsonObj = jsonObject.getJSONArray("data");

                Type tipo = new TypeToken<List<Story>>(){}.getType();

                stories = new Gson().fromJson(stories_jsonObj.toString(), tipo);

                ResponsesManager.readDataGeneral(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.onSuccess.onSuccess(stories, last_page);
        }
    }

    /**
     * Same paging pattern, for Conversation items.
     */
    public static class ConversationsListResponse implements Response.Listener<JSONObject> {
        public ItemsListListener onSuccess;

        public ConversationsListResponse(ItemsListListener onSuccess){
            this.onSuccess=onSuccess;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            List<Conversation> conversations = new ArrayList<Conversation>();
            int last_page = 0;

            try {
                if(jsonObject.has("last_page"))
                    last_page = jsonObject.getInt("last_page");

                JSONArray conversations_jsonObj = jsonObject.getJSONArray("data");

                Type tipo = new TypeToken<List<Conversation>>(){}.getType();

                conversations = new Gson().fromJson(conversations_jsonObj.toString(), tipo);

                ResponsesManager.readDataGeneral(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.onSuccess.onSuccess(conversations, last_page);
        }
    }

    /**
     * Parses "data" as one Conversation; on failure the caller gets null and no alert is checked.
     */
    public static class ConversationResponse implements Response.Listener<JSONObject> {
        public Response.Listener onSuccess;

        public ConversationResponse(Response.Listener onSuccess){
            this.onSuccess=onSuccess;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            Conversation conversation = null;

            try {
                JSONObject conversation_jsonObj = jsonObject.getJSONObject("data");

                conversation = new Gson().fromJson(conversation_jsonObj.toString(), Conversation.class);

                ResponsesManager.readDataGeneral(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.onSuccess.onResponse(conversation);
        }
    }

    public interface RankingItemsListListener<T> {
        /**
         * my_user is the caller's own ranking entry, or null when the response lacked it.
         */
        public void onSuccess(List<T> list, int last_page, User my_user);
    }

    public interface SubscriptionsListListener{
        public void onSuccess(List<Plan> subscriptions, String webUrl);
    }

    /**
     * Same paging pattern, for Product items.
     */
    public static class ProductsListResponse implements Response.Listener<JSONObject> {
        public ItemsListListener onSuccess;

        public ProductsListResponse(ItemsListListener onSuccess){
            this.onSuccess=onSuccess;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            List<Product> products = new ArrayList<Product>();
            int last_page = 0;

            try {
                if(jsonObject.has("last_page"))
                    last_page = jsonObject.getInt("last_page");

                JSONArray products_jsonObj = jsonObject.getJSONArray("data");

                Type tipo = new TypeToken<List<Product>>(){}.getType();

                products = new Gson().fromJson(products_jsonObj.toString(), tipo);

                ResponsesManager.readDataGeneral(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.onSuccess.onSuccess(products, last_page);
        }
    }

    /**
     * Same paging pattern, for Gift items; failures leave an empty list with whatever last_page
     * was read.
     */
    public static class GiftListResponse implements Response.Listener<JSONObject> {
        public ItemsListListener onSuccess;

        public GiftListResponse(ItemsListListener onSuccess){
            this.onSuccess=onSuccess;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            List<Gift> gifts = new ArrayList<Gift>();
            int last_page = 0;

            try {
                if(jsonObject.has("last_page"))
                    last_page = jsonObject.getInt("last_page");

                JSONArray gifts_jsonObj = jsonObject.getJSONArray("data");

                Type tipo = new TypeToken<List<Gift>>(){}.getType();

                gifts = new Gson().fromJson(gifts_jsonObj.toString(), tipo);

                ResponsesManager.readDataGeneral(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.onSuccess.onSuccess(gifts, last_page);
        }
    }
}
