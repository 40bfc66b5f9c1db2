/*
 * Drives the settings screens end to end under Robolectric, signed in as member 1 against the
 * in-process server store that AppHarness holds. Each test opens settings from the main screen and
 * acts on views through the harness helpers. It then checks both sides: the screen (current
 * activity, the fragment in content_settings, alerts, toasts, started intents) and the records
 * left in server.store. The helpers share the harness state: current() is the top activity,
 * dialog() is the alert on screen, and prefs() is the file holding the auth token, font and rating
 * flags. Clicks that reach the server are followed by settle(), step() or waitUntil() before
 * anything is asserted.
 */
package love.ouyuan.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import backend.Member;
import backend.Store;
import love.ouyuan.AppHarness;
import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.home.HomeActivity;
import love.ouyuan.controller.home.wizard.WizardActivity;
import love.ouyuan.controller.settings.ChangePasswordFragment;
import love.ouyuan.controller.settings.HelpTextActivity;
import love.ouyuan.controller.settings.SettingsActivity;
import love.ouyuan.controller.settings.SettingsFragment;
import love.ouyuan.controller.settings.blackList.reportUser.ReportUserActivity;
import love.ouyuan.controller.settings.changeFont.ChangeFontFragment;
import love.ouyuan.controller.settings.helpDropDown.HelpDropDownActivity;

/**
 * J37 settings and password, J38 notifications, J39 my QR, J40 black list and report, J41
 * incognito and font, J42 delete account, J43 help, J44 share and rate, J10 logout from settings.
 */
public class SettingsTest extends AppHarness {

    /** From the start as member 1: the profile tab's settings button. */
    private void openSettings() {
        // Starts signed in as member 1. The wait is needed because the settings activity opens
        // asynchronously. settle() lets its loading finish, so callers can read its views at once.
        startMain(1);
        click(R.id.settings_button);
        waitUntil("the settings", () -> current() instanceof SettingsActivity);
        settle();
    }

    /**
     * The page now shown in the content_settings container. Tests compare its type to tell which
     * settings page is up, for example ChangePasswordFragment after changePassword_button, or
     * SettingsFragment after a successful send.
     */
    private Fragment shown() {
        return current().getFragmentManager().findFragmentById(R.id.content_settings);
    }

    /**
     * Makes member 1 a paying member whose subscription ends 86400 seconds (one day) after
     * Store.now(). Tests call it before openSettings, so the screen sees the paid state when it
     * loads.
     */
    private static void paid() {
        server.store.member(1).subscription = 2;
        server.store.member(1).subscriptionUntil = Store.now() + 86400;
    }

    /**
     * The preferences file named after the package. It is the one the tests read and seed for
     * authToken, WizardFinished, ratedApp and the font keys.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private void type(int id, String text) {
        ((TextView) current().findViewById(id)).setText(text);
    }

    /** The texts of the alert on screen, joined; its button is then pressed. */
    private String alertMessage() {
        // The texts are collected before the button is pressed, because the click dismisses the
        // dialog. step() then runs the work the button posts, and the "|" join lets callers test
        // with contains().
        assertNotNull("an alert", dialog());
        List<String> texts = texts(dialog().getWindow().getDecorView());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step();
        return String.join("|", texts);
    }

    /** Clicks a view and hands back the intent it starts (which step() would drop unopened). */
    private Intent started(View view) {
        view.performClick();
        // Idling the main looper runs the work the click posted. The started intent is then read
        // straight from the application's shadow.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsShowTheAccountAndTheNewPasswordLogsInNext() {
        openSettings();
        assertEquals("demo@ouyuan.example", ((TextView) current().findViewById(R.id.email_textView)).getText().toString());
        assertEquals("1.1.96 (57)", ((TextView) current().findViewById(R.id.version_textView)).getText().toString());

        // Full round trip: the server must store the new password, the page must fall back to
        // SettingsFragment, and that password must then log in.
        click(R.id.changePassword_button);
        assertTrue(shown() instanceof ChangePasswordFragment);
        type(R.id.actualPassword_editText, "demo1234");
        type(R.id.newPassword_editText, "lucia2024");
        type(R.id.confirmPassword_editText, "lucia2024");
        click(R.id.send_button);
        settle();
        assertEquals("lucia2024", server.store.member(1).password);
        assertTrue(shown() instanceof SettingsFragment);

        // This device has been through the wizard, so a logout leads to the login screen.
        prefs().edit().putBoolean("WizardFinished", true).commit();
        // The positive button of the logout confirmation ends the session. The login screen then
        // appears because WizardFinished was just set.
        click(R.id.logout_button);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the login screen", () -> current() instanceof HomeActivity);
        // Logging in with the new password proves the server kept the change, not only the screen.
        type(R.id.username_editText, "demo");
        type(R.id.password_editText, "lucia2024");
        click(R.id.login_button);
        waitUntil("the main screen", () -> current() instanceof MainActivity);
    }

