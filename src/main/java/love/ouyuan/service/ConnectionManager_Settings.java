/*
 * Builds one Volley request per account or settings action and adds it to the inherited queue,
 * always with the header map held by the base ConnectionManager singleton. Simple actions use
 * ResponsesManager's success, error and list handlers. The others parse the reply's "data" field
 * with Gson into model objects or lists and pass the result, possibly null, to the caller's
 * listener. GET parameters such as page or plan_id travel in the query string that
 * CustomJsonObjectRequest builds. Logout and account deletion clear local state through AppConfig
 * as soon as a successful response arrives, and several actions also call printKpi with fixed
 * codes.
 */
package love.ouyuan.service;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import love.ouyuan.model.CardToken;
import love.ouyuan.model.Faq;
import love.ouyuan.model.NotificationSettings;
import love.ouyuan.model.PaymentData;
import love.ouyuan.model.Plan;
import love.ouyuan.model.Reason;
import love.ouyuan.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager_Settings extends ConnectionManager {

    public static ConnectionManager_Settings instance;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static ConnectionManager_Settings getInstance() {
        if(instance == null)
            instance = new ConnectionManager_Settings();
        return instance;
    }

    /**
     * Sends the incognito flag as a POST and reports through the shared success and error
     * handlers.
     */
    public void enableIncognitoMode(boolean enable, final Response.Listener listener, final Response.ErrorListener errorListener){
        try {

            // printKpi runs only when enabling, and before the request is queued, so it is called
            // even if the request later fails.
            if (enable)
                ConnectionManager.getInstance().printKpi(7, 1);

            JSONObject jsonRequest = new JSONObject();
            // The server field takes an integer flag: true is sent as "mode_incognite":1 and false
            // as "mode_incognite":0.
            int incognote = enable ? 1 : 0;
            jsonRequest.put("mode_incognite", incognote);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_mode_incognite", jsonRequest,
                    new ResponsesManager.SuccessResponse(listener), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * Both passwords go into the POST body under password_old and password_new. The reply goes to
     * the shared success and error handlers.
     */
    public void changePassword(String oldPass, String newPass, final Response.Listener listener,
                               final Response.ErrorListener errorListener){
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("password_old", oldPass);
            jsonRequest.put("password_new", newPass);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_password_change", jsonRequest,
                    new ResponsesManager.SuccessResponse(listener), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * The GET carries an empty body, so the URL is used unchanged. The reply's "data" object is
     * parsed into a NotificationSettings.
     */
    public void downloadNotificationSettings(final Response.Listener onSuccess, final Response.ErrorListener errorListener){
        JSONObject jsonRequest = new JSONObject();
        CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_push_email_setup", jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Starts as null, so a reply without a "data" object still reaches
                        // onSuccess, with null as the value.
                        NotificationSettings settings = null;
                        try {
                            final Gson gson = new Gson();
                            settings = gson.fromJson(response.getJSONObject("data").toString(), NotificationSettings.class);
                            // Runs after parsing. If it throws a JSONException, the settings
                            // already parsed are still passed to onSuccess.
                            ResponsesManager.readDataGeneral(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called for every successful HTTP response, so callers must accept a null
                        // settings object.
                        onSuccess.onResponse(settings);
                    }
                }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
        mQueue.add(stringRequest);
    }

    public void sendNotificationSettings(NotificationSettings notificationSettings, final Response.Listener listener,
                                         final Response.ErrorListener errorListener){
        try {
            Gson gson = new Gson();
            // Gson serializes the settings and the result is parsed again, so the POST body holds
            // exactly the fields Gson writes for NotificationSettings.
            String jsonNotificationSettings = gson.toJson(notificationSettings);
            JSONObject jsonRequest = new JSONObject(jsonNotificationSettings);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_push_email_setup", jsonRequest,
                    new ResponsesManager.SuccessResponse(listener), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * Fetches the QR value with a parameterless GET.
     */
    public void getUserQR(final Response.Listener onSuccess, final Response.ErrorListener errorListener){
        JSONObject jsonRequest = new JSONObject();
        CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_userqr", jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String qr = null;
                        try {
                            // The QR value is the "data" object's JSON text, not a parsed model.
                            // If "data" is missing or is not an object, onSuccess receives null.
                            qr = response.getJSONObject("data").toString();
                            ResponsesManager.readDataGeneral(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onSuccess.onResponse(qr);
                    }
                }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
        mQueue.add(stringRequest);
    }

    /**
     * Logs out on the server with an empty POST body.
     */
    public void logout(final Response.Listener onSuccess, final Response.ErrorListener errorListener){
        JSONObject jsonRequest = new JSONObject();
        CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_logout", jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Local logout comes first and happens on any successful response, before
                        // the reply is read or the caller is told.
                        AppConfig.getInstance().logout();
                        try {
                            ResponsesManager.readDataGeneral(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The listener receives the raw response object, not a parsed model.
                        onSuccess.onResponse(response);
                    }
                }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
        mQueue.add(stringRequest);
    }

    /**
     * Requests one page of blocked users. ResponsesManager's user-list handler turns the reply
     * into items for the listener.
     */
    public void getBlackList(int page, final ResponsesManager.ItemsListListener<User> listener, final Response.ErrorListener errorListener){
        try {
            JSONObject jsonRequest = new JSONObject();
            // Because this is a GET, the page number ends up in the query string: page 1 gives
            // ws_black_list?page=1.
            jsonRequest.put("page", page);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_black_list", jsonRequest,
                    new ResponsesManager.UsersListResponse(listener), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * Blocks the user whose id is sent under "user_id".
     */
    public void blockUser(int user_id, final Response.Listener listener, final Response.ErrorListener errorListener) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("user_id", user_id);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_block_user", jsonRequest,
                    new ResponsesManager.SuccessResponse(listener), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    public void unBlockUser(int user_id, final Response.Listener listener, final Response.ErrorListener errorListener) {
        try {
            JSONObject jsonRequest = new JSONObject();
            // Unblocking sends the same kind of id under "blocked_user_id", not "user_id" as
            // blockUser does.
            jsonRequest.put("blocked_user_id", user_id);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_unblock_user", jsonRequest,
                    new ResponsesManager.SuccessResponse(listener), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * Reports a user by id and may attach a reason and a picture string.
     */
    public void reportUser(int user_id, String reason, String picture, final Response.Listener listener, final Response.ErrorListener errorListener) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("reported_user_id", user_id);
            // Reason and picture are optional: a null value leaves its key out of the body instead
            // of sending null.
            if (reason != null)
                jsonRequest.put("reportreason", reason);
            if (picture != null)
                jsonRequest.put("picture", picture);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_report_user", jsonRequest,
                    new ResponsesManager.SuccessResponse(listener), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * Loads the list of reasons offered when deleting the account.
     */
    public void deleteAccountReasons(final Response.Listener onSuccess, final Response.ErrorListener errorListener){
        JSONObject jsonRequest = new JSONObject();
        CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_unsubscribe_reasons", jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The TypeToken keeps the element type, so Gson builds a List of Reason
                        // objects rather than raw maps.
                        Type listType = new TypeToken<List<Reason>>() {}.getType();
                        List<Reason> list = null;
                        try {
                            // Here "data" must be an array. An object or a missing key makes the
                            // catch run, and the listener receives null.
                            JSONArray jsonArray = response.getJSONArray("data");
                            final Gson gson = new Gson();
                            list = gson.fromJson(jsonArray.toString(), listType);
                            ResponsesManager.readDataGeneral(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onSuccess.onResponse(list);
                    }
                }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
        mQueue.add(stringRequest);
    }

    /**
     * Deletes the account, sending the chosen reason id, which deleteAccountReasons can supply.
     */
    public void deleteAccountWithReasonId(int reason_id, final Response.Listener onSuccess, final Response.ErrorListener errorListener) {
        try {
            // printKpi is called with the reason id before the request is queued, so it runs
            // whether or not the deletion succeeds.
            ConnectionManager.getInstance().printKpi(8, reason_id);
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("reason_id", reason_id);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_unsubscribe", jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // As in logout, local state is cleared as soon as the server answers
                            // successfully, before the response is read.
                            AppConfig.getInstance().logout();
                            try {
                                ResponsesManager.readDataGeneral(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            onSuccess.onResponse(response);
                        }
                    }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * Loads the subscriptions for one plan, together with a text from the same reply.
     */
    public void getSubscriptionsWithId(int id, final ResponsesManager.SubscriptionsListListener onSuccess, final Response.ErrorListener errorListener){
        try {
            JSONObject jsonRequest = new JSONObject();
            // plan_id moves into the query string because this is a GET, for example
            // get_suscription?plan_id=2.
            jsonRequest.put("plan_id", id);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.GET, "get_suscription", jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Type listType = new TypeToken<List<Plan>>() {}.getType();
                            List<Plan> list = null;
                            String text = null;
                            try {
                                // The list and the text both come from the "data" object. If
                                // "text" is missing, the list already parsed is still passed on
                                // with a null text.
                                JSONObject dataJson = response.getJSONObject("data");
                                JSONArray jsonArray = dataJson.getJSONArray("subscriptions");
                                final Gson gson = new Gson();
                                list = gson.fromJson(jsonArray.toString(), listType);
                                text = dataJson.getString("text");
                                ResponsesManager.readDataGeneral(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The two-argument callback fires on every successful response, with
                            // null for any part that could not be read.
                            onSuccess.onSuccess(list, text);
                        }
                    }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * Starts a subscription with a payment method and returns the server's PaymentData.
     */
    public void sendSuscriptionId(final int suscriptionId, final String payment_method, final Response.Listener onSuccess, final Response.ErrorListener errorListener){
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("subscription_id", suscriptionId);
            jsonRequest.put("payment_method", payment_method);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.POST, "post_suscription", jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // printKpi runs in the response callback, so only when the server
                            // answers successfully, and before the payment data is parsed.
                            ConnectionManager.getInstance().printKpi(4, suscriptionId);
                            PaymentData paymentData = null;
                            try {
                                JSONObject dataJson = response.getJSONObject("data");
                                final Gson gson = new Gson();
                                paymentData = gson.fromJson(dataJson.toString(), PaymentData.class);
                                ResponsesManager.readDataGeneral(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            onSuccess.onResponse(paymentData);
                        }
                    }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * Works like the two-argument form but also sends the card token under "cctoken". The response
     * handling is the same, including the printKpi call.
     */
    public void sendSuscriptionId(final int suscriptionId, final String payment_method, String cc_token, final Response.Listener onSuccess, final Response.ErrorListener errorListener){
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("subscription_id", suscriptionId);
            jsonRequest.put("payment_method", payment_method);
            jsonRequest.put("cctoken", cc_token);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.POST, "post_suscription", jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            ConnectionManager.getInstance().printKpi(4, suscriptionId);
                            PaymentData paymentData = null;
                            try {
                                JSONObject dataJson = response.getJSONObject("data");
                                final Gson gson = new Gson();
                                paymentData = gson.fromJson(dataJson.toString(), PaymentData.class);
                                ResponsesManager.readDataGeneral(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            onSuccess.onResponse(paymentData);
                        }
                    }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * Loads the saved card tokens as a list of CardToken.
     */
    public void getCardTokens(final Response.Listener onSuccess, final Response.ErrorListener errorListener){
        JSONObject jsonRequest = new JSONObject();
        CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_cardtokens", jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Type listType = new TypeToken<List<CardToken>>() {}.getType();
                        List<CardToken> list = null;
                        // This list call does not call readDataGeneral. The token list, or null
                        // when "data" is not an array, goes straight to onSuccess.
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            final Gson gson = new Gson();
                            list = gson.fromJson(jsonArray.toString(), listType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onSuccess.onResponse(list);
                    }
                }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
        mQueue.add(stringRequest);
    }

    /**
     * Loads the FAQ list from the "data" array.
     */
    public void getFaqs(final Response.Listener onSuccess, final Response.ErrorListener errorListener) {
        JSONObject jsonRequest = new JSONObject();
        CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_faqs", jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Type listType = new TypeToken<List<Faq>>() {}.getType();
                        List<Faq> list = null;
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            final Gson gson = new Gson();
                            list = gson.fromJson(jsonArray.toString(), listType);
                            ResponsesManager.readDataGeneral(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onSuccess.onResponse(list);
                    }
                }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
        mQueue.add(stringRequest);
    }

    public void getTips(final Response.Listener onSuccess, final Response.ErrorListener errorListener){
        JSONObject jsonRequest = new JSONObject();
        CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_consejos", jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Tips are parsed into the same Faq model as the FAQ list, from the
                        // reply's "data" array.
                        Type listType = new TypeToken<List<Faq>>() {}.getType();
                        List<Faq> list = null;
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            final Gson gson = new Gson();
                            list = gson.fromJson(jsonArray.toString(), listType);
                            ResponsesManager.readDataGeneral(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onSuccess.onResponse(list);
                    }
                }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
        mQueue.add(stringRequest);
    }

    /**
     * Sends the user's app rating.
     */
    public void sendRating(int rating, final Response.Listener listener, final Response.ErrorListener errorListener){
        try {
            // printKpi receives the rating itself as its second value, before the request is
            // queued.
            ConnectionManager.getInstance().printKpi(5, rating);
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("rating", rating);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_app_rating", jsonRequest,
                    new ResponsesManager.SuccessResponse(listener), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

}
