/*
 * Sends the chat's remote calls: opening and deleting a conversation, translating a message, and
 * posting a picture or a video into a chat. Most methods follow the shared pattern of a JSON body
 * in a CustomJsonObjectRequest added to mQueue with the headers of
 * ConnectionManager.getInstance(). The translate and picture calls parse the reply inline and pass
 * a single String, or null, to onSuccess. The video call instead builds a VolleyMultipartRequest
 * whose file bytes are read only when Volley asks for the body, so a read failure arrives later
 * through errorListener.
 */
package love.ouyuan.service;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote calls of the chat.
 */
public class ConnectionManager_Chat extends ConnectionManager {

    /**
     * Lazily created shared instance returned by getInstance.
     */
    public static ConnectionManager_Chat instance;

    public static ConnectionManager_Chat getInstance() {
        if (instance == null) {
            instance = new ConnectionManager_Chat();
        }
        return instance;
    }




    /********************************************************************************************************************************************************/
    /*******************************************           Chat Services            *********************************************************************/
    /********************************************************************************************************************************************************/


    public void createConversation(int id, final Response.Listener onSuccess, final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            // id is the id of the user to who we want to create the conversation
            body.put("user_id", id);

            // ConversationResponse parses the reply and passes it to onSuccess; errors from the
            // network or the server go to errorListener through ErrorResponse.
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_create_conversation", body, new ResponsesManager.ConversationResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);

        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }

    }

    public void deleteConversation(int conversationId, final Response.Listener onSuccess, final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            body.put("conversation_id", conversationId);

            // The id is sent twice, as a query parameter in the URL and in the body; e.g.
            // conversation 42 yields "ws_delete_conversation?conversation_id=42". The reply reuses
            // ConversationResponse.
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.DELETE, "ws_delete_conversation" + "?conversation_id=" + conversationId, body, new ResponsesManager.ConversationResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);

        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }

    }


    public void translateMessage(String text, int destinationId, final Response.Listener onSuccess, final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            body.put("text", text);
            body.put("user_id", destinationId);
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_translate", body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // This text is the translated reply and hides the text argument. It stays null
                    // when "data" or "translated" is missing, and onSuccess is still called, with
                    // null.
                    String text = null;
                    try {
                        text = response.getJSONObject("data").getString("translated");
                        ResponsesManager.readDataGeneral(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onSuccess.onResponse(text);
                }
            }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    public void postPhotoChat(String picture, String ckey, final Response.Listener onSuccess, final Response.ErrorListener errorListener){
        try {
            JSONObject body = new JSONObject();
            body.put("picture",picture);
            body.put("ckey",ckey);
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_post_chatpicture", body,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    String url=null;
                    try {
                        // Only data.url is read. On a JSONException, url stays null,
                        // readDataGeneral is skipped, and onSuccess receives null; errorListener
                        // is not called.
                        url = response.getJSONObject("data").getString("url");
                        ResponsesManager.readDataGeneral(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onSuccess.onResponse(url);
                }
            }, new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);

        }catch(Exception exception){
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));

        }
    }

    // Uploads the video file as multipart; the Content-Type header is left to the multipart request
    public void postVideoChat(final String videPath, String ckey, final Response.Listener onSuccess, final Response.ErrorListener errorListener){
        // Copies the shared header map, so removing Content-Type here leaves the map used by every
        // other request unchanged.
        Map<String, String> headers = new HashMap<>();
        headers.putAll(ConnectionManager.getInstance().mHeader);
        headers.remove("Content-Type");
        // ckey travels in the URL rather than in a body; e.g. ckey "abc" gives
        // "ws_post_chatvideo?ckey=abc".
        VolleyMultipartRequest mVolleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "ws_post_chatvideo"+"?ckey="+ckey,new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The raw bytes are decoded with the platform default charset before being parsed
                // as JSON.
                String data = new String(response.data);
                String url = null;
                try {
                    JSONObject res = new JSONObject(data);
                    url = res.getJSONObject("data").getString("url");
                    ResponsesManager.readDataGeneral(res);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onSuccess.onResponse(url);
            }
        }, new ResponsesManager.ErrorResponse(errorListener), headers) {
            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                // Volley calls this when it assembles the multipart body, so the file is read
                // then, not when postVideoChat runs.
                Map<String, DataPart> params = new HashMap<>();
                byte[] videoArray;
                try {
                    File videoSelected = new File(videPath);
                    // The whole file is loaded into memory. Its length is cast to int, so a file
                    // over Integer.MAX_VALUE bytes wraps to a negative size. A missing file
                    // reports length 0 before FileInputStream fails.
                    videoArray = new byte[(int) videoSelected.length()];
                    try (DataInputStream in = new DataInputStream(new FileInputStream(videoSelected))) {
                        in.readFully(videoArray);
                    }
                    // The part is named "video", keeps the file's own name, and is always labelled
                    // video/mp4 whatever the file holds.
                    params.put("video", new DataPart(videoSelected.getName(), videoArray, "video/mp4"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable file fails the request, so errorListener hears of it.
                    throw new AuthFailureError(e.toString());
                }
                return params;
            }
        };
        mQueue.add(mVolleyMultipartRequest);
    }

}
