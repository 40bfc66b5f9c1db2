/*
 * Exercises the chat screen against the server's chat socket. Tests seed conversations and
 * messages in the store, open the chat as a paid member 1 from the history tab, and drive it by
 * typing, long-pressing and picking from menus. A Phone plays the other member: it joins the same
 * socket with a login frame, records every frame it receives, and can push text or media frames.
 * Each test can then check both what member 1 sees and what the partner got. Lifecycle is driven
 * directly through the activity controllers on the harness stack, and holding the server's monitor
 * keeps its replies waiting, which lets tests land a request across a pause or a reconnect.
 */
package love.ouyuan.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stfalcon.chatkit.messages.MessageInput;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Chat;
import backend.Seed;
import backend.Store;
import love.ouyuan.AppHarness;
import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.chat.ChatActivity;
import love.ouyuan.controller.chat.holders.CustomIncomingTextMessageViewHolder;
import love.ouyuan.controller.chat.holders.CustomOutcomingImageMessageViewHolder;
import love.ouyuan.controller.chat.holders.CustomOutcomingTextMessageViewHolder;
import love.ouyuan.controller.chat.holders.CustomOutcomingVideoMessageViewHolder;
import love.ouyuan.controller.settings.blackList.reportUser.ReportUserActivity;
import love.ouyuan.model.Conversation;
import love.ouyuan.model.User;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** J31 socket, history, send and receive; J32 media; J33 copy, delete, translate; J34 the chat menu. */
public class ChatTest extends AppHarness {

    /**
     * Every Phone adds itself here, so hangUp closes its socket even when a test fails midway.
     */
    private final List<Phone> phones = new ArrayList<>();

    /** Another member's phone on the server's chat socket, logged into one conversation. */
    private class Phone extends WebSocketListener {
        /**
         * OkHttp's listener thread writes this list while the test thread reads it, hence a
         * copy-on-write list.
         */
        final List<JsonObject> frames = new CopyOnWriteArrayList<>();
        final WebSocket socket;
        final String ckey;
        final int member;

        Phone(Store.Conversation c, int member) {
            this.ckey = c.ckey;
            this.member = member;
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url(server.wsEndpoint()).build(), this);
            // The login frame names the conversation key and member. The server answers with a
            // login frame, which the loop below waits for.
            socket.send("{\"type\":\"login\",\"ckey\":\"" + ckey + "\",\"user_id\":" + member + "}");
            phones.add(this);
            // Logged in before anything is sent to it.
            for (int i = 0; frames.stream().noneMatch(f -> f.get("type").getAsString().equals("login")); i++) {
                // Gives up after 250 tries of 20 ms, about 5 s.
                if (i == 250) throw new AssertionError("The other phone could not log in");
                sleep(20);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Every frame is kept. Each frame needs a type field, since got() and the login wait
            // read it without a check.
            frames.add(JsonParser.parseString(text).getAsJsonObject());
        }

        void say(String text) {
            // Wraps the text in a text-type data object. The text goes in unescaped, so it must
            // hold no double quote or backslash.
            send("{\"message\":\"" + text + "\",\"type\":\"text\"}");
        }

        void send(String data) {
            // The data is raw JSON spliced into a pmessage frame for this conversation and member.
            socket.send("{\"type\":\"pmessage\",\"ckey\":\"" + ckey + "\",\"user_id\":" + member + ",\"data\":" + data + "}");
        }

        /**
         * True once any received frame of this type carries data.key equal to value, compared as
         * strings.
         */
        boolean got(String type, String key, String value) {
            for (JsonObject f : frames) {
                if (f.get("type").getAsString().equals(type) && f.has("data") && f.getAsJsonObject("data").has(key)
                        && f.getAsJsonObject("data").get(key).getAsString().equals(value)) return true;
            }
            return false;
        }
    }

    @After
    public void hangUp() {
        // Code 1000 is the normal WebSocket close.
        for (Phone phone : phones) phone.socket.close(1000, null);
    }

    private static Store.Msg msg(Store.Conversation c, int sender, String text, long ago) {
        // ago is subtracted from Store.now(), so a larger ago gives an older message.
        return Seed.message(server.store, c, sender, text, Store.now() - ago);
    }

