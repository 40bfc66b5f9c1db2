/*
 * Sends the two search requests through the inherited request queue, each carrying the header map
 * held by the base ConnectionManager singleton. The form request is a GET whose "data" object Gson
 * turns into a SearchForm. The search request serializes a Filter to JSON, adds the page number
 * and hands the reply to ResponsesManager's user-list handler. Failures on either side reach the
 * caller's error listener as a VolleyError.
 */
package love.ouyuan.service;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import love.ouyuan.model.Filter;
import love.ouyuan.model.SearchForm;
import love.ouyuan.model.User;

import org.json.JSONObject;

public class ConnectionManager_Searcher extends ConnectionManager {

    public static ConnectionManager_Searcher instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static ConnectionManager_Searcher getInstance() {
        if(instance == null)
            instance = new ConnectionManager_Searcher();
        return instance;
    }

    /**
     * Get searcher form data.
     */
    public void getSearchForm(final Response.Listener onSuccess, final Response.ErrorListener errorListener) {

        JSONObject jsonRequest = new JSONObject();
        CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.GET, "get_searcher_form", jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        SearchForm searchForm = null;
                        // Parsing, the general data read and the success callback share one try
                        // block. Any exception in them, such as a missing "data" key, goes to
                        // errorListener, and onSuccess is not called.
                        try {
                            final Gson gson = new Gson();
                            searchForm = gson.fromJson(response.getJSONObject("data").toString(), SearchForm.class);
                            ResponsesManager.readDataGeneral(response);
                            onSuccess.onResponse(searchForm);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
                        }
                    }
                }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);

        mQueue.add(stringRequest);
    }

    public void searchUsersWithFilter(Filter filter, int page, final ResponsesManager.ItemsListListener<User> itemsList,
                                      final Response.ErrorListener errorListener){
        try {
            Gson gson = new Gson();
            String jsonFilter = gson.toJson(filter);
            // Gson's output is parsed again so the extra key can be added: with page 3 the body
            // gains "page":3 next to the filter fields.
            JSONObject jsonRequest = new JSONObject(jsonFilter);
            jsonRequest.put("page", page);

            CustomJsonObjectRequest stringRequest = new CustomJsonObjectRequest(Request.Method.POST, "post_searcher_form", jsonRequest,
                    new ResponsesManager.UsersListResponse(itemsList), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);

            mQueue.add(stringRequest);
        } catch (Exception e){
            e.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }


}
