/*
 * Sends profile, favorite, blink, user lookup, ranking, photo, video and matching-setting requests
 * through one lazily created instance. Most methods build a JSONObject, pair it with a
 * ResponsesManager adapter for the caller's listener, and add a CustomJsonObjectRequest to the
 * inherited mQueue with headers from ConnectionManager.getInstance(). updateQuestionsBlock chains
 * two requests: once its POST succeeds it calls getFullProfile with the same listeners, so the
 * caller's success listener gets the reloaded Profile. postProfileVideo uses a
 * VolleyMultipartRequest instead, reading the video file into memory in getByteData. It hands the
 * raw reply body to the success listener as a String. Where a method wraps its setup in try, a
 * setup failure reaches the error listener at once as a VolleyError.
 */
package love.ouyuan.service;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import love.ouyuan.model.Profile;
import love.ouyuan.model.Question;
import love.ouyuan.model.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * There is no explicit constructor, so the implicit one runs when getInstance first creates the
 * object.
 */
public class ConnectionManager_Profile extends ConnectionManager {

    /**
     * Null until the first getInstance call; public and static, so readable from anywhere.
     */
    public static ConnectionManager_Profile instance;

    public static ConnectionManager_Profile getInstance() {

        // The first call creates the object; each later call returns that same one.
        if(instance == null) {
            instance = new ConnectionManager_Profile();
        }

        return instance;
    }

    //region Profile
    public void getProfile(Response.Listener success, Response.ErrorListener error) {

        // Sends an empty GET and leaves it to ProfileResponse to turn the reply into what the
        // listener receives; getFullProfile below parses its reply inline instead.
        JSONObject params = new JSONObject();
        CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(
                Request.Method.GET,
                "ws_get_profile",
                params,
                new ResponsesManager.ProfileResponse(success),
                new ResponsesManager.ErrorResponse(error),
                ConnectionManager.getInstance().mHeader);
        mQueue.add(jsonRequest);
    }