    /** Member 1 (made paid by the test: chatting needs a live subscription) opens the chat with this member from the history tab. */
    private ChatActivity openChat(String name) {
        // The plan is set in the store before login so the app sees a live subscription, ending
        // 86400 after Store.now().
        server.store.member(1).subscription = 2;
        server.store.member(1).subscriptionUntil = Store.now() + 86400;
        startMain(1);
        click(R.id.navigation_history);
        settle();
        return tapConversation(name);
    }

    /** Taps the row of this member in the conversations list on screen and waits for the chat to connect. */
    private ChatActivity tapConversation(String name) {
        ListView list = current().findViewById(R.id.items_listView);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches on the adapter item's interlocutor name, and every matching row is clicked.
            if (((Conversation) list.getItemAtPosition(i)).getInterlocutor().getName().equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        waitUntil("the chat", () -> current() instanceof ChatActivity);
        // Waiting for the Connected text keeps the test's first sends from racing the socket's
        // connection.
        waitUntil("the socket", () -> texts(chat().findViewById(R.id.chat_coordinator_layout)).contains("Connected"));
        settle();
        return chat();
    }

    /** Member 1 and Pablo (4) have written 25 messages; member 1 opens their chat and sees the newest. */
    private void openLongChatWithPablo() {
        Store.Conversation c = Chat.open(server.store, 1, 4);
        // Odd-numbered messages come from Pablo (4) and even ones from member 1. Message i is 1000
        // - i old, so Message 25 is the newest and Message 1 the oldest.
        for (int i = 1; i <= 25; i++) msg(c, i % 2 == 0 ? 1 : 4, "Message " + i, 1000 - i);
        openChat("Pablo");
        waitShown("Message 25");
    }

    private ChatActivity chat() {
        // The cast fails if another activity is on top.
        return (ChatActivity) current();
    }

    private RecyclerView messages() {
        return current().findViewById(R.id.messagesList);
    }

    /** The texts of the messages on screen, newest first. */
    private List<String> shown() {
        // A short idle first lets pending binds and layouts land before the rows are read.
        idleFor(20);
        RecyclerView list = messages();
        List<String> texts = new ArrayList<>();
        // Collects every text of each row, so times and durations are included, not only message
        // bodies.
        for (int i = 0; i < list.getChildCount(); i++) texts.addAll(texts(list.getChildAt(i)));
        return texts;
    }

    private View row(String text) {
        // Called only for its idle, so that the rows read below are current.
        shown();
        RecyclerView list = messages();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("No message " + text + " in " + shown());
    }

    private void waitShown(String text) {
        waitUntil(text, () -> shown().contains(text));
    }

    private void type(String text) {
        MessageInput input = current().findViewById(R.id.input);
        ((EditText) input.getChildAt(1)).setText(text);
        input.getChildAt(2).performClick();
        step();
    }

    /** The item list of the app's support dialog on screen, or null. */
    private android.support.v7.app.AlertDialog menu() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Only a support-library AlertDialog that is still showing counts. Other dialogs are read
        // through dialog().
        return d instanceof android.support.v7.app.AlertDialog && d.isShowing() ? (android.support.v7.app.AlertDialog) d : null;
    }

