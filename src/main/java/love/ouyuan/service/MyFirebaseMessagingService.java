package love.ouyuan.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.chat.ChatActivity;
import love.ouyuan.model.Conversation;
import love.ouyuan.util.MyLog;

/**
 * Shows a notification for each received message that has a notification payload. Data-only
 * messages are only logged.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MyLog.d(TAG, "From: " + remoteMessage.getFrom());

        String data = null;
        String type = null;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0 &&  remoteMessage.getData().containsKey("data") && remoteMessage.getData().containsKey("type") ) {
            MyLog.d(TAG, "Message data payload: " + remoteMessage.getData());

            Map<String, String> params = remoteMessage.getData();

            data = params.get("data");
            type = params.get("type");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            MyLog.d(TAG, "Message Notification getTitle: " + remoteMessage.getNotification().getTitle());
            MyLog.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            processDataPush(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), data, type);
        }
    }

    /**
     * Builds the intent for the received push (the chat for conversation pushes, the main screen
     * otherwise) and shows the notification.
     *
     * @param title FCM notification title received.
     * @param body FCM notification body received.
     */
    private void processDataPush(String title, String body, String data, String type) {
        Intent intent = null;

        // A payload that fails to parse is caught here and falls back to MainActivity below.
        if(type!=null && data!=null){
            try{
                switch(type){
                    case "conversation":
                        // For "conversation" pushes, data is a Conversation in JSON form. It is
                        // handed to ChatActivity under the "conversation" key.
                        Conversation conversation = new Gson().fromJson(data, Conversation.class);

                        if(conversation!=null) {
                            intent = new Intent(this, ChatActivity.class);

                            Bundle parametros = new Bundle();
                            parametros.putSerializable("conversation", conversation);
                            intent.putExtras(parametros);

                            if(conversation.getInterlocutor()!= null) {
                                if (conversation.getLast_message() != null) {
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Unknown types, a missing payload or a null parse result all open the main screen.
        if(intent==null)
            intent = new Intent(this, MainActivity.class);

        sendNotification(title, body, intent);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM notification title received.
     * @param body FCM notification body received.
     */
    private void sendNotification(String title, String body, Intent intentTmp) {

        // No title means no notification. An empty or null body becomes a single space.
        if(intentTmp==null || title==null || title.equals(""))
            return;

        if(body==null || body.equals(""))
            body = " ";

        // CLEAR_TOP reuses a running instance of the target activity and closes the activities
        // above it.
        intentTmp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. FLAG_UPDATE_CURRENT gives an
        // unused one of an earlier push this push's extras, such as its conversation. Android 12
        // and later refuse one that is neither immutable nor mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intentTmp, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channelId")
                .setSmallIcon(R.drawable.icono_story_card_heart)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //O- oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel("channelId", channelName, importance);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // With the fixed id 1, each new push replaces the one already shown. startForeground
        // refuses id 0.
        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
        startForeground(1, notificationBuilder.build());
    }

}