    @Test
    public void passwordNeedsFourCharactersAMatchingConfirmationAndTheRightCurrentOne() {
        openSettings();
        click(R.id.changePassword_button);
        // The new password is three characters long and the confirmation is still empty, so this
        // send is rejected locally with string_text_21.
        type(R.id.actualPassword_editText, "abc");
        type(R.id.newPassword_editText, "abc");
        click(R.id.send_button);
        assertTrue(alertMessage().contains(app.getString(R.string.string_text_21)));

        // The new field still holds "abc", so this send fails again with the same message,
        // whatever the current field holds.
        type(R.id.actualPassword_editText, "ab c");
        click(R.id.send_button);
        assertTrue(alertMessage().contains(app.getString(R.string.string_text_21)));

        type(R.id.newPassword_editText, "secret");
        // The two values differ only by case, so the confirmation match is case-sensitive and
        // gives string_text_101.
        type(R.id.confirmPassword_editText, "Secret");
        click(R.id.send_button);
        assertTrue(alertMessage().contains(app.getString(R.string.string_text_101)));

        // All local checks now pass, but the current field still holds "ab c", so only the server
        // can refuse. settle() lets its answer arrive before the alert is read. The stored
        // password stays demo1234 and the page stays open.
        type(R.id.confirmPassword_editText, "secret");
        click(R.id.send_button);
        settle();
        assertTrue(alertMessage().contains("The current password is not correct."));
        assertEquals("demo1234", server.store.member(1).password);
        assertTrue(shown() instanceof ChangePasswordFragment);
    }

    @Test
    public void notificationChoicesLoadAndAreSavedOnLeaving() {
        // Seeded before opening, so the page's load must reflect the server's value. push_promo is
        // not seeded, so its selected state also comes from the store.
        server.store.member(1).notices.put("email_visits", false);
        openSettings();
        click(R.id.notifications_button);
        settle();
        assertFalse(current().findViewById(R.id.emailVisit_button).isSelected());
        assertTrue(current().findViewById(R.id.pushPromo_button).isSelected());

        // Each click toggles one choice. Nothing is saved until the page is left with back, as the
        // checks after onBackPressed show.
        click(R.id.pushPromo_button);
        click(R.id.emailVisit_button);
        current().onBackPressed();
        settle();
        assertTrue(shown() instanceof SettingsFragment);
        Map<String, Boolean> saved = server.store.member(1).notices;
        assertFalse(saved.get("push_promo"));
        assertTrue(saved.get("email_visits"));
        // push_messages was never touched and is still true, so saving keeps the entries that did
        // not change.
        assertTrue(saved.get("push_messages"));
    }

