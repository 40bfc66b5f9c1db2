/*
 * Walks the login screen, password recovery, the QR referral step, the registration steps, the
 * photo step and logout against the harness's in-memory server, asserting on its store as well as
 * on the screens. The private helpers build on each other: home() is a fresh install up to the
 * login screen, toScan() goes on to the QR step with a granted back camera, toRegister() skips the
 * QR step, and toAccountStep() takes the cupid road to the account step. Most checks read
 * server.store keyed by the session token the app keeps in its shared preferences, and
 * requestCode() and join() finish the account step from there.
 */
package love.ouyuan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Account;
import backend.Member;
import backend.Reply;
import love.ouyuan.AppHarness;
import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.base.camera.CameraPhotosAdapter;
import love.ouyuan.controller.home.HomeActivity;
import love.ouyuan.controller.home.register.RegisterActivity;
import love.ouyuan.controller.home.register.RegisterFinishActivity;
import love.ouyuan.controller.home.register.RegisterFiveFrament;
import love.ouyuan.controller.home.register.RegisterFourFrament;
import love.ouyuan.controller.home.register.RegisterOneFrament;
import love.ouyuan.controller.home.register.RegisterSecondFrament;
import love.ouyuan.controller.home.register.RegisterSevenFrament;
import love.ouyuan.controller.home.register.RegisterSixFrament;
import love.ouyuan.controller.home.register.RegisterThirdFrament;
import love.ouyuan.controller.home.register.registerCamera.RegisterCameraActivity;
import love.ouyuan.controller.home.scanQR.ScanQRActivity;
import love.ouyuan.controller.home.wizard.WizardActivity;
import love.ouyuan.controller.settings.SettingsActivity;
import love.ouyuan.customViews.ouyuanModalPicker.OuyuanModalPickerActivity;
import love.ouyuan.service.AppConfig;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * J3 log in, J4 Facebook and WeChat, J5 password recovery, J6 the QR referral and "how did you
 * know us", J7 the registration steps, J8 the account step, J9 photos and finish, J10 logout.
 */
public class AccountTest extends AppHarness {

    /**
     * The app's own preferences file, named after the package, where it keeps the session token
     * and its flags.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), 0);
    }

    private String token() {
        // Null until the app has stored a session; the store's tokens and pending maps are keyed
        // by this value.
        return prefs().getString("authToken", null);
    }

    private void type(int id, String text) {
        ((EditText) current().findViewById(id)).setText(text);
    }

    private List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    private void closeDialog() {
        // A positive button both dismisses error dialogs and submits input dialogs such as the
        // recovery email, so callers use this for either; step() lets the click's effects run.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step();
    }

    /** The email field of the recovery dialog. */
    private EditText emailField() {
        // Depth-first search of the dialog's views, so this is the first EditText in it.
        return find(dialog().getWindow().getDecorView(), EditText.class);
    }

    private Member member(String username) {
        // Null when no member has this username, which the refusal tests assert.
        for (Member m : server.store.members.values()) if (username.equals(m.username)) return m;
        return null;
    }

    /** A fresh install: the launcher, the wizard to its last page, then the login screen. */
    private void home() {
        launch();
        waitUntil("the wizard", () -> current() instanceof WizardActivity);
        ViewPager pager = current().findViewById(R.id.pager);
        // The finish button is used only from the wizard's last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        step();
        click(R.id.finishButton);
        waitUntil("the login screen", () -> current() instanceof HomeActivity);
        settle();
    }

    private void logIn(String username, String password) {
        type(R.id.username_editText, username);
        type(R.id.password_editText, password);
        click(R.id.login_button);
    }

    /** From a fresh install to the QR step, on a phone with a back camera the app may use. */
    private void toScan() {
        // Robolectric reports no cameras until one is added; this one is at index 0, faces back
        // and is mounted at 90 degrees, which showQr's rotation relies on.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // Granted up front so the QR step opens its scanner rather than asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home();
        click(R.id.register_button);
        waitUntil("the QR step", () -> current() instanceof ScanQRActivity);
        settle();
        // Robolectric's SurfaceView gets no surface; on a phone the surface's arrival starts the preview.
        find(current().findViewById(R.id.zxingScannerView), CameraPreview.class).showCameraPreview();
    }

