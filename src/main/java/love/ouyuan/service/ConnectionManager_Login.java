/*
 * Sends login, password-recovery, referral, sign-up form and registration requests to named web
 * service endpoints through one lazily created instance. Each public method builds a JSONObject of
 * request fields. It wraps the caller's listeners in ResponsesManager adapters or an inline
 * listener, and adds a CustomJsonObjectRequest to the inherited mQueue with the header map from
 * ConnectionManager.getInstance(). Results arrive later through the listeners; the methods
 * themselves return nothing. Where setup is wrapped in try, a failure reaches the error listener
 * at once as a VolleyError carrying the exception's message. The two download methods parse the
 * reply's data field with Gson and hand the result, or null, to the success listener.
 */
package love.ouyuan.service;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import love.ouyuan.MainApplication;
import love.ouyuan.model.Reason;
import love.ouyuan.model.RegisterForm;
import love.ouyuan.model.RegisterFormResponses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Headers are always read from ConnectionManager.getInstance().mHeader rather than from this
 * object's own inherited field, while requests are added to this object's inherited mQueue.
 */
public class ConnectionManager_Login extends ConnectionManager {

    /**
     * Public and static, so any code can read or replace it; it stays null until the first
     * getInstance call creates the object.
     */
    public static ConnectionManager_Login instance;

    /**
     * Code outside the package and its subclasses has to go through getInstance. initData runs
     * once for each object built, which through getInstance means only on the first call.
     */
    protected ConnectionManager_Login() {

        initData();
    }

    public static ConnectionManager_Login getInstance() {

        // Lazy creation: the first call builds the object, and each later call returns that same
        // object as long as the field is not reassigned.
        if(instance == null) {
            instance = new ConnectionManager_Login();
        }

        return instance;
    }