    private List<String> menuItems() {
        List<String> items = new ArrayList<>();
        ListView list = menu().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    private void choose(String item) {
        // Clicks by position with no view. A missing item gives index -1.
        menu().getListView().performItemClick(null, menuItems().indexOf(item), 0);
        step();
    }

    private void longPress(String text) {
        row(text).performLongClick();
        step();
    }

    @Test
    public void talksWithAnotherMemberOnTheSocket() {
        // Chat.open seeds the conversation with Carlos's opening message, which the wait below
        // expects.
        Store.Conversation c = Chat.open(server.store, 1, 2);
        ChatActivity chat = openChat("Carlos");
        waitShown("Hi Lucia! Dinner on Friday?");
        assertTrue(texts(chat.findViewById(R.id.toolbar)).contains("Carlos"));
        // Opening the chat clears member 1's unread count in the store.
        assertEquals(0, (int) c.unread.getOrDefault(1, 0));

        Phone carlos = new Phone(c, 2);
        type("Yes, at nine");
        waitShown("Yes, at nine");
        // The store records member 1 as the sender, so the text went through the socket.
        assertEquals(1, c.messages.get(c.messages.size() - 1).sender);
        waitUntil("Carlos to get it", () -> carlos.got("pmessage", "message", "Yes, at nine"));

        carlos.say("Great, see you there");
        waitShown("Great, see you there");
        // Carlos's opening message plus the two just exchanged.
        assertEquals(3, c.messages.size());
        // Own texts use the outgoing holder and the partner's use the incoming one.
        assertTrue(messages().getChildViewHolder(row("Yes, at nine")) instanceof CustomOutcomingTextMessageViewHolder);
        assertTrue(messages().getChildViewHolder(row("Great, see you there")) instanceof CustomIncomingTextMessageViewHolder);

        // Durations in seconds show as m:ss, so 7 becomes 0:07.
        carlos.send("{\"type\":\"audio\",\"url_audio\":\"" + server.store.base + "media/voice.m4a\",\"duration\":7}");
        waitShown("0:07");
        carlos.send("{\"type\":\"video\",\"url_video\":\"" + server.store.putMedia("clip.mp4", new byte[]{1}) + "\",\"duration\":9}");
        waitShown("0:09");
    }

    @Test
    public void olderMessagesComePageByPageAsTheUserScrollsUp() {
        openLongChatWithPablo();
        // The first page holds 10 of the 25 messages.
        assertEquals(10, messages().getAdapter().getItemCount());
        // Scrolling to the oldest loaded row asks for the next page: 10 grows to 20, then the last
        // 5 make 25.
        for (int count : new int[]{20, 25}) {
            messages().scrollToPosition(messages().getAdapter().getItemCount() - 1);
            shown();
            waitUntil(count + " messages", () -> messages().getAdapter().getItemCount() == count);
        }
        messages().scrollToPosition(24);
        assertTrue(shown().contains("Message 1"));
        settle();
        // Once all 25 are in, no further page is added even after settling.
        assertEquals(25, messages().getAdapter().getItemCount());
    }

    @Test
    public void headerShowsWhetherThePartnerIsOnline() {
        Chat.open(server.store, 1, 4);
        ChatActivity chat = openChat("Pablo");
        assertTrue(texts(chat.findViewById(R.id.toolbar)).contains("Online"));
        // Pablo's header reads Online with the dot visible. Carlos's header, checked next, shows a
        // last-seen time instead.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.online_view).getVisibility());

        chat.findViewById(R.id.back_button).performClick();
        waitUntil("the main screen", () -> current() instanceof MainActivity);
        settle();
        tapConversation("Carlos");
        // The second text in the toolbar comes after the name.
        String seen = texts(current().findViewById(R.id.toolbar)).get(1);
        assertTrue(seen, seen.startsWith("Last seen on "));
        assertEquals(View.INVISIBLE, current().findViewById(R.id.online_view).getVisibility());
    }

    /** Plays the camera app: records into the file the app asked for and hands back the result. */
    private void camera(String choice, byte[] bytes, long videoMillis) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        // Registered with the package manager so that both capture actions resolve to this
        // activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        }
        // Granted up front so that no permission prompt comes between the tap and the capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MessageInput input = current().findViewById(R.id.input);
        input.getChildAt(0).performClick();
        step();
        choose(choice);
        // After the Photo or Video choice, the positive button of the next dialog starts the
        // capture.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        ShadowActivity.IntentForResult started = shadowOf(current()).getNextStartedActivityForResult();
        // The capture intent carries the output Uri that the app wants the file written to.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), bytes);
        if (videoMillis > 0) {
            // Only videos get a duration, in milliseconds, registered for the file's data source
            // so that MediaMetadataRetriever reports it.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, output),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(videoMillis));
        }
        // The camera covers the chat while it works (the chat leaves the socket and comes back to
        // it), then hands its result back.
        org.robolectric.android.controller.ActivityController<? extends Activity> chat = stack.get(stack.size() - 1);
        chat.pause().stop();
        sleep(200);
        chat.restart().resume();
        // Settling lets the reconnect finish before the result is delivered.
        settle();
        // The result intent is empty, so the app has to read the file at the Uri it asked for.
        shadowOf(current()).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        step();
    }

