/*
 * Tests the profile editing screens: the photo grid of the edit screen, the strip of the camera
 * screen reached from it, and the answer blocks edited through EditDetailActivity and the modal
 * picker. Each test seeds member 1 in server.store, opens the edit screen with openEditProfile,
 * and reads the results back both from the store and from the views shown afterwards. Photo tests
 * call openEditProfile before openCamera, since the camera opens from the edit screen's add
 * button. Answer tests open a block, call pick once per question, then save to return to the edit
 * screen. photo() reads items from whichever adapter the list uses, so one helper serves both
 * screens.
 */
package love.ouyuan.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Member;
import backend.Reply;
import backend.Store;

import love.ouyuan.AppHarness;
import love.ouyuan.R;
import love.ouyuan.controller.base.camera.CameraPhotosAdapter;
import love.ouyuan.controller.profile.editProfile.EditProfileActivity;
import love.ouyuan.controller.profile.editProfile.EditProfilePhotosAdapter;
import love.ouyuan.controller.profile.editProfile.editDetail.EditDetailActivity;
import love.ouyuan.controller.profile.editProfile.editProfileCamara.EditProfileCamaraActivity;
import love.ouyuan.customViews.ouyuanModalPicker.OuyuanModalPickerActivity;
import love.ouyuan.model.PhotoItem;

/** J15 the photos of EditProfileActivity, J16 the answers, edited with the modal picker. */
public class EditProfileTest extends AppHarness {

    @Test
    public void aVipDeletesAddsAndChoosesTheMainPhoto() throws Exception {
        vip();
        Member me = server.store.member(1);
        addPhoto(me);
        openEditProfile();
        // Member 1 already has one photo, and addPhoto adds a second.
        assertEquals("2 photos", text(R.id.photoCount_textView));
        RecyclerView grid = current().findViewById(R.id.photo_recyclerView);
        // The grid keeps eight slots with two photos and, as the check after the deletion shows,
        // with one.
        assertEquals(8, grid.getAdapter().getItemCount());

        int second = me.photos.get(1).id;
        // The delete button sits inside slot 1's view; the confirmation dialog's positive button
        // carries out the deletion.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deletePhoto_imageButton).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, me.photos.size());
        // The photo left is the first one, not the deleted second.
        assertTrue(me.photos.get(0).id != second);
        assertEquals("1 photos", text(R.id.photoCount_textView));
        assertEquals(8, grid.getAdapter().getItemCount());

        openCamera();
        // The picked picture comes through the gallery app and must show in the strip's first slot
        // before next is pressed.
        pickFromGallery(Store.png(64, 48, 0x112233));
        RecyclerView strip = current().findViewById(R.id.photo_recyclerView);
        waitUntil("the picture in the strip", () -> photo(strip, 0).getImage() != null);
        click(R.id.next_button);
        waitUntil("the edit screen", () -> current() instanceof EditProfileActivity);
        settle();
        // Pressing next uploads the picture, appended after the remaining photo.
        assertEquals(2, me.photos.size());
        assertEquals("2 photos", text(R.id.photoCount_textView));
        Member.Photo added = me.photos.get(1);

        openCamera();
        RecyclerView photos = current().findViewById(R.id.photo_recyclerView);
        // On the camera screen the new photo sits in slot 1 with the same id as in the store.
        assertEquals(added.id, photo(photos, 1).getIdentifier());
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // make it the main photo
        settle();
        // The chosen photo moves to the front of the store's list and becomes the cover.
        assertEquals(added.id, me.photos.get(0).id);
        assertEquals(added.url, me.cover());
        click(R.id.next_button);
        waitUntil("the edit screen", () -> current() instanceof EditProfileActivity);
        settle();
        // Back on the edit screen the first slot shows the new main photo's URL.
        assertEquals(added.url, photo(current().findViewById(R.id.photo_recyclerView), 0).getUrl());
    }

    @Test
    public void aPhotoDeletedOnTheCameraScreenLeavesItsStrip() {
        vip();
        Member me = server.store.member(1);
        addPhoto(me);
        openEditProfile();
        openCamera();
        RecyclerView strip = current().findViewById(R.id.photo_recyclerView);
        // On the camera screen a tapped slot's dialog deletes with its positive button.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, me.photos.size());
        assertEquals(me.photos.get(0).id, photo(strip, 0).getIdentifier());
        // The emptied slot stays in the strip with identifier 0, so the strip keeps eight slots.
        assertEquals(0, photo(strip, 1).getIdentifier());
        assertEquals(8, strip.getAdapter().getItemCount());
    }

    @Test
    public void aFullAlbumShowsOnTheCameraScreen() {
        vip();
        Member me = server.store.member(1);
        // The seeded photo plus seven more fill all eight slots, shown in store order.
        for (int i = 1; i < 8; i++) addPhoto(me);
        openEditProfile();
        openCamera();
        RecyclerView strip = current().findViewById(R.id.photo_recyclerView);
        assertEquals(8, strip.getAdapter().getItemCount());
        for (int i = 0; i < 8; i++) assertEquals(me.photos.get(i).id, photo(strip, i).getIdentifier());
    }