    //region Login
    public void loginWithUsername(String username, String password, Response.Listener success, Response.ErrorListener error) {
        // POSTs the username, the password and the device identifier to the login endpoint.
        // LoginUserResponse wraps the success listener, so the caller receives what that adapter
        // hands on, not the raw JSON.
        try {
            JSONObject params = new JSONObject();
            params.put("username", username);
            params.put("password", password);
            // All three login methods send the same device identifier under imei, whichever way
            // the user signs in.
            params.put("imei", MainApplication.getIdentifierDevice());
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_login", params, new ResponsesManager.LoginUserResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the params or the request goes to the error listener on
            // the calling thread, before this method returns, and the request is never queued.
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * Same flow as the username login, with the token sent under the fbid key in place of the
     * credentials.
     */
    public void loginWithFacebookToken(String token, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("fbid", token);
            params.put("imei", MainApplication.getIdentifierDevice());
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_login_facebook", params, new ResponsesManager.LoginUserResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * Sends both the access token and the openid, and the reply goes through the same
     * LoginUserResponse adapter as the other logins.
     */
    public void loginWithWeChatToken(String token, String openId, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("access_token", token);
            params.put("openid", openId);
            params.put("imei", MainApplication.getIdentifierDevice());
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_login_wechat", params, new ResponsesManager.LoginUserResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * The email argument is sent under the username key, and SuccessResponse handles the reply,
     * unlike the login calls.
     */
    public void recoverPassword(String email, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("username", email);
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_password_recovery", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }
    //endregion

    //region Reasons
    public void downloadReasonsData(final Response.Listener successListener, Response.ErrorListener errorListener) {
        // A GET with empty params; the reply's data array becomes a List of Reason.
        JSONObject params = new JSONObject();
        CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(
                Request.Method.GET,
                "ws_get_howyouknow_reasons",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Starts as null, so a reply without a readable data array still reaches
                        // the success listener, as null in place of a list.
                        List<Reason> data = null;
                        try {
                            // TypeToken keeps the generic element type, which List.class alone
                            // would lose to erasure, so Gson builds Reason objects rather than
                            // generic maps.
                            Type listType = new TypeToken<List<Reason>>(){}.getType();
                            JSONArray results = response.getJSONArray("data");
                            data = new Gson().fromJson(results.toString(), listType);
                            // Runs only after the array was read and mapped; a JSONException from
                            // getJSONArray jumps past it to the catch.
                            ResponsesManager.readDataGeneral(response);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called on both paths, so the listener must accept a null list.
                        successListener.onResponse(data);
                    }
                },
                new ResponsesManager.ErrorResponse(errorListener),
                ConnectionManager.getInstance().mHeader);
        mQueue.add(jsonRequest);
    }

    /**
     * printKpi is called with 6 and the reason id before the request is built, so it runs even
     * when building the request then fails.
     */
    public void sendReasonId(int reasonId, Response.Listener success, Response.ErrorListener error) {
        try {
            ConnectionManager.getInstance().printKpi(6, reasonId);

            JSONObject params = new JSONObject();
            // The id is the only field; SuccessResponse handles the reply.
            params.put("reason_id", reasonId);
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_howyouknow", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }
    //endregion

    //region MGM
    public void recommendedByUser(String code, Response.Listener success, Response.ErrorListener error) {
        // printKpi(15, 5) runs first, before the code is sent under the qrdata key, whatever the
        // request's outcome.
        try {
            ConnectionManager.getInstance().printKpi(15, 5);

            JSONObject params = new JSONObject();
            params.put("qrdata", code);
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_mgm_adduser", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }
    //endregion

    //region Register Form
    public void downloadRegisterForm(final Response.Listener successListener, Response.ErrorListener errorListener) {
        // Mirrors downloadReasonsData but reads data as a single object and maps it onto
        // RegisterForm.
        JSONObject params = new JSONObject();
        CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(
                Request.Method.GET,
                "ws_get_register_form",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        RegisterForm data = null;
                        try {

                            // getJSONObject throws JSONException when data is absent or is not an
                            // object; data then stays null and readDataGeneral is skipped.
                            data = new Gson().fromJson(response.getJSONObject("data").toString(), RegisterForm.class);
                            ResponsesManager.readDataGeneral(response);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached both on success and after a JSONException, so the listener may
                        // receive null.
                        successListener.onResponse(data);
                    }
                },
                new ResponsesManager.ErrorResponse(errorListener),
                ConnectionManager.getInstance().mHeader);
        mQueue.add(jsonRequest);
    }

    public void sendRegisterData(RegisterFormResponses responses, Response.Listener success, Response.ErrorListener error) {
        try {
            Gson gson = new Gson();
            // Serializing through Gson turns the fields of RegisterFormResponses into the
            // top-level keys of the POST body, under the names Gson gives them.
            String jsonResponses = gson.toJson(responses);

            // For a null responses, toJson yields the text null, which this constructor rejects
            // with a JSONException; the catch then reports it through the error listener.
            JSONObject params = new JSONObject(jsonResponses);
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_register_form", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }
    //endregion

    //region Register
    public void registerUser(String username, String password, String email, String phone, int preferredGender, Response.Listener success, ResponsesManager.ErrorListenerRegister error) {
        // Builds the join request: username, email and phone are added only when not null, while
        // password and user_type are always put.
        try {
            JSONObject params = new JSONObject();
            if(username != null) {
                params.put("username", username);
            }
            params.put("password", password);
            if(email != null) {
                params.put("email", email);
            }
            if(phone != null) {
                params.put("phone", phone);
            }
            // preferredGender goes to the server unchanged, as the int user_type.
            params.put("user_type", preferredGender);
            // Success goes through LoginUserResponse, the same adapter the logins use, while
            // errors go through ErrorResponseRegister to the register-specific listener type.
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_join", params, new ResponsesManager.LoginUserResponse(success), new ResponsesManager.ErrorResponseRegister(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            // The register error listener takes a second argument; it is null here because the
            // failure happened locally and there is no server reply.
            error.onErrorResponseRegister(new VolleyError(e.getLocalizedMessage()), null);
        }
    }

    /**
     * POSTs phone_number and email together in one request for a code; SuccessResponse handles the
     * reply.
     */
    public void requestValidateCode(String phone, String email, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("phone_number", phone);
            params.put("email", email);
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_request_smscode", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * Sends the phone number with the code the user entered, under the same phone_number key that
     * requestValidateCode uses.
     */
    public void validateCode(String phone, String code, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("phone_number", phone);
            params.put("validation_code", code);
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_validate_sms", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    /**
     * A GET with the username in params; like registerUser it answers through
     * ErrorResponseRegister, so a local failure also passes null as the second argument.
     */
    public void validateUsername(String username, Response.Listener success, ResponsesManager.ErrorListenerRegister error) {
        try {
            JSONObject params = new JSONObject();
            params.put("username", username);
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_validate_username", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponseRegister(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponseRegister(new VolleyError(e.getLocalizedMessage()), null);
        }
    }

    /**
     * Same shape as validateUsername, but with the plain error listener type and the email field.
     */
    public void validateEmail(String email, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("email", email);
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_validate_email", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }
    //endregion
}