    private Store.Msg last(Store.Conversation c) {
        return c.messages.get(c.messages.size() - 1);
    }

    @Test
    public void sendsAPhotoAndAVideoFromTheCamera() throws Exception {
        Store.Conversation c = Chat.open(server.store, 1, 2);
        openChat("Carlos");
        camera("Photo", Store.png(40, 30, 0x336699), 0);
        waitUntil("the photo message", () -> last(c).urlImage != null);
        assertEquals("image", last(c).type);
        // The URL's last segment names the stored media file, which must not be empty.
        assertTrue(server.store.media.get(last(c).urlImage.substring(last(c).urlImage.lastIndexOf('/') + 1)).length > 0);
        // Two items: Carlos's seed message and the photo.
        waitUntil("the photo bubble", () -> messages().getAdapter().getItemCount() == 2);
        shown();
        // Adapter position 0 is the newest message.
        assertTrue(messages().findViewHolderForAdapterPosition(0) instanceof CustomOutcomingImageMessageViewHolder);

        byte[] video = "a short film".getBytes();
        // 8500 ms is under the ten-second limit, so this video goes out.
        camera("Video", video, 8500);
        waitUntil("the video message", () -> last(c).urlVideo != null);
        assertEquals("video", last(c).type);
        // The stored bytes are the ones written by the camera, unchanged.
        assertEquals("a short film", new String(server.store.media.get(last(c).urlVideo.substring(last(c).urlVideo.lastIndexOf('/') + 1))));
        waitUntil("the video bubble", () -> messages().getAdapter().getItemCount() == 3);
        shown();
        assertTrue(messages().findViewHolderForAdapterPosition(0) instanceof CustomOutcomingVideoMessageViewHolder);
    }

