/*
 * Issues the discover calls: a paged list of users, and a like or a dislike of one user. Each call
 * builds a JSON body, queues a CustomJsonObjectRequest with the headers of
 * ConnectionManager.getInstance(), and reports failures while building straight to errorListener.
 * The like call reads the match flag itself and passes a Boolean to onSuccess.
 */
package love.ouyuan.service;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import love.ouyuan.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote calls of discover.
 */
public class ConnectionManager_Discover extends ConnectionManager {

    /**
     * Lazily created shared instance returned by getInstance.
     */
    public static ConnectionManager_Discover instance;

    public static ConnectionManager_Discover getInstance() {
        if (instance == null) {
            instance = new ConnectionManager_Discover();
        }
        return instance;
    }

    /********************************************************************************************************************************************************/
    /*******************************************          Discover Services          *********************************************************************/
    /********************************************************************************************************************************************************/

    public void getDiscoverUsers(int page, final ResponsesManager.ItemsListListener<User> onSuccess, final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            body.put("page", page);

            // UsersListResponse turns the reply into User items for onSuccess, and ErrorResponse
            // routes network or server errors to errorListener.
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_discover", body, new ResponsesManager.UsersListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    /*  * @param id  The id of the user liked
    * onSuccess receives true if it is a match
    * Like a User*/
    public void likedUser(int id, final Response.Listener onSuccess, final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            body.put("user_id", id);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_like_user", body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // isMatch starts as false, so a reply without a boolean "match" reaches
                    // onSuccess as false, not as an error.
                    Boolean isMatch = false;
                    try {
                        // match is read at the top level of the reply, not under "data"; when it
                        // is missing, readDataGeneral is skipped.
                        isMatch = response.getBoolean("match");
                        ResponsesManager.readDataGeneral(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onSuccess.onResponse(isMatch);
                }
            }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);

        } catch (Exception exception) {
            exception.printStackTrace();
            // Reached synchronously, before likedUser returns, when building the body or the
            // request throws.
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    /*Nope Person*/
    public void nopeUser(int id, final Response.Listener onSuccess, final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            body.put("user_id", id);

            // Unlike likedUser, this call does not inspect the dislike reply; SuccessResponse
            // hands it to onSuccess.
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_dislike_user", body, new ResponsesManager.SuccessResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);

        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }


}
