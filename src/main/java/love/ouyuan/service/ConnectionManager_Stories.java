/*
 * Fetches one page of happy stories with a GET. CustomJsonObjectRequest moves the "page" value
 * into the query string, and ResponsesManager's story-list handler receives the reply. An
 * exception while building the request goes to the error listener as a VolleyError instead of
 * being thrown.
 */
package love.ouyuan.service;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import love.ouyuan.model.Story;

import org.json.JSONObject;

public class ConnectionManager_Stories extends ConnectionManager {

    public static ConnectionManager_Stories instance;

    /**
     * Creates one shared instance on the first call and returns it on later calls.
     */
    public static ConnectionManager_Stories getInstance() {
        if(instance == null)
            instance = new ConnectionManager_Stories();
        return instance;
    }

    public void getHappyStories(int page, final ResponsesManager.ItemsListListener<Story> listener, final Response.ErrorListener errorListener){
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("page", page);
            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_happy_stories", jsonRequest,
                    new ResponsesManager.StoriesListResponse(listener), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

}
