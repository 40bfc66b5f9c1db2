/*
 * Wraps Volley's JsonObjectRequest so that every call targets BuildConfig.endpoint plus a relative
 * path, uses a 25-second timeout with one retry, and sends the header map it was given. For GET
 * requests the JSON body is turned into query parameters each time the URL is read. Responses that
 * are not JSON objects are wrapped, so callers still receive a JSONObject.
 */
package love.ouyuan.service;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import love.ouyuan.BuildConfig;
import love.ouyuan.util.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonObjectRequest extends JsonObjectRequest {

    /**
     * The constructor replaces this with the caller's map. getHeaders returns that same map
     * object, so later changes to it show up in requests.
     */
    private Map mHeaders = new HashMap<>();
    private String mUrl;
    private int mMethod;
    /**
     * Kept so getUrl can rebuild the query string for GET requests.
     */
    private JSONObject mJsonRequest;

    private static final int TIMEOUT = 25000;

    public CustomJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map headers) {
        super(method, BuildConfig.endpoint + url, jsonRequest, listener, errorListener);
        mHeaders = headers;
        mMethod = method;
        mUrl = BuildConfig.endpoint + url;
        mJsonRequest = jsonRequest;
        // Sets the timeout in milliseconds for each attempt, one retry, and Volley's default
        // backoff multiplier for lengthening the timeout on retry.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    /**
     * For GET requests the JSON body is appended to the URL as query parameters.
     */
    @Override
    public String getUrl() {
        // Only GET requests with a non-empty body are rewritten. For example, {"page":2} on
        // "ws_black_list" becomes endpoint + "ws_black_list?page=2". The first pair gets "?" and
        // the rest get "&", in HashMap iteration order.
        if (mMethod == Method.GET && mJsonRequest != null && mJsonRequest.length() > 0) {
            int counter = 1;
            Gson gson = new Gson();
            // Gson reads every value as a string, so numbers such as a page number are appended in
            // their text form.
            Map map = gson.fromJson(mJsonRequest.toString(),
                    new TypeToken<HashMap<String, String>>() {}.getType());
            StringBuilder stringBuilder = new StringBuilder(mUrl);
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                if (counter == 1)
                    stringBuilder.append("?" + pair.getKey() + "=" + pair.getValue());
                else
                    stringBuilder.append("&" + pair.getKey() + "=" + pair.getValue());
                // Removes the entry only from the freshly parsed local map. mJsonRequest is
                // untouched, so the next call builds the same URL.
                it.remove();
                counter++;
            }
            return stringBuilder.toString();
        } else {
            return mUrl;
        }
    }

    /**
     * A response body that is a JSON array is wrapped in an object under the key "array".
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the body with the charset named in the response headers, falling back to
            // UTF-8.
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers,
                            "utf-8"));
            JSONObject result = null;

            // An empty body leaves result null, and that null is still delivered as a success.
            if (jsonString != null && jsonString.length() > 0) {

                if(jsonString.charAt(0) == '{'){
                    result = new JSONObject(jsonString);
                } else {
                    result = new JSONObject();
                    result.put("array", new JSONArray(jsonString));
                }
            }
            MyLog.d("Connection Manager", "Success: " + getUrl());
            return Response.success(result,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            MyLog.d("Connection Manager", "Error: " + getUrl());
            // Both the encoding and the JSON failures are returned as a ParseError, which Volley
            // passes to the error listener.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            MyLog.d("Connection Manager", "Error: " + getUrl());
            return Response.error(new ParseError(je));
        }
    }

}
