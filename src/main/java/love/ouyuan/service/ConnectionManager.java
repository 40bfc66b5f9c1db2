/*
 * Sends the app's JSON calls through a single Volley queue, attaching one shared header map to
 * every request. The headers carry the device language, country, platform, app version and, once
 * known, the auth token from AppConfig. getInit saves the server's token into both AppConfig and
 * the headers and then opens an analytics session whose id later KPI reports need. Until
 * createSession succeeds, printKpi sends nothing, and resetData rebuilds the headers after a
 * logout while keeping the queue.
 */
package love.ouyuan.service;

import android.content.pm.PackageInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import love.ouyuan.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager {

    public static ConnectionManager instance;
    /**
     * The same map object goes to every request, so setHeaderFields and getInit change the headers
     * that all later requests are built with.
     */
    public Map mHeader;
    public RequestQueue mQueue;
    /**
     * Stays 0 until a create-session reply is parsed; both printKpi and getInit treat 0 as having
     * no session.
     */
    private int mSessionId;
    private int mCertificateId;

    protected ConnectionManager() {
        mHeader = new HashMap();
        initData();
    }

    public static ConnectionManager getInstance() {

        if (instance == null)
            instance = new ConnectionManager();

        return instance;
    }

    public Map getmHeader() {
        return mHeader;
    }

    public void resetData() {
        initData();
    }

    /**
     * Builds the queue on the first call only (a logout keeps it) and recomputes the headers from
     * the current locale and the token held by AppConfig.
     */
    public void initData() {
        if (mQueue == null) mQueue = Volley.newRequestQueue(MainApplication.getContext());
        setHeaderFields();
    }

    private void setHeaderFields() {
        // Cleared first so a token from an earlier login does not survive when AppConfig no longer
        // holds one.
        mHeader.clear();

        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        mHeader.put("Content-Type", "application/json");
        mHeader.put("lang", lang == null ? "es" : lang);
        mHeader.put("country", country == null ? "ES" : country);
        mHeader.put("platform", "android");
        
        try {
            PackageInfo pInfo = MainApplication.getContext().getPackageManager().getPackageInfo(MainApplication.getContext().getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            String versionName = pInfo.versionName;
            // For versionName "2.1" and versionCode 15 the header reads "2.1(15)".
            mHeader.put("version", versionName + "(" + versionCode + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String authToken = AppConfig.getInstance().getAuthToken();
        if (authToken != null)
            mHeader.put("authtoken", authToken);
    }

    /**
     * Sends an empty body; the reply's data.id becomes the session id, and KPI 1 with value 1 is
     * reported at once, which works because the id is set on the line before.
     */
    public void createSession() {


        try {
            JSONObject params = new JSONObject();

            CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, "ws_create_session", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject jsonData = response.getJSONObject("data");
                                mSessionId = jsonData.getInt("id");
                                printKpi(1, 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new ResponsesManager.ErrorResponse(), mHeader);


            mQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void printKpi(int kpiId, int value) {

        // Without a session id the report is dropped quietly rather than sent with an invalid id.
        if (mSessionId <= 0)
            return;

        try {
            JSONObject params = new JSONObject();
            params.put("sessionId", mSessionId);
            params.put("kpiId", kpiId);
            params.put("value", value);

            CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, "ws_print_kpi", params,
                    new ResponsesManager.SuccessResponse(),
                    new ResponsesManager.ErrorResponse(), mHeader);

            mQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void subscribeDeviceToken(String tk, String imei) {

        try {
            JSONObject params = new JSONObject();
            params.put("pushtoken", tk);
            params.put("imei", imei);

            CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_register_pushtoken/android", params,
                    new ResponsesManager.SuccessResponse(),
                    new ResponsesManager.ErrorResponse(), mHeader);

            mQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing data object or authtoken key throws JSONException, which is only logged, so
     * successListener is still called with the raw response in every case.
     */
    public void getInit(final Response.Listener successListener, Response.ErrorListener listener) {

        JSONObject params = new JSONObject();
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_init", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            JSONObject jsonData = response.getJSONObject("data");
                            String authtoken = jsonData.getString("authtoken");

                            if (authtoken != null) {
                                AppConfig.getInstance().setAuthToken(authtoken);
                                // Updated directly because setAuthToken touches only AppConfig and
                                // preferences, not this header map.
                                mHeader.put("authtoken", authtoken);
                            }
                            // The check against 0 opens a session only on the first successful
                            // init, so repeated init calls keep the existing session id.
                            if (mSessionId == 0)
                                createSession();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        successListener.onResponse(response);
                    }
                },
                new ResponsesManager.ErrorResponse(listener), mHeader);

        mQueue.add(request);
    }

    /**
     * Posts the coordinates in the shared-header request; a failure while building the body is
     * logged and nothing is queued.
     */
    public void updateLocation(double latitude, double longitude) {

        try {
            JSONObject params = new JSONObject();
            params.put("latitude", latitude);
            params.put("longitude", longitude);

            CustomJsonObjectRequest request = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_location", params,
                    new ResponsesManager.SuccessResponse(),
                    new ResponsesManager.ErrorResponse(), mHeader);

            mQueue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
