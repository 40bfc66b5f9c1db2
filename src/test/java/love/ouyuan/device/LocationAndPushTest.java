/*
 * Checks that the app reports the device's position to the backend, keeps its push token, and
 * turns pushes into notifications, all inside Robolectric against the harness's in-process server.
 * Location tests grant or withhold permissions, seed the last uploaded point in shared
 * preferences, then feed GPS fixes through the shadow LocationManager and read both the server's
 * member record and the preferences. Push tests build the intents Firebase would send and start
 * whichever service the manifest declares for each action. They then inspect the notifications
 * posted and the intent each one opens.
 */
package love.ouyuan.device;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import backend.Chat;
import backend.Store;
import love.ouyuan.AppHarness;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.chat.ChatActivity;
import love.ouyuan.model.Conversation;
import love.ouyuan.service.LocationService;

/** J21 location upload, J22 push token and notifications. */
public class LocationAndPushTest extends AppHarness {

    @Test
    public void aFixFarFromTheStoredPointReachesTheServer() {
        // Granting before startMain lets location updates begin at once, without the permission
        // prompt that the next test covers.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // The point of an earlier upload, in Madrid (millionths of a degree).
        prefs().edit().putLong("lastLat", 40_000000).putLong("lastLng", -3_000000).commit();
        // The stored point is 40_000000 and -3_000000, which is 40.0 and -3.0 degrees. A fix about
        // 500 km from it passes the upload distance.
        startMain(1);

        fix(41.3874, 2.1686); // Barcelona, about 500 km away
        waitUntil("the position on the server", () -> server.store.member(1).lat == 41.3874);
        assertEquals(2.1686, server.store.member(1).lng, 0);
        // The stored point is replaced by the new fix in the same fixed-point form: 41.3874 ×
        // 1,000,000 = 41_387400.
        assertEquals(41_387400, prefs().getLong("lastLat", 0));
    }

    @Test
    public void withoutPermissionTheAppAsksAndStartsWhenGranted() {
        MainActivity main = startMain(1);
        // No permission was granted, so starting the main screen must have asked for it with the
        // code checked below.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(7001, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(ACCESS_FINE_LOCATION));

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The system's answer is simulated by calling the callback directly with the same code,
        // one grant result per requested permission. The test expects two.
        main.onRequestPermissionsResult(7001, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        fix(39.4699, -0.3763); // Valencia
        waitUntil("the position on the server", () -> server.store.member(1).lat == 39.4699);
    }

    @Test
    public void aFixNearTheStoredPointIsNotUploadedAndEndsTheUpdates() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        prefs().edit().putLong("lastLat", 40_000000).putLong("lastLng", -3_000000).commit();
        startMain(1);

        // Toledo is about 90 km from the stored point and stays unsent, while the 500 km fix above
        // is sent. The upload distance therefore lies between the two.
        fix(39.8628, -4.0273); // Toledo, about 90 km from the stored point
        settle();
        // Updates stopped with the first fix: a far one after it is not taken either.
        fix(41.3874, 2.1686);
        settle();
        // 40.4168 is the member's seeded latitude. It holds only if neither fix reached the
        // server.
        assertEquals(40.4168, server.store.member(1).lat, 0);
        // The preferences also keep the old point, so the near fix was not saved locally either.
        assertEquals(40_000000, prefs().getLong("lastLat", 0));
    }

    @Test
    public void theSamePlaceIsNotUploadedTwice() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        MainActivity main = startMain(1);
        fix(40.95, -3.95);
        waitUntil("the position on the server", () -> server.store.member(1).lat == 40.95);
        // Zeroing the server's latitude gives a marker. Any second upload would overwrite it.
        server.store.member(1).lat = 0;