    @Test
    public void myQrShowsTheMembersCodeAndSharesItsAddress() throws Exception {
        // Answer key 1 is what the QR page shows as the presentation phrase.
        Member.Answered phrase = new Member.Answered();
        phrase.value = "I love long walks";
        server.store.member(1).answers.put(1, phrase);
        openSettings();
        click(R.id.myQRCode_button);
        ImageView qr = current().findViewById(R.id.qr_imageButton);
        // Polls, idling 250 ms per pass, because the QR bitmap reaches the ImageView only after
        // asynchronous work.
        waitUntil("the QR image", () -> {
            idleFor(250);
            return qr.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals("Lucia", ((TextView) current().findViewById(R.id.name_textView)).getText().toString());
        assertEquals("I love long walks", ((TextView) current().findViewById(R.id.presentationPhrase_textView)).getText().toString());

        // ZXing decodes the pixels so the test checks the code's content, not only that an image
        // exists. RGBLuminanceSource reads the ARGB ints row by row, HybridBinarizer turns them to
        // black and white, and QRCodeReader reads the text.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // The text names the member, so member 1 gives ouyuan:member:1.
        assertEquals("ouyuan:member:1", new QRCodeReader().decode(image).getText());

        // Tapping the image starts a chooser. Its EXTRA_INTENT is the share intent, whose text is
        // media/qr1.png under the store's base for member 1.
        Intent chooser = started(qr);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.store.base + "media/qr1.png", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void blackListLoadsItsLastPageAndUnblocks() {
        // Blocks members 2 to 13, which is 12 entries, at times now-98 through now-87, so member
        // 13 has the newest block.
        for (int id = 2; id <= 13; id++) server.store.blocks.put(new Store.Pair(1, id), Store.now() - 100 + id);
        openSettings();
        click(R.id.blackList_button);
        settle();
        ListView list = current().findViewById(R.id.items_ListView);
        // The first page holds 10 rows. Selecting row 9, the last loaded one, makes the list fetch
        // the rest, bringing the count to 12.
        assertEquals(10, list.getAdapter().getCount());
        list.setSelection(9);
        settle();
        assertEquals(12, list.getAdapter().getCount());

        // Back at the top, the first row is member 13, the newest block, as the pair checked after
        // unblocking shows.
        list.setSelection(0);
        settle();
        View first = list.getChildAt(0);
        assertTrue(texts(first).contains("Elena"));
        first.findViewById(R.id.unblock_button).performClick();
        settle();
        // Unblocking removes the pair (1, 13) on the server and drops the row from the adapter,
        // from 12 to 11.
        assertFalse(server.store.blocks.containsKey(new Store.Pair(1, 13)));
        assertEquals(11, list.getAdapter().getCount());
    }

    /** The report screen of Pablo (4), whom member 1 blocked, opened from the black list. */
    private void openReport() {
        // With a single block, the report button is on row 0 of the list.
        server.store.blocks.put(new Store.Pair(1, 4), Store.now());
        openSettings();
        click(R.id.blackList_button);
        settle();
        ListView list = current().findViewById(R.id.items_ListView);
        list.getChildAt(0).findViewById(R.id.report_button).performClick();
        waitUntil("the report screen", () -> current() instanceof ReportUserActivity);
    }

    /** Sends the report with this reason and checks that the server has it with its picture. */
    private void sendReport(String reason) {
        type(R.id.reason_editText, reason);
        click(R.id.report_button);
        // Reading index 0 is valid because a report exists once the wait ends. Each test starts
        // from a fresh store, so it is this report.
        waitUntil("the report sent", () -> !server.store.reports.isEmpty());
        Store.Report report = server.store.reports.get(0);
        assertEquals(4, report.to);
        assertEquals(reason, report.reason);
        // The stored file is keyed by the last path segment of report.picture; for "a/b/x.jpg" the
        // key is "x.jpg".
        assertNotNull(server.store.media.get(report.picture.substring(report.picture.lastIndexOf('/') + 1)));
        waitUntil("back on the black list", () -> current() instanceof SettingsActivity);
    }

    @Test
    public void reportFromTheBlackListSendsThePhotoAndReason() throws Exception {
        openReport();
        assertEquals("Pablo", ((TextView) current().findViewById(R.id.name_textView)).getText().toString());
        takePhoto();
        sendReport("Fake photos");
    }

    @Test
    public void aPhotoPickedWhileTheReportScreenWasRecreatedIsSent() throws Exception {
        openReport();
        // The screen is re-created while the gallery is open; the gallery then answers.
        stack.get(stack.size() - 1).recreate();
        settle();
        File file = new File(app.getCacheDir(), "picked.png");
        // A real 64x48 PNG is written so the file Uri handed back points to readable data.
        Files.write(file.toPath(), Store.png(64, 48, 0x808080));
        ((ReportUserActivity) current()).onActivityResult(1069, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // step() runs the handling of the result before the report is sent.
        step();
        sendReport("Fake photos");
    }

    /** The camera app of the device takes a picture for the report screen's photo button. */
    private void takePhoto() throws Exception {
        // Granting both permissions up front means no permission request comes between the click
        // and the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        // Registers an activity with an IMAGE_CAPTURE filter, so the app finds a camera to resolve
        // its capture intent.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);

        Activity report = current();
        // The photo button shows a choice dialog; its positive button leads to the capture intent
        // that the loop below looks for.
        click(R.id.report_imageButton);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult capture = shadowOf(report).getNextStartedActivityForResult();
        // Other intents started for result may come first; they are skipped until the capture one
        // is reached.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.intent.getAction())) {
            capture = shadowOf(report).getNextStartedActivityForResult();
        }
        // The app supplies the output Uri. The test writes a gray JPEG there, as a camera would,
        // and then returns RESULT_OK with an empty intent, since the photo is in the file.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(report).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        step();
    }

    @Test
    public void incognitoAndFontShowTheVipAlertToOthers() {
        // Without a paid subscription, both buttons show the string_text_274 alert. Incognito
        // stays off and the main settings page stays shown.
        openSettings();
        click(R.id.incognite_button);
        assertTrue(alertMessage().contains(app.getString(R.string.string_text_274)));
        click(R.id.changeFont_button);
        assertTrue(alertMessage().contains(app.getString(R.string.string_text_274)));
        settle();
        assertFalse(server.store.member(1).incognito);
        assertTrue(shown() instanceof SettingsFragment);
    }

    @Test
    public void vipMemberTurnsIncognitoOnAndPicksAFont() {
        paid();
        openSettings();
        click(R.id.incognite_button);
        settle();
        assertTrue(server.store.member(1).incognito);
        // The button's selected state mirrors the incognito flag now stored on the server.
        assertTrue(current().findViewById(R.id.incognite_button).isSelected());

        click(R.id.changeFont_button);
        assertTrue(shown() instanceof ChangeFontFragment);
        ListView fonts = current().findViewById(R.id.fonts_listView);
        settle();
        // Row 1 is checked before any choice is made.
        assertEquals(1, fonts.getCheckedItemPosition());
        // Choosing row 3 writes the same font file under both the regular key and the bold title
        // key.
        fonts.performItemClick(fonts.getChildAt(3), 3, 3);
        assertEquals("YuppySC-Regular.otf", prefs().getString("fontNameRegular", null));
        assertEquals("YuppySC-Regular.otf", prefs().getString("titleFontNameBold", null));
    }

    @Test
    public void deleteAccountNeedsAReasonThenRemovesTheMember() {
        // Read before opening, so the check after deletion can show this exact token was dropped
        // on the server.
        String token = prefs().getString("authToken", null);
        openSettings();
        click(R.id.deleteAccount_button);
        settle();
        ListView reasons = current().findViewById(R.id.reasons_listView);
        assertEquals(5, reasons.getAdapter().getCount());
        // With no reason chosen, the delete button only shows the choose-a-reason alert.
        click(R.id.delete_button);
        assertTrue(alertMessage().contains(app.getString(R.string.delete_account_choose_reason)));

        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        click(R.id.delete_button);
        // Confirming deletes the member, their token and the conversations, and leads to the
        // wizard. The store then also holds a kpi row with 8 at index 1 and 3 at index 2.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the wizard", () -> current() instanceof WizardActivity);
        assertFalse(server.store.members.containsKey(1));
        assertFalse(server.store.tokens.containsKey(token));
        assertTrue(server.store.conversations.isEmpty());
        assertTrue(server.store.kpis.stream().anyMatch(k -> k[1] == 8 && k[2] == 3));
    }

    @Test
    public void helpOpensTheTextsTheFaqsTheTipsAndTheWebsite() {
        openSettings();
        click(R.id.legal_terms_button);
        waitUntil("the legal terms", () -> current() instanceof HelpTextActivity);
        assertTrue(texts(current().getWindow().getDecorView()).containsAll(List.of(
                app.getString(R.string.string_text_77), app.getString(R.string.string_text_119))));
        current().onBackPressed();
        step();

        click(R.id.faqs_button);
        waitUntil("the FAQ", () -> current() instanceof HelpDropDownActivity);
        settle();
        ExpandableListView faqs = current().findViewById(R.id.items_listView);
        // Four groups, with answers hidden until a group is expanded. After clicking the group at
        // position 1, its answer is at index 2 of the list texts.
        assertEquals(4, faqs.getExpandableListAdapter().getGroupCount());
        List<String> before = texts(faqs);
        assertTrue(before.contains("What is a blink?"));
        assertFalse(before.contains("A blink tells a member you noticed them, without writing a message."));
        faqs.performItemClick(faqs.getChildAt(1), 1, faqs.getItemIdAtPosition(1));
        settle();
        assertEquals(2, texts(faqs).indexOf("A blink tells a member you noticed them, without writing a message."));
        current().onBackPressed();
        step();

        click(R.id.tips_button);
        waitUntil("the tips", () -> current() instanceof HelpDropDownActivity);
        settle();
        assertTrue(texts(current().getWindow().getDecorView()).containsAll(List.of(
                app.getString(R.string.string_text_79), "Meet in a public place")));
        current().onBackPressed();
        step();

        // The website button starts an ACTION_VIEW intent; started() catches it before step()
        // could drop it.
        Intent web = started(current().findViewById(R.id.visitWeb_button));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.app-home.example/", web.getDataString());
    }

    @Test
    public void shareByWeChatWhatsAppAndFacebook() {
        // Only the WeChat share target is registered, for text/plain ACTION_SEND. WhatsApp has no
        // handler, so its button starts nothing and shows the string_text_84 toast instead.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception; wrapping it in AssertionError makes a bad
            // type fail the test.
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wechat, filter);
        openSettings();

        Intent toWeChat = started(current().findViewById(R.id.wechatShare_button));
        assertEquals("com.tencent.mm", toWeChat.getPackage());
        assertTrue(toWeChat.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.string_text_83)));

        assertNull(started(current().findViewById(R.id.whatsappShare_button)));
        assertEquals(app.getString(R.string.string_text_84), ShadowToast.getTextOfLatestToast());

        Intent toFacebook = started(current().findViewById(R.id.facebookShare_button));
        // The Facebook share opens a sharer URL in the browser. After settle(), each of the three
        // shares has logged a kpi row with 10 at index 1 and 1, 2 or 3 at index 2.
        assertTrue(toFacebook.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
        settle();
        assertTrue(server.store.kpis.stream().anyMatch(k -> k[1] == 10 && k[2] == 1));
        assertTrue(server.store.kpis.stream().anyMatch(k -> k[1] == 10 && k[2] == 2));
        assertTrue(server.store.kpis.stream().anyMatch(k -> k[1] == 10 && k[2] == 3));
    }

    /** Rates with this many stars from the rate dialog. */
    private void rate(int stars) {
        click(R.id.rate_button);
        // The rate dialog is the latest dialog shown. Its own rate_button is a different view from
        // the settings button with the same id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(stars);
        dialog.findViewById(R.id.rate_button).performClick();
        settle();
        // The dialog must close on both success and failure.
        assertFalse(dialog.isShowing());
    }

    private void reopenSettings() {
        // Back to the profile, then settings again, so the rate button's visibility is rebuilt
        // from stored state rather than kept from before.
        current().onBackPressed();
        waitUntil("the profile", () -> current() instanceof MainActivity);
        click(R.id.settings_button);
        waitUntil("the settings", () -> current() instanceof SettingsActivity);
        settle();
    }

    @Test
    public void rateButtonStaysHiddenOnceRated() {
        openSettings();
        rate(4);
        assertEquals(4, server.store.member(1).rating);
        assertEquals(View.GONE, current().findViewById(R.id.rate_button).getVisibility());
        reopenSettings();
        assertEquals(View.GONE, current().findViewById(R.id.rate_button).getVisibility());
    }

    @Test
    public void aRatingWithNoStarsFailsAndTheButtonComesBack() {
        openSettings();
        // Zero stars makes the server refuse. The button is hidden at once but comes back after
        // reopening, so the hidden state is not kept on failure.
        rate(0);
        assertTrue(alertMessage().contains("Please choose from 1 to 5 stars."));
        assertEquals(View.GONE, current().findViewById(R.id.rate_button).getVisibility());
        reopenSettings();
        assertEquals(View.VISIBLE, current().findViewById(R.id.rate_button).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndForgetsTheFontAndRating() {
        // Seeded before logout, to show that logout removes these keys and not only the token.
        prefs().edit().putBoolean("ratedApp", true).putString("fontNameRegular", "YuppySC-Regular.otf").commit();
        openSettings();
        String token = prefs().getString("authToken", null);
        click(R.id.logout_button);
        // The confirmation must show string_text_44 before the positive button ends the session.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.string_text_44)));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the wizard", () -> current() instanceof WizardActivity);
        // A different token, or none, plus an unknown token on the server, shows the session
        // really ended.
        assertNotEquals(token, prefs().getString("authToken", null));
        assertFalse(prefs().contains("ratedApp"));
        assertFalse(prefs().contains("fontNameRegular"));
        assertNull(server.store.memberOf(token));
    }
}