    /**
     * Holds a QR code of this text before the scanner's camera: the camera hands its next preview
     * frame (NV21, the sensor turned a quarter as the camera info says) with the code inside the
     * viewfinder to the scanner.
     */
    private void showQr(String text) throws Exception {
        ZXingScannerView scanner = current().findViewById(R.id.zxingScannerView);
        // Reads the scanner's private camera through its wrapper field so the frame can be pushed
        // through the shadow camera.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mCameraWrapper"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // The preview is landscape while the screen is portrait, so width and height are passed
        // swapped to get the viewfinder in upright coordinates.
        Rect finder = scanner.getFramingRectInPreview(h, w);
        // Ten pixels less than the smaller side of the viewfinder leaves a five-pixel white margin
        // on every side of the code.
        int side = Math.min(finder.width(), finder.height()) - 10;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame holds a full-size luma plane of w*h bytes followed by interleaved chroma
        // at quarter size, w*h/2 bytes; filling with 255 makes a white luma background.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Upright (ux, uy) is sensor (uy, h - 1 - ux).
                int ux = finder.left + 5 + x, uy = finder.top + 5 + y;
                // Only luma bytes are written, 0 for each dark module; the index is sensor row (h
                // - 1 - ux) times w plus sensor column uy. For a 640x480 preview, upright (0, 0)
                // lands at 479 * 640.
                if (code.get(x, y)) frame[uy + (h - 1 - ux) * w] = 0;
            }
        }
        // Delivers the frame as the camera's next preview callback; step() lets the scanner's
        // decoding and its result run.
        shadowOf(camera).invokePreviewCallback(frame);
        step();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order: the view itself is checked before its children, and the first match in
        // depth-first order wins.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private Fragment registerStep() {
        // The registration activity shows its current step as the fragment tagged
        // "content_register", so the step reached is read from that tag.
        return current().getFragmentManager().findFragmentByTag("content_register");
    }

    private void next(Class<? extends Fragment> expected) {
        click(R.id.next_button);
        // Waits on the fragment class, not the activity, since every step lives inside the same
        // RegisterActivity.
        waitUntil(expected.getSimpleName(), () -> expected.isInstance(registerStep()));
        settle();
    }

    /** The QR step skipped with Next, then the first registration step. */
    private void toRegister() {
        toScan();
        // Next on the QR step moves on without any scanned code.
        click(R.id.next_button);
        waitUntil("registration", () -> current() instanceof RegisterActivity);
        settle();
    }

    /** The cupid road goes from the first step straight to the account step. */
    private void toAccountStep() {
        toRegister();
        click(R.id.cupide_button);
        waitUntil("the account step", () -> registerStep() instanceof RegisterSevenFrament);
        settle();
    }

    /** Opens a question's picker with this button, chooses these rows and saves. */
    private void pick(int buttonId, int... rows) {
        click(buttonId);
        waitUntil("the picker", () -> current() instanceof OuyuanModalPickerActivity);
        ListView list = current().findViewById(R.id.listView);
        // Position and id are both the row; several rows are clicked for questions that take more
        // than one answer.
        for (int row : rows) list.performItemClick(null, row, row);
        click(R.id.save_button);
        waitUntil("back from the picker", () -> !(current() instanceof OuyuanModalPickerActivity));
    }

    private void stars(int id, int stars) {
        ((RatingBar) current().findViewById(id)).setRating(stars);
    }

    /** Presses a button and holds it this long (RepeatListener). */
    private void hold(int id, long millis) {
        View button = current().findViewById(id);
        // Down at time 0 and up at the given millis, with the looper idled in between, so the
        // button's repeat timer fires as a real hold would.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idleFor(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Fills the account step, has the SMS code sent and types back the one the server made. */
    private void requestCode(String username) {
        type(R.id.username_editText, username);
        type(R.id.password_editText, "secret1");
        type(R.id.phone_editText, "600111222");
        click(R.id.requestCode_button);
        // The code field is shown only once the code request has been answered.
        waitUntil("the code field", () -> current().findViewById(R.id.verifyCode_layout).getVisibility() == View.VISIBLE);
    }

    private void join(String username) {
        requestCode(username);
        // Types back the code the server stored for this session's pending registration, so the
        // verification passes.
        type(R.id.verifyCode_editText, server.store.pending.get(token()).code);
        click(R.id.next_button);
        // A successful join leads on to the photo step.
        waitUntil("the photo step", () -> current() instanceof RegisterCameraActivity);
        settle();
    }

    @Test
    public void logInWithUsernameAndPassword() {
        home();
        logIn("demo", "wrong");
        waitUntil("the error", () -> dialog() != null);
        assertTrue(dialogTexts().contains("Wrong username or password."));
        // The failed attempt must leave the login screen usable for a second attempt with the
        // right password.
        closeDialog();

        logIn("demo", "demo1234");
        waitUntil("the main screen", () -> current() instanceof MainActivity);
        // The session token now maps to member 1, the member named Lucia in the store.
        assertEquals(1, (int) server.store.tokens.get(token()));
        assertTrue(prefs().getBoolean("userRegistered", false));
        assertEquals("Lucia", AppConfig.getInstance().getUser().getName());
    }

    @Test
    public void logInWithFacebook() {
        home();
        click(R.id.facebook_button);
        waitUntil("the main screen", () -> current() instanceof MainActivity);
        assertEquals(1, (int) server.store.tokens.get(token()));
    }

    @Test
    public void logInWithWeChatOnlyForTheLinkedAccount() {
        home();
        // The property makes the WeChat login present an openid no member is linked to; it is
        // cleared in finally so the second attempt and later tests see the default one.
        System.setProperty("ouyuan.wechat.openid", "wx-someone-else");
        try {
            click(R.id.wechat_button);
            waitUntil("the error", () -> dialog() != null);
            assertTrue(dialogTexts().contains("No account is linked to this WeChat account."));
            closeDialog();
        } finally {
            System.clearProperty("ouyuan.wechat.openid");
        }
        // A refused login leaves the session bound to no member, stored as 0.
        assertEquals(0, (int) server.store.tokens.get(token()));

        click(R.id.wechat_button);
        waitUntil("the main screen", () -> current() instanceof MainActivity);
        assertEquals(1, (int) server.store.tokens.get(token()));
    }

    @Test
    public void recoverAPasswordByEmail() {
        home();
        click(R.id.forgotPassword_button);
        emailField().setText("nobody@ouyuan.example");
        // The positive button submits the email typed into the recovery dialog.
        closeDialog();
        waitUntil("the error", () -> dialog() != null);
        assertTrue(dialogTexts().contains("There is no account with this email."));
        closeDialog();

        click(R.id.forgotPassword_button);
        emailField().setText("demo@ouyuan.example");
        closeDialog();
        waitUntil("the mail", () -> !server.store.mails.isEmpty());
        settle();
        // Gives the confirmation that follows the sent mail time to appear before its text is
        // read.
        idleFor(600);
        assertTrue(texts(current().getWindow().getDecorView()).contains("We have sent you an email"));

        // Each mail is stored as the address, a colon and the body, and its last word is used as
        // the new password below.
        String mail = server.store.mails.get(0);
        assertTrue(mail.startsWith("demo@ouyuan.example: "));
        logIn("demo", mail.substring(mail.lastIndexOf(' ') + 1));
        waitUntil("the main screen", () -> current() instanceof MainActivity);
    }

    @Test
    public void referralCodeScannedAndHowYouKnowUs() throws Exception {
        toScan();
        click(R.id.reasonsQuestion_button);
        waitUntil("the reasons", () -> dialog() != null);
        ListView reasons = dialog().getListView();
        assertEquals("A friend told me", reasons.getItemAtPosition(0));
        // Row 1 is the second reason; the server stores it as howYouKnow 2, so the stored value
        // counts from 1.
        reasons.performItemClick(null, 1, 1);
        // The answer is checked on the pending registration that the session now has on the
        // server.
        waitUntil("the answer", () -> server.store.pending.containsKey(token()) && server.store.pending.get(token()).member.howYouKnow == 2);
        // Once answered, the question's button is hidden and a preference flag records it.
        assertEquals(View.INVISIBLE, current().findViewById(R.id.reasonsQuestion_button).getVisibility());
        assertTrue(prefs().getBoolean("ReasonsQuestionAnswered", false));

        showQr("https://example.com/not-a-member");
        waitUntil("the refusal", () -> dialog() != null);
        assertTrue(dialogTexts().contains("This is not the code of an Ouyuan member."));
        closeDialog();
        // A foreign code leaves the user on the scanner.
        assertTrue(current() instanceof ScanQRActivity);

        // The code held before the camera while its answer is on the way is sent once.
        AtomicInteger sent = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        // Wraps the real handler: each request is counted, then held until the latch opens or 10
        // seconds pass, and then handed to the original.
        around("POST", "ws_mgm_adduser", (req, own) -> {
            sent.incrementAndGet();
            answer.await(10, TimeUnit.SECONDS);
            return own.handle(req);
        });
        showQr(Account.QR_PREFIX + 2);
        waitUntil("the code sent", () -> sent.get() == 1);
        // The same code shown again while the first request is still held.
        showQr(Account.QR_PREFIX + 2);
        // Leaves time for a duplicate request to reach the server before the first answer is
        // released.
        sleep(300);
        answer.countDown();
        waitUntil("registration", () -> current() instanceof RegisterActivity);
        assertEquals(1, sent.get());
        // The prefix followed by 2 names member 2 as the referrer.
        assertEquals(2, server.store.pending.get(token()).member.referrer);
    }

    @Test
    public void aRefusedCameraIsNotAskedForAgain() {
        home();
        click(R.id.register_button);
        waitUntil("the QR step", () -> current() instanceof ScanQRActivity);
        // The first visit asks for the camera permission; the request is kept to compare by
        // identity later.
        Object asked = shadowOf(current()).getLastRequestedPermission();
        assertNotNull(asked);
        // The system's dialog pauses the screen; it resumes once the user refused.
        stack.get(stack.size() - 1).pause();
        // Answers the request as refused, between the pause and the resume a system dialog would
        // cause.
        current().onRequestPermissionsResult(7001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        stack.get(stack.size() - 1).resume();
        step();
        // The same request object means none was made on resume after the refusal.
        assertSame(asked, shadowOf(current()).getLastRequestedPermission());
        assertEquals(View.VISIBLE, current().findViewById(R.id.permissionDenied_layout).getVisibility());
    }

    @Test
    public void registrationStepsSendTheFormAndTheMemberKeepsIt() {
        toRegister();
        next(RegisterOneFrament.class);
        // Step two needs the registration form, which arrives from the server in the background.
        waitUntil("the form", () -> ((RegisterActivity) current()).getRegisterForm() != null);
        next(RegisterSecondFrament.class);
        click(R.id.amWomen_button);
        click(R.id.searchMen_button);
        ((SeekBar) current().findViewById(R.id.ask_seekBar)).setProgress(12);
        assertEquals("30", text(R.id.askValue_textView));
        pick(R.id.ask4_button, 0);
        assertEquals("Single", text(R.id.ask4_editText));

        next(RegisterThirdFrament.class);
        pick(R.id.ask1_button, 2);
        ((SeekBar) current().findViewById(R.id.ask_seekBar)).setProgress(25);
        pick(R.id.ask3_button, 0);
        pick(R.id.ask4_button, 0);

        next(RegisterFourFrament.class);
        pick(R.id.ask1_button, 0);
        pick(R.id.ask2_button, 1);
        pick(R.id.ask3_button, 0);

        next(RegisterFiveFrament.class);
        // The age range starts at the age +-10; held, "+" repeats after 400 ms and then every 100 ms.
        assertEquals("20", text(R.id.ask1MinText_textView));
        // A 650 ms hold adds one on the press and one each at 400, 500 and 600 ms, so the maximum
        // goes from 40 (the age plus 10) to 44.
        hold(R.id.ask1MaxMore_Button, 650);
        assertEquals("44", text(R.id.ask1MaxText_textView));
        stars(R.id.ask1_ratingBar, 4);
        pick(R.id.ask3_button, 0, 1);

        next(RegisterSixFrament.class);
        pick(R.id.ask1_button, 2);
        pick(R.id.ask2_button, 0);
        pick(R.id.ask3_button, 0);
        stars(R.id.ask3_ratingBar, 5);
        next(RegisterSevenFrament.class);

        // The form is sent with each Next, so by the account step the pending member holds every
        // answer given.
        Member pending = server.store.pending.get(token()).member;
        assertEquals(1, pending.gender);
        assertEquals(0, pending.lookingFor);
        assertEquals(30, pending.age);
        assertEquals(165, pending.height);
        // Answers are keyed by question id; "done" holds the chosen values, here the age range's
        // two ends.
        assertEquals(Arrays.asList(20, 44), pending.answers.get(30).done);
        assertEquals(4, pending.answers.get(31).stars);
        // Rows 0 and 1 of the multi-choice question come back as 3401 and 3402.
        assertEquals(Arrays.asList(3401, 3402), pending.answers.get(34).done);
        assertEquals(5, pending.answers.get(41).stars);

        join("marta");
        Member marta = member("marta");
        assertEquals(30, marta.age);
        assertEquals(Arrays.asList(1303), marta.answers.get(13).done);
        // A freshly joined member is still flagged as needing to finish registration, until the
        // photo step clears it.
        assertTrue(marta.needRegister);
    }

    @Test
    public void accountStepChecksTheEmailAndJoins() {
        toAccountStep();
        EditText email = current().findViewById(R.id.email_editText);
        email.requestFocus();
        email.setText("demo@ouyuan.example");
        // Moving the focus away from the email field is what sends it to be checked.
        current().findViewById(R.id.username_editText).requestFocus();
        waitUntil("the refusal", () -> dialog() != null);
        assertTrue(dialogTexts().contains("This email is already in use."));
        closeDialog();
        // A taken email is cleared from the field after the refusal.
        assertEquals("", email.getText().toString());

        email.setText("marta@ouyuan.example");
        join("marta");
        Member marta = member("marta");
        assertEquals("marta@ouyuan.example", marta.email);
        assertEquals("600111222", marta.phone);
        // Joining binds the current session to the new member.
        assertEquals(marta.id, (int) server.store.tokens.get(token()));
        assertTrue(AppConfig.getInstance().getUser().isNeed_register());
    }

    @Test
    public void photosAndPresentationPhraseFinishInMain() {
        toAccountStep();
        join("marta");
        // The photo step opens with a dialog that must be dismissed before the slots can be used.
        assertNotNull(dialog());
        closeDialog();

        RecyclerView photos = current().findViewById(R.id.photo_recyclerView);
        CameraPhotosAdapter slots = (CameraPhotosAdapter) photos.getAdapter();
        click(R.id.takePicture_imageButton);
        waitUntil("the picture", () -> slots.getItem(0).getImage() != null);
        photos.getChildAt(0).performClick();
        // Tapping a filled slot asks to remove its photo, and the positive button confirms.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step();
        assertNull(slots.getItem(0).getImage());

        click(R.id.takePicture_imageButton);
        waitUntil("the picture", () -> slots.getItem(0).getImage() != null);
        click(R.id.next_button);
        waitUntil("the finish", () -> current() instanceof RegisterFinishActivity);
        Member marta = member("marta");
        assertEquals(1, marta.photos.size());
        // The only photo uploaded becomes the cover, and the upload clears needRegister.
        assertTrue(marta.photos.get(0).cover);
        assertFalse(marta.needRegister);

        // The presentation phrase, then (cupid road) the first general question: the age.
        waitUntil("the phrase", () -> current() instanceof OuyuanModalPickerActivity);
        type(R.id.textFree_editText, "I love long walks.");
        click(R.id.save_button);
        // The same picker activity shows each question, so its title tells which question is open.
        waitUntil("the age", () -> current() instanceof OuyuanModalPickerActivity && text(R.id.title_toolbar).equals("How old are you?"));
        ((SeekBar) current().findViewById(R.id.ask_seekBar)).setProgress(12);
        click(R.id.save_button);
        waitUntil("the finish", () -> current() instanceof RegisterFinishActivity);
        settle();
        // The presentation phrase is stored as the answer to question 1.
        assertEquals("I love long walks.", marta.answers.get(1).value);
        assertEquals(30, marta.age);

        click(R.id.next_button);
        waitUntil("the main screen", () -> current() instanceof MainActivity);
        assertEquals(marta.id, AppConfig.getInstance().getUser().getIdentifier());
    }

    @Test
    public void nextBeforeTheFormArrivesIsRefused() {
        toRegister();
        // The register form request is held on the returned latch while step one opens, so step
        // two is reached with no form yet.
        CountDownLatch form = hold("GET", "ws_get_register_form", () -> next(RegisterOneFrament.class));
        next(RegisterSecondFrament.class);
        click(R.id.next_button);
        // Without the form, Next on step two is refused like an incomplete step.
        assertTrue(dialogTexts().contains("Please fill in all the fields."));
        assertTrue(registerStep() instanceof RegisterSecondFrament);
        // Lets the held request finish so it does not outlive the test.
        form.countDown();
    }

    @Test
    public void aStepRefusesNextUntilAnswered() {
        toRegister();
        next(RegisterOneFrament.class);
        waitUntil("the form", () -> ((RegisterActivity) current()).getRegisterForm() != null);
        next(RegisterSecondFrament.class);
        click(R.id.next_button);
        assertTrue(dialogTexts().contains("Please fill in all the fields."));
        closeDialog();

        click(R.id.amMen_button);
        click(R.id.searchWomen_button);
        click(R.id.next_button);
        // Both gender buttons alone are still not enough: the fourth question must be answered
        // too.
        assertTrue(dialogTexts().contains("Please fill in all the fields."));
        closeDialog();
        assertTrue(registerStep() instanceof RegisterSecondFrament);

        pick(R.id.ask4_button, 1);
        next(RegisterThirdFrament.class);
    }

    @Test
    public void aTakenUsernameIsAnsweredWithFreeOnes() {
        toAccountStep();
        EditText username = current().findViewById(R.id.username_editText);
        username.requestFocus();
        username.setText("carlos");
        current().findViewById(R.id.password_editText).requestFocus();
        waitUntil("the suggestions", () -> dialog() != null);
        ListView names = dialog().getListView();
        // A taken name is answered with the next free numbered variants, listed in order.
        assertEquals(Arrays.asList("carlos1", "carlos2", "carlos3"),
                Arrays.asList(names.getItemAtPosition(0), names.getItemAtPosition(1), names.getItemAtPosition(2)));
        names.performItemClick(null, 1, 1);
        step();
        // Choosing a suggestion writes it into the username field.
        assertEquals("carlos2", username.getText().toString());
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        toAccountStep();
        requestCode("marta");
        String code = server.store.pending.get(token()).code;
        // Types any code other than the real one: "1111" when the real one is "0000", "0000"
        // otherwise.
        type(R.id.verifyCode_editText, code.equals("0000") ? "1111" : "0000");
        click(R.id.next_button);
        waitUntil("the refusal", () -> dialog() != null);
        assertTrue(dialogTexts().contains("The code is not right."));
        assertNull(member("marta"));
        assertTrue(registerStep() instanceof RegisterSevenFrament);
        closeDialog();

        // A code verified for one phone does not stand for another one typed after a failed join.
        around("POST", "ws_post_join", (req, own) -> {
            throw new Reply.Failure(503, "Down for maintenance");
        });
        type(R.id.verifyCode_editText, code);
        click(R.id.next_button);
        waitUntil("the failed join", () -> dialog() != null && dialogTexts().contains("Down for maintenance"));
        closeDialog();
        // The code was verified for the first phone; after the failed join, a different number
        // must be refused even with the same code.
        type(R.id.phone_editText, "600333444");
        click(R.id.next_button);
        waitUntil("the refusal", () -> dialog() != null);
        assertTrue(dialogTexts().contains("The code is not right."));
        assertNull(member("marta"));
    }

    @Test
    public void anyUnauthorizedAnswerLogsOut() {
        // Marks the wizard as done so the test can start at the main screen with member 1 logged
        // in.
        prefs().edit().putBoolean("WizardFinished", true).commit();
        startMain(1);
        String session = token();
        // The server ends the session (say, the account logged in elsewhere).
        server.store.tokens.put(session, 0);
        click(R.id.navigation_profile);
        waitUntil("the login screen", () -> current() instanceof HomeActivity);
        // Logging out leaves the app with a new token, no registered flag and no current user.
        assertNotEquals(session, token());
        assertFalse(prefs().getBoolean("userRegistered", false));
        assertNull(AppConfig.getInstance().getUser());
    }
}