        // Updates are restarted by hand with the same place now stored as the last upload.
        LocationService.getInstance().activate(main);
        fix(40.95, -3.95);
        settle();
        assertEquals(0, server.store.member(1).lat, 0);
    }

    @Test
    public void aRefreshedTokenIsKeptAndSubscribed() {
        loggedInAs(1);
        // The auth token is read before delivery because the server keys its push tokens by it.
        String authToken = prefs().getString("authToken", null);
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));

        // The token the app stored and sent must be the one the Firebase instance reports.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getString("deviceToken", null));
        waitUntil("the token on the server", () -> token.equals(server.store.pushTokens.get(authToken)));
    }

    @Test
    public void aConversationPushOpensTheChatAndAnyOtherTheMainScreen() {
        // Member 2 opens a conversation with member 1. The push payload is that conversation
        // serialised as member 1 sees it.
        Store.Conversation chat = Chat.open(server.store, 2, 1);
        push("Carlos", "Dinner on Friday?", "conversation",
                Chat.conversation(server.store, chat, server.store.member(1)).toString());
        Notification shown = notifications().get(0);
        assertEquals("Carlos", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dinner on Friday?", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the conversation itself, matched by id.
        assertEquals(chat.id, ((Conversation) tap.getSerializableExtra("conversation")).getIdentifier());

        push("New blink", "Carlos blinked at you", "blink", "{\"user_id\":2}");
        // One notification remains after the blink push, and index 0 now opens the main screen.
        // The second notification therefore replaced the first rather than adding to it.
        assertEquals(1, notifications().size());
        tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void eachConversationPushOpensItsOwnChat() {
        Store.Conversation carlos = Chat.open(server.store, 2, 1);
        Store.Conversation pablo = Chat.open(server.store, 4, 1);
        push("Carlos", "Dinner on Friday?", "conversation", Chat.conversation(server.store, carlos, server.store.member(1)).toString());
        Service service = push("Pablo", "Coffee?", "conversation", Chat.conversation(server.store, pablo, server.store.member(1)).toString());
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // After two conversation pushes, the one shown opens the latest sender's chat, not the
        // first.
        assertEquals(pablo.id, ((Conversation) tap.getSerializableExtra("conversation")).getIdentifier());
        // Android refuses a foreground notification of id 0.
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void aMessageWithoutTitleShowsNothing() {
        // The title extra is left out entirely. A push without it posts nothing.
        push(null, "Carlos blinked at you", "blink", "{}");
        assertTrue(notifications().isEmpty());
    }

    /** A fix reported by the device's GPS. */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current wall-clock time.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The simulated location is delivered, then the harness steps once so the app can react.
        step();
    }

    /** Delivers a push to the app's messaging service, as Firebase starts it. */
    private Service push(String title, String body, String type, String data) {
        // The extras use the same keys Firebase puts in a notification message. A null title, type
        // or data is left out instead of being added as a null extra.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtra("from", "ouyuan");
        if (title != null) intent.putExtra("gcm.notification.title", title);
        intent.putExtra("gcm.notification.body", body);
        if (type != null) intent.putExtra("type", type);
        if (data != null) intent.putExtra("data", data);
        return deliver(intent);
    }

    /** Starts the service the manifest names for this action, as Android does. */
    @SuppressWarnings("unchecked")
    private Service deliver(Intent intent) {
        // Resolution is limited to the app's own package and takes the first match. If the
        // manifest declares no service for the action, get(0) throws and the test fails.
        ResolveInfo service = app.getPackageManager().queryIntentServices(new Intent(intent).setPackage(app.getPackageName()), 0).get(0);
        try {
            // The service is created and then sent one start command with flags 0 and start id 1.
            // The started instance is returned so callers can check its foreground state.
            return Robolectric.buildService((Class<? extends Service>) Class.forName(service.serviceInfo.name), intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            // A manifest naming a class that does not exist fails the test instead of being
            // skipped.
            throw new AssertionError(e);
        }
    }

    private List<Notification> notifications() {
        // Every notification posted through the system service is listed, as the shadow records
        // it.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private SharedPreferences prefs() {
        // This is the private preferences file named after the package. The tests seed and read
        // the app's location and token values here.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }
}