    @Test
    public void aVideoLongerThanTenSecondsIsNotSent() throws Exception {
        Store.Conversation c = Chat.open(server.store, 1, 2);
        openChat("Carlos");
        // 11000 ms is over ten seconds, so the app shows warning string_text_247.
        camera("Video", "a long film".getBytes(), 11000);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.string_text_247)));
        settle();
        assertEquals(1, c.messages.size());
        // Only the seed message is left, and no .mp4 reached the store.
        assertFalse(server.store.media.keySet().stream().anyMatch(name -> name.endsWith(".mp4")));
    }

    @Test
    public void showsReceivedMediaAndOpensIt() {
        Store.Conversation c = Chat.open(server.store, 1, 2);
        Store.Msg image = msg(c, 2, null, 30);
        image.type = "image";
        image.urlImage = server.store.putMedia("photo.png", Store.png(20, 20, 0xff0000));
        Store.Msg video = msg(c, 2, null, 20);
        video.type = "video";
        video.urlVideo = server.store.putMedia("clip.mp4", new byte[]{1, 2, 3});
        video.duration = 9;
        Store.Msg voice = msg(c, 2, null, 10);
        voice.type = "audio";
        voice.urlAudio = server.store.base + "media/voice.m4a";
        // 65 seconds is shown as 1:05.
        voice.duration = 65;
        openChat("Carlos");
        waitUntil("the media", () -> messages().getAdapter().getItemCount() == 4);
        assertTrue(shown().contains("0:09"));
        assertTrue(shown().contains("1:05"));

        // Each entry holds the duration text to tap, the expected MIME type and the expected URL
        // of the ACTION_VIEW intent.
        String[][] opened = {{"1:05", "audio/*", voice.urlAudio}, {"0:09", "video/mp4", video.urlVideo}};
        for (String[] expected : opened) {
            row(expected[0]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(expected[1], intent.getType());
            assertEquals(expected[2], intent.getDataString());
        }
        RecyclerView list = messages();
        // The image bubble has no text, so it is tapped by adapter position; counting from the
        // newest, it comes after the voice and the video.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("image/*", intent.getType());
        assertEquals(image.urlImage, intent.getDataString());
    }

    @Test
    public void copiesDeletesOwnAndTranslatesThePartnersMessages() {
        Store.Conversation c = Chat.open(server.store, 1, 2);
        Store.Msg mine = msg(c, 1, "Are you free tonight?", 100);
        msg(c, 2, "Hola Lucia, buenas noches", 50);
        openChat("Carlos");
        // Carlos's phone joins so the test can see the delete notice reach the partner.
        Phone carlos = new Phone(c, 2);
        waitShown("Are you free tonight?");

        longPress("Are you free tonight?");
        choose("Copy");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message text as the first clip item.
        assertEquals("Are you free tonight?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress("Are you free tonight?");
        choose("Delete");
        waitUntil("the message gone", () -> !shown().contains("Are you free tonight?"));
        // Delete removes the message from the store and sends the partner pmessage_deletemsg with
        // the message's id.
        assertFalse(c.messages.contains(mine));
        waitUntil("Carlos told", () -> carlos.got("pmessage_deletemsg", "msg_id", mine.id));

        longPress("Hola Lucia, buenas noches");
        choose("Translate");
        // Translate shows the English translation of the partner's Spanish text.
        waitShown("Hello Lucia, good night");
    }

    @Test
    public void deleteOnlyForMyMessagesTranslateOnlyForThePartnersText() {
        Store.Conversation c = Chat.open(server.store, 1, 2);
        msg(c, 1, "Mine", 30);
        Store.Msg picture = msg(c, 2, null, 20);
        picture.type = "image";
        picture.urlImage = server.store.putMedia("photo.png", Store.png(20, 20, 0xff0000));
        msg(c, 2, "Theirs", 10);
        openChat("Carlos");
        waitShown("Theirs");

        longPress("Mine");
        // Own texts offer Copy and Delete, while the partner's texts offer Copy and Translate.
        assertEquals(List.of("Copy", "Delete"), menuItems());
        menu().dismiss();
        longPress("Theirs");
        assertEquals(List.of("Copy", "Translate"), menuItems());
        menu().dismiss();
        // Position 1 is the partner's picture, and a long press on it opens no menu.
        messages().findViewHolderForAdapterPosition(1).itemView.performLongClick();
        step();
        assertNull(menu());
    }

    @Test
    public void textIsNotSentWhileDisconnected() {
        Store.Conversation c = Chat.open(server.store, 1, 2);
        openChat("Carlos");
        // Chat.drop cuts the socket from the server side.
        Chat.drop(server);
        waitUntil("the app to notice", () -> !isConnected());
        type("Anyone there?");
        settle();
        // Only the seed message is in the store, and the typed text stays in the input.
        assertEquals(1, c.messages.size());
        MessageInput input = current().findViewById(R.id.input);
        assertEquals("Anyone there?", ((EditText) input.getChildAt(1)).getText().toString());
    }

    private boolean isConnected() {
        try {
            // Reads the activity's private field by reflection, so renaming that field makes this
            // helper throw IllegalStateException.
            java.lang.reflect.Field field = ChatActivity.class.getDeclaredField("mSocketService");
            field.setAccessible(true);
            return ((love.ouyuan.controller.chat.SocketService) field.get(chat())).isConnect();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aChatOpenedWithoutItsConversationClosesAtOnce() {
        startMain(1);
        // Android goes from onCreate straight to onDestroy when onCreate finishes the activity.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)).create();
        assertTrue(chat.get().isFinishing());
        chat.destroy();
    }

    @Test
    public void aChatLeftAndReopenedShowsItsHistoryAndNoFailureOfAnOldSocket() {
        // The conversation starts empty, so the first page of history comes back with nothing in
        // it.
        Store.Conversation c = Chat.open(server.store, 1, 4);
        ChatActivity chat = openChat("Pablo");
        new Phone(c, 4).say("Hi Lucia");
        waitShown("Hi Lucia");
        // The first page was empty; coming back asks for it again.
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        controller.pause().stop();
        sleep(200);
        controller.restart().resume();
        // After leaving and returning, the history request finds the message that Pablo's phone
        // sent.
        waitShown("Hi Lucia");

        controller.pause().stop();
        synchronized (server) {
            // The server keeps the new socket waiting, so after 5 s the chat drops it for another;
            // the dropped one's end is no failure to show.
            controller.restart().resume();
            idleFor(0);
            // Advances the main looper's clock past the 5 s wait, while sleep gives the socket
            // threads real time.
            idleFor(5000);
            sleep(300);
            idleFor(0);
            // No snackbar text, so the dropped socket's end showed nothing.
            assertNull(chat.findViewById(R.id.snackbar_text));
        }
        // Once the monitor is released, the replacement socket connects.
        waitUntil("the socket", this::isConnected);
        waitShown("Hi Lucia");
    }

    @Test
    public void historyAskedForJustBeforeLeavingLoadsOnReturn() {
        openLongChatWithPablo();
        ActivityController<? extends Activity> chat = stack.get(stack.size() - 1);
        synchronized (server) {
            // The server holds the request for page 2 until the chat has gone.
            messages().scrollToPosition(9);
            // shown() idles, so the page request leaves before the chat stops.
            shown();
            chat.pause().stop();
        }
        // Outside the lock, the server can answer the held request while the chat is stopped.
        sleep(200);
        chat.restart().resume();
        // On return, the newest message still shows, so the late page did not blank the list.
        waitShown("Message 25");
    }

    @Test
    public void aPhotoPickedWhileTheChatWasMadeAnewIsSent() throws Exception {
        Store.Conversation c = Chat.open(server.store, 1, 2);
        openChat("Carlos");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a gallery activity so that ACTION_PICK for images resolves.
        installApp(new Intent(Intent.ACTION_PICK).setType("image/*"), "com.example.gallery", "com.example.gallery.Pick");
        ((MessageInput) current().findViewById(R.id.input)).getChildAt(0).performClick();
        step();
        choose("Photo");
        // The neutral button of the photo dialog opens the gallery, while the positive button
        // opens the camera.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleFor(0);
        ShadowActivity.IntentForResult picker = shadowOf(current()).getNextStartedActivityForResult();
        // The phone turns while the gallery is open.
        stack.get(stack.size() - 1).recreate();
        // Settles the new activity that replaced the old one.
        settle();
        File file = new File(app.getCacheDir(), "picked.png");
        Files.write(file.toPath(), Store.png(40, 30, 0x336699));
        // The result goes to the recreated activity and carries the picked file's Uri.
        shadowOf(current()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        step();
        waitUntil("the photo message", () -> last(c).urlImage != null);
    }

    @Test
    public void menuBlocksReportsAndDeletesTheConversation() {
        Store.Conversation c = Chat.open(server.store, 1, 2);
        ChatActivity chat = openChat("Carlos");

        shadowOf(chat).clickMenuItem(R.id.action_block);
        settle();
        idleFor(600);
        // Block confirms with Done and records the block in the store.
        assertTrue(texts(chat.getWindow().getDecorView()).contains("Done"));
        assertTrue(server.store.blocked(1, 2));
        type("Still there?");
        // The server refuses the text with its own message, and the store keeps only the seed
        // message.
        waitUntil("the refusal", () -> texts(chat.getWindow().getDecorView()).contains("You cannot write to this member."));
        assertEquals(1, c.messages.size());

        shadowOf(chat).clickMenuItem(R.id.action_report);
        waitUntil("the report screen", () -> current() instanceof ReportUserActivity);
        // The report screen receives the partner as the Serializable extra reportUser.
        assertEquals("Carlos", ((User) current().getIntent().getSerializableExtra("reportUser")).getName());
        sleep(300);
        current().onBackPressed();
        // Back returns to the same chat instance.
        waitUntil("the chat again", () -> current() == chat);
        settle();
        // Still only the seed message, so the report trip added nothing.
        assertEquals(1, messages().getAdapter().getItemCount());

        shadowOf(chat).clickMenuItem(R.id.action_delete);
        waitUntil("the conversations", () -> current() instanceof MainActivity);
        settle();
        // Delete only marks the conversation as deleted by member 1. It vanishes from that
        // member's list but stays in the store.
        assertTrue(c.deletedBy.contains(1));
        assertEquals(0, ((ListView) current().findViewById(R.id.items_listView)).getCount());
        assertTrue(server.store.conversations.contains(c));
    }
}