    @Test
    public void theEditButtonsWaitForTheProfile() {
        // Every request for the full profile fails with 503, so the edit screen never gets the
        // profile.
        around("GET", "get_full_profile", (req, own) -> {
            throw new Reply.Failure(503, "Down for maintenance");
        });
        startMain(1);
        click(R.id.profile_button);
        waitUntil("the refusal", () -> current() instanceof EditProfileActivity && dialog() != null);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no profile loaded, neither the edit button nor add photos leaves the screen.
        click(R.id.dataGeneralEdit_button);
        click(R.id.addPhotos_button);
        settle();
        assertTrue(current() instanceof EditProfileActivity);
    }

    @Test
    public void withoutSubscription2PhotosAreAddedOnlyWhileThereAreNone() {
        Member me = server.store.member(1);
        assertEquals(1, me.photos.size());
        openEditProfile();
        // With one photo and no subscription, add photos answers with the VIP alert instead of
        // opening the camera.
        click(R.id.addPhotos_button);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("You need a VIP subscription for this."));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(current() instanceof EditProfileActivity);

        RecyclerView grid = current().findViewById(R.id.photo_recyclerView);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deletePhoto_imageButton).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After the only photo is deleted, openCamera's wait proves the camera now opens without a
        // subscription.
        assertTrue(me.photos.isEmpty());
        openCamera();
    }

    @Test
    public void answersOfEachKindAreSavedAndShownAgain() {
        Member me = server.store.member(1);
        // Clearing the answers makes the picks below the only ones in the block.
        me.answers.clear();
        openEditProfile();

        click(R.id.howIsThePersonIAmLookingForEdit_button);
        waitUntil("the block", () -> current() instanceof EditDetailActivity);
        pick("Age between", () -> {
            // The bounds are saved as question 30's done list, lower bound first.
            press(R.id.minMore_button);
            press(R.id.minMore_button);
            press(R.id.maxLess_button);
        });
        pick("How much does age matter?", () -> ((RatingBar) current().findViewById(R.id.ratingBar)).setRating(4));
        pick("Marital status I accept", () -> {
            // Tapping two marital choices stores both option numbers under question 34.
            tap(current().findViewById(R.id.listView), "Single");
            tap(current().findViewById(R.id.listView), "Divorced");
        });
        save();
        assertEquals(List.of(20, 79), me.answers.get(30).done);
        assertEquals(4, me.answers.get(31).stars);
        assertEquals(List.of(3401, 3402), me.answers.get(34).done);
        List<String> shown = texts(current().findViewById(R.id.howIsThePersonIAmLookingFor_listView));
        assertTrue(shown.toString(), shown.containsAll(List.of("Age between", "20 - 79", "Single, Divorced")));
        assertEquals("25%", text(R.id.howIsThePersonIAmLookingForProgress_textView));

        click(R.id.presentationPhraseEdit_button);
        waitUntil("the block", () -> current() instanceof EditDetailActivity);
        pick("Describe yourself in one sentence", () ->
                ((EditText) current().findViewById(R.id.textFree_editText)).setText("I like long walks"));
        save();
        assertEquals("I like long walks", me.answers.get(1).value);
        assertTrue(texts(current().findViewById(R.id.presentationPhrase_listView)).contains("I like long walks"));
        assertEquals("100%", text(R.id.presentationPhraseProgress_textView));

        click(R.id.dataGeneralEdit_button);
        waitUntil("the block", () -> current() instanceof EditDetailActivity);
        // The age question uses the slider, and its saved value appears in the general data list.
        pick("How old are you?", () -> ((SeekBar) current().findViewById(R.id.ask_seekBar)).setProgress(12));
        save();
        assertEquals(30, me.age);
        assertTrue(texts(current().findViewById(R.id.dataGeneral_listView)).contains("30"));
    }

    @Test
    public void starsAndSliderAnswersSavedUntouchedKeepWhatTheyShow() {
        // Question 51 already holds five stars before the picker opens.
        Member.Answered romantic = new Member.Answered();
        romantic.stars = 5;
        server.store.member(1).answers.put(51, romantic);
        openEditProfile();
        click(R.id.questionsAndDreamsEdit_button);
        waitUntil("the block", () -> current() instanceof EditDetailActivity);
        // The picker is saved without touching the stars, which must keep the stored 5 rather than
        // falling back to a default.
        pick("How romantic are you?", () -> { });
        save();
        assertEquals(5, server.store.member(1).answers.get(51).stars);

        click(R.id.dataGeneralEdit_button);
        waitUntil("the block", () -> current() instanceof EditDetailActivity);
        // The height slider, untouched, shows 140 and saves that value.
        pick("How tall are you? (cm)", () -> assertEquals("140", text(R.id.askValue_textView)));
        save();
        assertEquals(140, server.store.member(1).height);
    }

    @Test
    public void theSliderEndsAtItsQuestionsMaximum() {
        openEditProfile();
        click(R.id.dataGeneralEdit_button);
        waitUntil("the block", () -> current() instanceof EditDetailActivity);
        pick("How tall are you? (cm)", () -> {
            SeekBar bar = current().findViewById(R.id.ask_seekBar);
            // At its maximum the slider must show and save 210, the question's top value.
            bar.setProgress(bar.getMax());
            assertEquals("210", text(R.id.askValue_textView));
        });
        save();
        assertEquals(210, server.store.member(1).height);
    }

    @Test
    public void thePickerKeepsToTheNumberOfChoicesAllowed() {
        Member me = server.store.member(1);
        me.answers.clear();
        openEditProfile();
        click(R.id.thisILikeEdit_button);
        waitUntil("the block", () -> current() instanceof EditDetailActivity);
        pick("Hobbies", () -> {
            ListView choices = current().findViewById(R.id.listView);
            for (String hobby : new String[]{"Travel", "Cinema", "Sport", "Cooking"}) tap(choices, hobby);
            assertEquals(List.of("Travel", "Cinema", "Cooking"), checked(choices));
            tap(choices, "Cinema");
            assertEquals(List.of("Travel", "Cooking"), checked(choices));
        });
        save();
        // The saved option numbers are those of the two rows still checked, Travel and Cooking.
        assertEquals(List.of(2001, 2004), me.answers.get(20).done);
    }

    private void vip() {
        // Subscription 2 with an end after now, set before the screens open.
        server.store.member(1).subscription = 2;
        server.store.member(1).subscriptionUntil = Store.now() + 86400;
    }

    private void addPhoto(Member m) {
        Member.Photo photo = new Member.Photo();
        photo.id = server.store.nextId();
        // Each photo is a 96 by 128 PNG stored under a name built from its fresh id, and the URL
        // the store returns becomes the photo's url.
        photo.url = server.store.putMedia("p" + photo.id + ".png", Store.png(96, 128, 0x336699));
        m.photos.add(photo);
    }

    private void openEditProfile() {
        startMain(1);
        click(R.id.profile_button);
        waitUntil("the edit screen", () -> current() instanceof EditProfileActivity);
        settle();
    }

    /** Taps "add photos" with the camera permissions held; the camera screen opens. */
    private void openCamera() {
        // Granting both permissions up front keeps a permission request from standing in the way
        // of the camera screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.addPhotos_button);
        waitUntil("the camera", () -> current() instanceof EditProfileCamaraActivity);
        settle();
    }

    /** The gallery app hands back this picture. */
    private void pickFromGallery(byte[] picture) throws Exception {
        // Registers an activity for ACTION_PICK of images so the gallery button's intent resolves.
        installApp(new Intent(Intent.ACTION_PICK).setType("image/*"), "com.example.gallery", "com.example.gallery.Pick");
        click(R.id.gallery_imageButton);
        // The request the gallery button started is captured and answered directly with a file
        // Uri, as a gallery app would.
        ShadowActivity.IntentForResult request = shadowOf(current()).getNextStartedActivityForResult();
        File file = new File(app.getCacheDir(), "picked.png");
        // The picture is written to the cache directory first, so the returned Uri points at real
        // bytes.
        Files.write(file.toPath(), picture);
        shadowOf(current()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        step();
    }

    private static PhotoItem photo(RecyclerView list, int position) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // The camera screen's list uses CameraPhotosAdapter and the edit screen's
        // EditProfilePhotosAdapter; any other adapter fails the cast.
        return adapter instanceof CameraPhotosAdapter ? ((CameraPhotosAdapter) adapter).getItem(position)
                : ((EditProfilePhotosAdapter) adapter).getItem(position);
    }

    /** Opens a question of the block in the picker, answers it and saves. */
    private void pick(String question, Runnable answer) {
        // The question is tapped in the block's list; the answer runs inside the picker, whose
        // save returns to the block.
        tap(current().findViewById(R.id.listView), question);
        waitUntil("the picker", () -> current() instanceof OuyuanModalPickerActivity);
        answer.run();
        click(R.id.save_button);
        waitUntil("the block", () -> current() instanceof EditDetailActivity);
    }

    /** Saves the block and waits for the edit screen to show it. */
    private void save() {
        click(R.id.save_button);
        waitUntil("the edit screen", () -> current() instanceof EditProfileActivity);
        settle();
    }

    /** Taps the row of the list that shows this text. */
    private void tap(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter with no recycled view, so rows off screen can
            // match too; the first row whose texts contain the label is clicked with its position
            // as id.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(label)) {
                list.performItemClick(row, i, i);
                step();
                return;
            }
        }
        // A missing label fails the test here rather than in a wait for a screen that never opens.
        throw new AssertionError("No row " + label);
    }

    /** The labels of the picker's rows that show the check mark. */
    private static List<String> checked(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Reads the check mark from freshly built rows, so it reflects the adapter's current
            // selection.
            if (row.findViewById(R.id.row_answer_selected).getVisibility() == View.VISIBLE) {
                labels.add(((TextView) row.findViewById(R.id.row_answer_title)).getText().toString());
            }
        }
        return labels;
    }

    /** Presses and releases a button of the picker (they react to touch). */
    private void press(int id) {
        View button = current().findViewById(id);
        // Each press is a down then an up at point (0, 0) and time 0; two calls raise the age
        // question's lower bound twice.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
