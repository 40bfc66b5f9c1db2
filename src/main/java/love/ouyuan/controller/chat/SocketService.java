package love.ouyuan.controller.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import love.ouyuan.BuildConfig;
import love.ouyuan.MainApplication;
import love.ouyuan.model.Message;
import love.ouyuan.service.AppConfig;
import love.ouyuan.util.MyLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket service is responsible for making the chat WebSocket connection
 */

public class SocketService {

    /**
     * Log tag for this class, taken from the class name.
     */
    public static final String TAG = SocketService.class.getSimpleName();
    private static final int SOCKET_CONNECT_TIMEOUT = 10000;
    private static final int SOCKET_READ_TIMEOUT = 10000;
    private static final int NORMAL_CLOSURE_STATUS = 1000;
    private static final int SOCKET_WRITE_TIMEOUT = 10000;
    private static final int SOCKET_PING_TIME = 10000;

    /**
     * Replaced on every connect() and set to null by disconnect(). Senders dereference it without
     * a null check.
     */
    private volatile WebSocket mWebSocket;
    /**
     * Set true in onOpen, before the server has answered the login, and false on closing, closed,
     * failure or disconnect(). A true value does not mean the login succeeded.
     */
    private boolean mIsWebSocketConnected;
    private ChatListener mChatListener;
    private String mConversationId;
    private int myId;

    /**
     * A Handler built with no Looper is bound to the constructing thread's Looper. The ping loop
     * therefore runs on that thread, and the constructor must be called on a thread that has one.
     */
    private Handler mPingHandler = new Handler();

    /**
     * Listener interface used to get information about changes on the socket.
     */
    public interface ChatListener {

        /**
         * Called whenever a open event on the socket happens
         */
        void chatOnOpen();

        /**
         * Called whenever a message is received from the socket.
         *
         * @param message
         */
        void chatOnMessage(Message message);

        /**
         * Called whenever a list of messages are received (Load historic messages)
         *
         * @param messageList
         */
        void chatOnHistoricMessages(ArrayList<Message> messageList, int lastPage);

        /**
         * Called whenever a message is received to delete from the socket.
         *
         * @param msgId
         */
        void chatOnMessageDelete(String msgId);

        /**
         * Called whenever a socket close event happens.
         *
         * @param reason
         */
        void chatOnClosed(String reason);

        /**
         * Called whenever a socket failure event happens
         */
        void chatOnFailure(String msg);
    }

