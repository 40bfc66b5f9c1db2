/*
 * Robolectric tests that drive the main screen through AppHarness helpers against an in-process
 * server whose Store each test seeds first and checks afterwards. They cover the bottom
 * navigation, the profile's counters and shortcut buttons, recording and uploading the profile
 * video, and switching matching on and off. Member 1 is the device member in every test, so vip()
 * must run before startMain for the screen to load as paid. record() plays the camera app: it
 * writes the clip into the file the capture intent names, registers its duration with the media
 * metadata shadow, and only then hands back the result.
 */
package love.ouyuan.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.view.menu.MenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.volley.VolleyError;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Member;
import backend.Store;
import love.ouyuan.AppHarness;
import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.catalog.CatalogActivity;
import love.ouyuan.controller.discover.DiscoverFragment;
import love.ouyuan.controller.history.FavoritesHistoryFragment;
import love.ouyuan.controller.history.HistoryFragment;
import love.ouyuan.controller.profile.MyProfileFragment;
import love.ouyuan.controller.profile.editProfile.EditProfileActivity;
import love.ouyuan.controller.profile.ranking.RankingActivity;
import love.ouyuan.controller.profile.recommendedUsers.RecommendedUsersActivity;
import love.ouyuan.controller.searcher.SearcherFragment;
import love.ouyuan.controller.settings.SettingsActivity;
import love.ouyuan.controller.settings.improvePlan.ImprovePlanActivity;
import love.ouyuan.controller.stories.StoriesFragment;
import love.ouyuan.service.ConnectionManager_Profile;

/** J11 the main screen's tabs, J12 my profile, J13 the profile video, J14 the matching toggle. */
public class MyProfileTest extends AppHarness {

    @Test
    public void eachTabOpensItsScreenAndTheProfileComesFirst() {
        MainActivity main = startMain(1);
        assertTrue(shown() instanceof MyProfileFragment);

        // Each tab goes through tab(), which clicks the real item view and settles, so the
        // fragment transaction is committed before shown() reads content_main.
        tab(R.id.navigation_discover);
        assertTrue(shown() instanceof DiscoverFragment);
        tab(R.id.navigation_searcher);
        assertTrue(shown() instanceof SearcherFragment);
        tab(R.id.navigation_stories);
        assertTrue(shown() instanceof StoriesFragment);
        tab(R.id.navigation_history);
        assertTrue(shown() instanceof HistoryFragment);
        tab(R.id.navigation_profile);
        assertTrue(shown() instanceof MyProfileFragment);
        // Going back to the profile must also move the navigation view's selection, not only swap
        // the fragment.
        assertEquals(R.id.navigation_profile, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void myProfileShowsWhatTheServerCountsAndItsShortcutsLeadOn() {
        Store s = server.store;
        // Emptying the four tables leaves only the pairs added below. The assertions read Pair(a,
        // b) as a acting on b: 2→1 and 3→1 give the "2" favourites, while 1→4 is member 1's own
        // favourite and is not counted.
        s.favourites.clear();
        s.blinks.clear();
        s.views.clear();
        s.conversations.clear();
        s.favourites.put(new Store.Pair(2, 1), Store.now());
        s.favourites.put(new Store.Pair(3, 1), Store.now());
        s.favourites.put(new Store.Pair(1, 4), Store.now());
        // Viewers 5, 6 and 7 each add one view of member 1, giving the "3" asserted for numViews.
        for (int viewer = 5; viewer <= 7; viewer++) s.views.put(new Store.Pair(viewer, 1), Store.now());
        // A two-level referral chain: member 1 referred 4, and 4 referred 5 and 6, hence "1
        // members" and "2 members" on the two points levels.
        s.member(4).referrer = 1;
        s.member(5).referrer = 4;
        s.member(6).referrer = 4;

        startMain(1);
        View root = current().findViewById(R.id.content_main);
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.containsAll(List.of("Lucia", "29 years - Madrid", "Travel- Cinema", "Deactivate",
                "1 members", "100 points", "2 members", "40 points")));
        assertEquals("2", text(R.id.numFavorites_textView));
        assertEquals("3", text(R.id.numViews_textView));
        // With no blinks and no conversations seeded, both badges are hidden rather than showing
        // zero.
        assertEquals(View.GONE, current().findViewById(R.id.numBlinks_textView).getVisibility());
        assertEquals(View.GONE, current().findViewById(R.id.numMessages_textView).getVisibility());
        // A member who is not paid gets the basic membership label, checked through the resource
        // the drawable was inflated from.
        assertEquals(R.drawable.label_publicprofile_basiclimitado,
                shadowOf(((ImageButton) current().findViewById(R.id.membership_button)).getDrawable()).getCreatedFromResId());

        // started() does not open the activity, so the main screen stays current and every
        // shortcut can be tried in turn.
        assertEquals(EditProfileActivity.class.getName(), started(R.id.profile_button).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), started(R.id.settings_button).getComponent().getClassName());
        assertEquals(CatalogActivity.class.getName(), started(R.id.catalog_button).getComponent().getClassName());
        assertEquals(RankingActivity.class.getName(), started(R.id.ranking_button).getComponent().getClassName());
        Intent level2 = started(R.id.pointsLevel2_button);
        assertEquals(RecommendedUsersActivity.class.getName(), level2.getComponent().getClassName());
        assertEquals(2, level2.getIntExtra("level", 0));
        Intent plan = started(R.id.membership_button);
        assertEquals(ImprovePlanActivity.class.getName(), plan.getComponent().getClassName());
        // The default passed is true, so this fails both when the extra is missing and when it is
        // true.
        assertFalse(plan.getBooleanExtra("vip", true));

        click(R.id.favorites_button);
        settle();
        assertTrue(shown() instanceof HistoryFragment);
        assertTrue(current().getFragmentManager().findFragmentById(R.id.content_history) instanceof FavoritesHistoryFragment);
    }