    /**
     * Maps the reply's data object onto Profile with Gson and always calls the success listener,
     * with null when parsing fails.
     */
    public void getFullProfile(final Response.Listener successListener, Response.ErrorListener errorListener) {
        JSONObject params = new JSONObject();
        CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(
                Request.Method.GET,
                "get_full_profile",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Profile data = null;
                        try {
                            // getJSONObject throws if data is absent. The catch below takes any
                            // Exception, so this and a Gson mapping error both end in a null
                            // Profile, with readDataGeneral skipped.
                            JSONObject result = response.getJSONObject("data");
                            data = new Gson().fromJson(result.toString(), Profile.class);
                            ResponsesManager.readDataGeneral(response);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached on both paths, so a parse failure reaches the caller as a null
                        // Profile, not as an error callback.
                        successListener.onResponse(data);
                    }
                },
                new ResponsesManager.ErrorResponse(errorListener),
                ConnectionManager.getInstance().mHeader);
        mQueue.add(jsonRequest);
    }

    /**
     * Posts one named block of questions. For blockName "a" and two questions the body is
     * {"a":[q1,q2]}, where each q is the Gson form of a Question. An empty list sends an empty
     * array, and a null list throws in the loop and reaches onError.
     */
    public void updateQuestionsBlock(String blockName, ArrayList<Question> data, final Response.Listener onSuccess, final Response.ErrorListener onError) {

        try {
            JSONObject params = new JSONObject();

            Gson gson = new Gson();
            JSONArray array = new JSONArray();

            for(Question question : data) {
                // Each Question goes through Gson and back into a JSONObject so that it nests
                // inside the JSONArray as an object, not as an escaped string.
                String jsonQuestion = gson.toJson(question);
                JSONObject object = new JSONObject(jsonQuestion);
                array.put(object);
            }
            params.put(blockName, array);

            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(
                    Request.Method.POST,
                    "post_full_profile",
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Errors from readDataGeneral are only printed, so the reload always
                            // follows. onSuccess thus receives the Profile, or null, from
                            // getFullProfile and never this POST's own reply, and a failed reload
                            // reaches onError.
                            try {
                                ResponsesManager.readDataGeneral(response);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reload the full profile once the block has been saved
                            getFullProfile(onSuccess, onError);
                        }
                    },
                    new ResponsesManager.ErrorResponse(onError),
                    ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            // A setup failure, such as JSONObject rejecting a serialized question, is reported at
            // once and nothing is sent.
            onError.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }
    //endregion

    //region Favorites and Blinks
    public void favoriteUser(int userId, Response.Listener success, Response.ErrorListener error) {
        // Adds a favorite by POSTing user_id; SuccessResponse handles the reply.
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userId);
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_add_favorite", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    public void deleteFavoriteUser(int userId, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userId);
            // The id goes both into the query string and into params; for userId 42 the path is
            // ws_delete_my_favourite?user_id=42.
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.DELETE, "ws_delete_my_favourite?user_id=" + userId, params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    public void blinkUser(int userId, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userId);
            // Blinking a user POSTs the same single user_id field as adding a favorite.
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_blink", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    public void deleteBlinkUser(int userId, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userId);
            // The id is sent only in params here, not in the path as deleteFavoriteUser also does.
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.DELETE, "ws_delete_my_blink", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }
    //endregion

    //region Users
    public void getUser(int userId, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", userId);
            // Fetches one user by id; UserResponse shapes the reply for the listener.
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_user", params, new ResponsesManager.UserResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }
    //endregion

    //region Ranking
    public void getRanking(int page, String rankingType, ResponsesManager.RankingItemsListListener<User> success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("page", page);
            params.put("type", rankingType);
            // Requests one page of the given ranking type; RankingResponse feeds the listener
            // typed RankingItemsListListener of User.
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_ranking", params, new ResponsesManager.RankingResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    public void getRecommendedUsers(int page, int level, ResponsesManager.ItemsListListener<User> success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("page", page);
            params.put("level", level);
            // Same paging pattern with a level field against the referees endpoint;
            // UsersListResponse feeds an ItemsListListener of User.
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_referees", params, new ResponsesManager.UsersListResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }
    //endregion

    //region Pictures
    public void postPhoto(String photo, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            // The photo string is sent under picture as given; this method neither encodes nor
            // checks it.
            params.put("picture", photo);
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_foto", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    public void updatePhoto(int id, String picture, int position, boolean isProfilePicture, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("picture_id", id);
            params.put("position", position);
            // picture_id, position and is_cover are always sent, while picture is added only when
            // non-null, so a null picture leaves that key out of the body.
            params.put("is_cover", isProfilePicture);
            if(picture != null) {
                params.put("picture", picture);
            }
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_update_foto", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }

    public void deletePhoto(int id, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("picture_id", id);
            // As in deleteFavoriteUser, the id appears both in the query string and in params; id
            // 7 gives ws_delete_foto?picture_id=7.
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.DELETE, "ws_delete_foto?picture_id=" + id, params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }
    //endregion

    //region Videos
    public void postProfileVideo(String videoPath, final Response.Listener onSuccess, Response.ErrorListener onError) {
        // Multipart upload sets its own Content-Type with the boundary
        Map<String, String> headers = new HashMap<String, String>();
        // The shared map is copied first, so removing Content-Type below changes only this
        // request's headers and not the map that the other requests reuse.
        headers.putAll(ConnectionManager.getInstance().mHeader);
        headers.remove("Content-Type");
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                "ws_post_video",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The reply bytes become a String in the platform default charset and are
                        // passed on unparsed; unlike the JSON requests, readDataGeneral is not
                        // called.
                        String data = new String(response.data);
                        onSuccess.onResponse(data);
                    }
                },
                new ResponsesManager.ErrorResponse(onError),
                headers) {

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                // The file is opened here rather than in postProfileVideo, which only builds and
                // queues the request; the map gets one entry when the read succeeds.
                Map<String, DataPart> params = new HashMap<>();
                try {
                    File file = new File(videoPath);
                    // The buffer is sized from file.length() cast to int, so the whole file is
                    // held in memory at once. A file of 2 GiB or more does not fit the int cast.
                    byte[] attachmentData = new byte[(int)file.length()];
                    //create FileInputStream which obtains input bytes from a file in a file system
                    try (DataInputStream fis = new DataInputStream(new FileInputStream(file))) {
                        //read the file contents into attachmentData
                        fis.readFully(attachmentData);
                    }

                    // The part keeps the file's own name but always declares video/mp4, whatever
                    // the file holds, and is sent under the field name video.
                    String attachmentName = file.getName();
                    String attachmentMime = "video/mp4";
                    params.put("video", new DataPart(attachmentName, attachmentData, attachmentMime));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // A file that cannot be read (missing, say) fails the request, so onError
                    // hears of it instead of an upload without the video.
                    throw new AuthFailureError(e.toString());
                }
                // Reached only when the file was read in full, since any failure above throws
                // first.
                return params;
            }
        };
        // Queued on the same inherited mQueue as the JSON requests.
        mQueue.add(volleyMultipartRequest);
    }

    public void deleteProfileVideo(Response.Listener success, Response.ErrorListener error) {
        JSONObject params = new JSONObject();
        // No try block here: a DELETE on the video endpoint with empty params, answered through
        // SuccessResponse.
        CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.DELETE, "ws_delete_video", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
        mQueue.add(jsonRequest);
    }
    //endregion

    //region Settings
    public void activateMatchSystem(boolean active, Response.Listener success, Response.ErrorListener error) {
        try {
            JSONObject params = new JSONObject();
            params.put("active", active);
            // Sends active as a JSON boolean to the matching toggle endpoint; the reply goes
            // through SuccessResponse.
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_toggle_matching", params, new ResponsesManager.SuccessResponse(success), new ResponsesManager.ErrorResponse(error), ConnectionManager.getInstance().mHeader);
            mQueue.add(jsonRequest);
        }
        catch (Exception e) {
            e.printStackTrace();
            error.onErrorResponse(new VolleyError(e.getLocalizedMessage()));
        }
    }
    //endregion
}