    /**
     * Runnable message used to keep the socket connection alive
     */
    private Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            // Only JSONException is caught in sendPing, so mWebSocket must be non-null whenever
            // this loop is scheduled.
            sendPing();
            // Reschedules itself every SOCKET_PING_TIME ms (10000 ms = 10 s). It stops only when
            // removeCallbacks runs in connect() or disconnect().
            mPingHandler.postDelayed(this, SOCKET_PING_TIME);
        }
    };

    /**
     * Public Constructor
     */
    public SocketService(String idConversation) {
        mConversationId = idConversation;
        // The user id is read once here. AppConfig must already hold a user, and a later change of
        // user is not picked up.
        myId = AppConfig.getInstance().getUser().getIdentifier();
    }

    /**
     * Set the listener
     */
    public void setmChatListener(ChatListener mChatListener) {
        // May be null. Every callback site checks for null before calling it.
        this.mChatListener = mChatListener;
    }

    /**
     * Try to connect the socket using the endpoint URLSocket
     */
    public synchronized void connect() {
        SharedPreferences preferences = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE);
        preferences.getString("authToken", null);

        // Drops any previous socket so that only one connection per instance is active.
        if (mWebSocket != null) {
            mWebSocket.cancel();
            mWebSocket.close(NORMAL_CLOSURE_STATUS, "Goodbye!");
            mWebSocket = null;
        }

        Request request = new Request.Builder()
                .url(BuildConfig.wsendpoint)
                .build();
        EchoWebSocketListener listener = new EchoWebSocketListener();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(SOCKET_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .pingInterval(SOCKET_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(SOCKET_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(SOCKET_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true).build();
        // Connects asynchronously. The connected flag stays false until the listener's onOpen
        // runs.
        mWebSocket = client.newWebSocket(request, listener);
        client.dispatcher().executorService().shutdown();

        // Start to keep alive the connection
        mPingHandler.removeCallbacks(pingRunnable);
        mPingHandler.postDelayed(pingRunnable, SOCKET_PING_TIME);
    }

    /**
     * Disconnect the socket
     */
    public synchronized void disconnect() {
        if (mWebSocket != null) {
            mWebSocket.cancel();
            mWebSocket.close(NORMAL_CLOSURE_STATUS, "Goodbye!");
            mWebSocket = null;
        }

        // The cancelled socket's own callbacks are ignored, so the flag is reset here.
        mIsWebSocketConnected = false;
        mPingHandler.removeCallbacks(pingRunnable);
    }

    /**
     * Returns whether the socket is connected
     */
    public boolean isConnect() {
        return mIsWebSocketConnected;
    }

    /*************************************
     * CHAT SOCKET SERVER COMMANDS
     *************************************/

    /**
     * Sends a ckey message to thet socket server in order try to authenticate the user
     *
     * @param ckey
     */
    private void login(String ckey) {
        // The server replies with type "login", handled in interpretMessage. chatOnOpen fires only
        // if that reply has success true.
        try {
            JSONObject json = new JSONObject();
            json.put("type", "login");
            json.put("ckey", ckey);
            json.put("user_id", myId);

            String message = json.toString();

            mWebSocket.send(message);

        } catch (Exception e) {
            // Also catches the NullPointerException of a disconnect while the socket was opening.
            e.printStackTrace();
        }
    }

    /**
     * Sends a ping message to the socket server to keep the connection alive
     */
    private void sendPing() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "ping");
            json.put("user_id", myId);

            String message = json.toString();

            mWebSocket.send(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a simple text message to thet socket server
     *
     * @param message
     */
    public void sendMessage(String message) {

        // Envelope shared by all chat commands: {"type": "pmessage", "ckey": conversation id,
        // "user_id": myId, "data": {...}}. Catching Exception also catches a NullPointerException
        // when called before connect() or after disconnect().
        try {

            JSONObject data = new JSONObject();
            data.put("message", message);
            data.put("type", "text");

            JSONObject json = new JSONObject();
            json.put("type", "pmessage");
            json.put("ckey", mConversationId);
            json.put("user_id", myId);
            json.put("data", data);

            String messageToSend = json.toString();

            mWebSocket.send(messageToSend);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a image file message to thet socket server
     *
     * @param url
     */
    public void sendImageMessage(String url) {

        try {

            JSONObject data = new JSONObject();
            data.put("url_image", url);
            data.put("type", "image");

            JSONObject json = new JSONObject();
            json.put("type", "pmessage");
            json.put("ckey", mConversationId);
            json.put("user_id", myId);
            json.put("data", data);

            String messageToSend = json.toString();

            mWebSocket.send(messageToSend);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a video file message to thet socket server
     *
     * @param url
     */
    public void sendVideoMessage(String url) {

        try {

            JSONObject data = new JSONObject();
            data.put("url_video", url);
            data.put("type", "video");

            JSONObject json = new JSONObject();
            json.put("type", "pmessage");
            json.put("ckey", mConversationId);
            json.put("user_id", myId);
            json.put("data", data);

            String messageToSend = json.toString();

            mWebSocket.send(messageToSend);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a message to the socket to remove some message
     *
     * @param msgId
     */
    public void deleteMessage(String msgId) {
        try {
            JSONObject data = new JSONObject();
            data.put("msg_id", msgId);

            JSONObject json = new JSONObject();
            json.put("type", "pmessage_deletemsg");
            json.put("ckey", mConversationId);
            json.put("user_id", myId);
            json.put("data", data);

            String messageToSend = json.toString();

            mWebSocket.send(messageToSend);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a message to the socket to get a page of messages
     *
     * @param page
     */
    public void getMessages(int page) {
        // The server's reply uses type "pmessage_paged" and is delivered through
        // chatOnHistoricMessages.
        try {

            JSONObject data = new JSONObject();
            data.put("page", page);
            data.put("type", "pmessage_paged");

            JSONObject json = new JSONObject();
            json.put("type", "pmessage_paged");
            json.put("ckey", mConversationId);
            json.put("user_id", myId);
            json.put("data", data);

            String messageToSend = json.toString();

            mWebSocket.send(messageToSend);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle socket message and reply appropriately
     */
    private void interpretMessage(String message) {
        try {
            // Frames that are not JSON, or that lack "type", throw here and are dropped. Types
            // with no matching case are ignored.
            JSONObject json = new JSONObject(message);

            String type = json.getString("type");
            switch (type) {
                case "login": {

                    // getBoolean throws if "success" is missing, so such a frame is dropped
                    // without any callback.
                    boolean success = json.getBoolean("success");
                    if (success) {
                        if (mChatListener != null) {
                            mChatListener.chatOnOpen();
                        }
                    } else {
                        JSONObject data = json.getJSONObject("data");
                        String msg = data.getString("message");
                        if (mChatListener != null && msg != null) {
                            mChatListener.chatOnFailure(msg);
                        }
                    }

                    break;
                }
                case "err": {
                    JSONObject data = json.getJSONObject("data");
                    String msg = data.getString("message");
                    if (mChatListener != null && msg != null) {
                        mChatListener.chatOnFailure(msg);
                    }

                    break;
                }
                case "pmessage": {

                    JSONObject data = json.getJSONObject("data");
                    // Without a server "_id", the id comes from the clock. Two messages handled in
                    // the same millisecond get the same id.
                    if (data.has("_id")) {
                        data.put("id", data.getString("_id"));
                    } else {
                        data.put("id", String.valueOf(Calendar.getInstance().getTimeInMillis()));
                    }

                    Message receivedMessage = new Gson().fromJson(data.toString(), Message.class);
                    if (mChatListener != null && receivedMessage != null) {
                        mChatListener.chatOnMessage(receivedMessage);
                    }

                    break;
                }
                case "pmessage_paged": {

                    ArrayList<Message> messageList = new ArrayList<>();
                    // Stays 0 if the reply has no "last_page".
                    int lastPage = 0;

                    if (json.has("messages") && json.getJSONArray("messages") != null) {

                        if (json.has("last_page")) {
                            lastPage = json.getInt("last_page");
                        }

                        JSONArray array = json.getJSONArray("messages");

                        // One entry without a "data" object throws and aborts the whole page, so
                        // no partial list is delivered.
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject jo = array.getJSONObject(i);
                            JSONObject data = jo.getJSONObject("data");

                            if (data.has("_id")) {
                                data.put("id", data.getString("_id"));
                            } else {
                                // Entries in one page are parsed within the same few milliseconds.
                                // Several entries without "_id" may therefore share one id.
                                data.put("id", String.valueOf(Calendar.getInstance().getTimeInMillis()));
                            }

                            Message historicMessage = new Gson().fromJson(data.toString(), Message.class);
                            if (historicMessage != null) {
                                messageList.add(historicMessage);
                            }
                        }
                    }

                    // An empty page produces no callback, so its lastPage is never reported.
                    if (mChatListener != null && messageList.size() > 0) {
                        mChatListener.chatOnHistoricMessages(messageList, lastPage);
                    }

                    break;
                }
                case "pmessage_deletemsg": {

                    boolean success = json.getBoolean("success");
                    if (success && json.has("data")) {

                        JSONObject data = json.getJSONObject("data");
                        String msgId = data.getString("msg_id");

                        // An empty msg_id is ignored.
                        if (mChatListener != null && msgId != null && !msgId.equals("")) {
                            mChatListener.chatOnMessageDelete(msgId);
                        }

                    } else {
                        // On a failed delete, the error text is read from the top-level "message",
                        // not from data.message as in "login" and "err".
                        String msg = json.getString("message");
                        if (mChatListener != null && msg != null) {
                            mChatListener.chatOnFailure(msg);
                        }
                    }

                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The implementation of the EchoWebSocketListener Listener
     */
    private final class EchoWebSocketListener extends WebSocketListener {

        /**
         * OkHttp calls these methods on its own background thread, not on the ping Handler's
         * thread. Listener code that touches views must switch threads itself.
         */
        @Override
        public void onOpen(WebSocket webSocket, Response response) {

            MyLog.d(TAG, "WebSocket connected");
            MyLog.d(TAG, "onOpen" + response);

            // A socket that connect or disconnect cancelled while it opened is no longer this
            // service's. The lock waits for connect to have stored the socket it opens.
            synchronized (SocketService.this) {
                if (webSocket != mWebSocket) return;
                mIsWebSocketConnected = true;
            }

            // Authenticate using the conversation key
            login(mConversationId);
        }

        @Override
        public void onMessage(WebSocket webSocket, String message) {

            MyLog.d(TAG, "onMessage: " + message);
            interpretMessage(message);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {

            // Binary frames are only logged and never interpreted.
            MyLog.d(TAG, "onMessage: " + bytes.hex());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {

            super.onClosed(webSocket, code, reason);
            MyLog.d(TAG, "onClosing: " + code + " / " + reason);

            // Only the flag changes while closing. The listener hears about it in onClosed.
            mIsWebSocketConnected = false;
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {

            super.onClosed(webSocket, code, reason);
            MyLog.d(TAG, "onClosed: " + code + " / " + reason);

            mIsWebSocketConnected = false;

            if (mChatListener != null) {
                mChatListener.chatOnClosed(reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {

            MyLog.e(TAG, "onFailure: " + t.getMessage() + "      \nResponse: " + response);

            // A socket that connect or disconnect cancelled is no longer this service's.
            synchronized (SocketService.this) {
                if (webSocket != mWebSocket) return;
            }

            if (mChatListener != null) {
                // t.getMessage() may be null, so chatOnFailure can receive null.
                mChatListener.chatOnFailure(t.getMessage());
            }

            mIsWebSocketConnected = false;
        }
    }
}