    @Test
    public void aVipRecordsAProfileVideoThatIsUploadedAndPlayed() throws Exception {
        vip();
        startMain(1);
        // The bytes are arbitrary; the app judges the clip by the duration record() registers, and
        // 4200 ms lies inside the accepted range.
        byte[] video = "a short clip".getBytes("UTF-8");
        record(video, 4200);
        // The upload runs asynchronously, so the test polls the store until a URL appears.
        waitUntil("the upload", () -> server.store.member(1).videoUrl != null);
        settle();

        Member me = server.store.member(1);
        // The store keeps uploads keyed by the URL's last path segment; equal bytes show that the
        // file the camera wrote is exactly what was sent.
        assertArrayEquals(video, server.store.media.get(me.videoUrl.substring(me.videoUrl.lastIndexOf('/') + 1)));
        assertEquals(R.drawable.icono_presentaci_n_de_v_deo,
                shadowOf(((ImageButton) current().findViewById(R.id.playVideo_button)).getDrawable()).getCreatedFromResId());

        current().findViewById(R.id.playVideo_button).performClick();
        // Once a video exists, the dialog's positive button plays it instead of offering to record
        // one, which record() also relies on.
        assertEquals("Play video", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playback is handed to an outside viewer through an ACTION_VIEW intent carrying the
        // stored URL and an mp4 type.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(me.videoUrl), play.getData());
        assertEquals("video/mp4", play.getType());
    }

    @Test
    public void theVideoMustLastFromOneToTenSeconds() throws Exception {
        vip();
        startMain(1);
        // 999 ms is just under one second and 11000 ms is above the limit; each must show the
        // error and leave videoUrl null.
        for (long millis : new long[]{999, 11000}) {
            record(new byte[]{1, 2, 3}, millis);
            settle();
            assertTrue(texts(dialog().getWindow().getDecorView()).contains("The video must be between 1 and 10 seconds long."));
            // Dismissing the error lets the next record() find the video dialog again.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertNull(server.store.member(1).videoUrl);
        }
        // 10999 ms is accepted, so the upper check passes everything below 11000 ms.
        record(new byte[]{1, 2, 3}, 10999);
        waitUntil("the upload", () -> server.store.member(1).videoUrl != null);
    }

    @Test
    public void aVideoThatCannotBeReadIsNotReportedAsUploaded() {
        vip();
        loggedInAs(1);
        // The callbacks add to this list while waitUntil reads it, and a copy-on-write list allows
        // that.
        List<Object> answers = new CopyOnWriteArrayList<>();
        // A folder is no file to read.
        ConnectionManager_Profile.getInstance().postProfileVideo(app.getCacheDir().getPath(), answers::add, answers::add);
        waitUntil("the answer", () -> !answers.isEmpty());
        // The first answer must reach the error callback; a success object here would mean an
        // unreadable path was reported as uploaded.
        assertTrue(answers.get(0) instanceof VolleyError);
        assertNull(server.store.member(1).videoUrl);
    }

    @Test
    public void matchingIsSwitchedOffAndOnByAVip() {
        vip();
        startMain(1);
        // Matching starts on, so the button offers to deactivate it.
        assertEquals("Deactivate", ((Button) current().findViewById(R.id.activateMatchService_button)).getText().toString());

        // Each click flips the flag on the server and turns the label to the opposite action.
        click(R.id.activateMatchService_button);
        settle();
        assertFalse(server.store.member(1).matching);
        assertEquals("Activate", ((Button) current().findViewById(R.id.activateMatchService_button)).getText().toString());

        click(R.id.activateMatchService_button);
        settle();
        assertTrue(server.store.member(1).matching);
    }

    @Test
    public void videoAndMatchingAreForVipsOnly() {
        // Without vip() member 1 is not paid, so both features must refuse.
        startMain(1);
        click(R.id.playVideo_button);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Only VIP members can use this."));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // step() lets the dismissal finish before the next click opens another dialog.
        step();

        click(R.id.activateMatchService_button);
        settle();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Only VIP members can use this."));
        // A refused toggle leaves both the server flag and the button label unchanged.
        assertTrue(server.store.member(1).matching);
        assertEquals("Deactivate", ((Button) current().findViewById(R.id.activateMatchService_button)).getText().toString());
    }

    /** Marks the device member paid (subscription 2), as only a test may. */
    private void vip() {
        server.store.member(1).subscription = 2;
        // The expiry lies later than Store.now(), so the subscription is current while the test
        // runs.
        server.store.member(1).subscriptionUntil = Store.now() + 86400;
    }

    /** The fragment the main screen shows. */
    private Fragment shown() {
        return current().getFragmentManager().findFragmentById(R.id.content_main);
    }

    /** Taps an item of the bottom navigation, as a user does. */
    private void tab(int itemId) {
        // The navigation view's first child is the menu view with one item view per entry. The
        // loop clicks the item whose id matches, as a real tap does; if none matches nothing is
        // clicked and the caller's assertion fails.
        ViewGroup menu = (ViewGroup) ((ViewGroup) current().findViewById(R.id.navigation)).getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((MenuView.ItemView) menu.getChildAt(i)).getItemData().getItemId() == itemId) menu.getChildAt(i).performClick();
        }
        settle();
    }

    /** Clicks a button and returns the activity it starts, without opening it. */
    private Intent started(int viewId) {
        current().findViewById(viewId).performClick();
        // Idling the main looper runs the work the click posted. getNextStartedActivity consumes
        // the intent, so each call sees only the activity started by its own click.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Taps the video button and records with the camera app: the camera writes the clip to the
     * file the app asked for and the clip lasts this long.
     */
    private void record(byte[] clip, long millis) throws Exception {
        // Granting the permissions skips the runtime request, and the installed camera activity
        // lets the capture intent resolve.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installApp(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), "com.android.camera", "com.android.camera.VideoCamera");

        current().findViewById(R.id.playVideo_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button reads "Record a video" only while no video exists; otherwise the
        // neutral button has to be pressed first to reach the recording choice.
        if (!"Record a video".equals(dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())) {
            dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // change the video
            shadowOf(Looper.getMainLooper()).idle();
        }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the capture request instead of starting it, so the test can read the
        // output URI the app chose.
        ShadowActivity.IntentForResult request = shadowOf(current()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(clip);
        }
        // The metadata shadow looks up data by source, and every file descriptor is mapped to one
        // fixed key. Whatever descriptor the app opens on the clip then resolves to the duration
        // registered next.
        DataSource.setFileDescriptorTransform((fd, offset) -> "recorded clip");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("recorded clip"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        // RESULT_OK with the output URI as data is what a camera returns; idling afterwards runs
        // the app's duration check and starts the upload.
        shadowOf(current()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(output));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
