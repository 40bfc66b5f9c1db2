/*
 * Fetches the user's history pages: conversations, listed or searched; favourites and matches,
 * received or sent; views received; and gifts, received or sent. It can also activate one gift.
 * Every list call sends just a page number, or a page and a search text, queues a
 * CustomJsonObjectRequest with the headers of ConnectionManager.getInstance(), and lets a
 * ResponsesManager list parser deliver Conversation, User or Gift items to onSuccess. Errors
 * raised while building a request go at once to the error listener; network and server errors come
 * later through ErrorResponse.
 */
package love.ouyuan.service;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import love.ouyuan.model.Conversation;
import love.ouyuan.model.Gift;
import love.ouyuan.model.User;

import org.json.JSONObject;

/**
 * Remote calls of history.
 */
public class ConnectionManager_History extends ConnectionManager {

    /**
     * Lazily created shared instance returned by getInstance.
     */
    public static ConnectionManager_History instance;

    public static ConnectionManager_History getInstance() {
        if (instance == null) {
            instance = new ConnectionManager_History();
        }
        return instance;
    }

    /************************************************* MESSAGES HISTORY *********************************************************/

    /**get conversation of a loged user */
    public void getMyConversations(int page, final ResponsesManager.ItemsListListener<Conversation> onSuccess, final Response.ErrorListener errorListener) {
        // The try wraps body building and queueing alike, so any exception there becomes a
        // VolleyError carrying its localized message, which may be null.
        try {
            JSONObject body = new JSONObject();
            body.put("page",page);

            // ConversationsListResponse turns the reply into Conversation items. page is the only
            // key sent, so the caller drives paging entirely.
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_my_conversations", body, new ResponsesManager.ConversationsListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();

            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    public void searchConversations(int page,String text, final ResponsesManager.ItemsListListener<Conversation> onSuccess, final Response.ErrorListener errorListener){
        try {
            JSONObject body = new JSONObject();
            // The text is not checked here; a null value is dropped by JSONObject.put, leaving
            // only the page in the body.
            body.put("page", page);
            body.put("text",text);

            // Searching uses POST where listing uses GET, with the same list parser, so both fill
            // the same kind of Conversation list.
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_search_my_conversations", body,new ResponsesManager.ConversationsListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    /************************************************ Other History ************************************************/
    //FAVORITES RECEIVED
    public void getUsersFavoriteReceived(int page,final ResponsesManager.ItemsListListener<User> onSuccess, final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            body.put("page",page);

            // Favourites received and sent share UsersListResponse and differ only in their
            // endpoint.
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_my_favourites_received", body, new ResponsesManager.UsersListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }
    //FAVORITES SENT
    public void getUsersFavoriteSent(int page,final ResponsesManager.ItemsListListener<User> onSuccess, final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            body.put("page",page);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_my_favourites", body, new ResponsesManager.UsersListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();

            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }
    /**
     * @param page current page from wich go on.
     * @param onSuccess receives the array of Users to show
     * */
    public void getUsersMatchReceived(int page,final ResponsesManager.ItemsListListener<User> onSuccess, final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            body.put("page",page);

            // Matches received and sent both come back as User items through UsersListResponse;
            // only the endpoint name changes.
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_my_blink_recibed", body, new ResponsesManager.UsersListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }


    /**
     * Counterpart of getUsersMatchReceived for matches the user sent; it uses the same body,
     * parser and error path.
     */
    public void getUsersMatchSent(int page, final ResponsesManager.ItemsListListener<User> onSuccess, final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            body.put("page",page);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_my_blinks", body, new ResponsesManager.UsersListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    /**
     * @param page current page from wich go on.
     * @param onSuccess receives the array of Users to show
     * */
    public void getUsersViewsReceived(int page, final ResponsesManager.ItemsListListener<User> onSuccess, final Response.ErrorListener errorListener) {
        try {
            JSONObject body = new JSONObject();
            body.put("page", page);

            // In this code, views are fetched only as received; the body holds just the page.
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_my_views_recibed", body, new ResponsesManager.UsersListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }

    /************************************************* GIFTS HISTORY *********************************************************/
    // Gifts received
    public void getUsersGiftReceived(int page,final ResponsesManager.ItemsListListener<Gift> onSuccess, final Response.ErrorListener errorListener){
        try{
            JSONObject body = new JSONObject();
            body.put("page", page);

            // GiftListResponse turns the reply into Gift items for onSuccess; the sent list uses
            // the same parser with its own endpoint.
            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_my_gifts_recibed2", body, new ResponsesManager.GiftListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            // Queueing only schedules the call; onSuccess runs later, once the reply has been
            // parsed.
            mQueue.add(mCustomJsonObjectRequest);

        }catch (Exception exception) {
            exception.printStackTrace();
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));

        }
    }


    /**
     * The error listener parameter is named errorListene. Both ErrorResponse and the catch block
     * use it, so a rename must change all three places.
     */
    public void getUsersGiftSent(int page,final ResponsesManager.ItemsListListener<Gift> onSuccess, final Response.ErrorListener errorListene){
        try{
            JSONObject body = new JSONObject();
            body.put("page", page);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.GET, "ws_get_my_gifts2", body, new ResponsesManager.GiftListResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListene), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);
        }catch (Exception exception) {
            exception.printStackTrace();
            // Uses errorListene too, so a failure while building reaches the same listener as a
            // server error.
            errorListene.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));

        }
    }

    /**
     * Activates one gift by posting its id under the key "gift"; SuccessResponse passes the
     * outcome to onSuccess.
     */
    public void activeGiftWithId(final int id,final Response.Listener onSuccess, final Response.ErrorListener errorListener){
        try {
            JSONObject body = new JSONObject();
            body.put("gift", id);

            CustomJsonObjectRequest mCustomJsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, "ws_activate_my_gift", body, new ResponsesManager.SuccessResponse(onSuccess), new ResponsesManager.ErrorResponse(errorListener), ConnectionManager.getInstance().mHeader);
            mQueue.add(mCustomJsonObjectRequest);

        } catch (Exception exception) {
            exception.printStackTrace();
            // Reached synchronously, before activeGiftWithId returns, when building the body or
            // the request throws.
            errorListener.onErrorResponse(new VolleyError(exception.getLocalizedMessage()));
        }
    }
}
