package love.ouyuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Reply;
import backend.Req;
import backend.Server;
import backend.Store;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import love.ouyuan.controller.MainActivity;

/**
 * Base of the app's tests: one backend server (stubs/server) for the whole run, which BuildConfig
 * points at, a fresh app and server state for each test, and a small driver that opens the
 * activities the app starts, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static final Server server = startServer();

    private static Server startServer() {
        try {
            Server s = new Server(0);
            System.setProperty("ouyuan.endpoint", s.endpoint());
            System.setProperty("ouyuan.wsendpoint", s.wsEndpoint());
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's singletons, each kept in a static field `instance`. */
    private static final String[] SINGLETONS = {"service.AppConfig", "service.ConnectionManager", "service.ConnectionManager_Catalog",
            "service.ConnectionManager_Chat", "service.ConnectionManager_Discover", "service.ConnectionManager_History",
            "service.ConnectionManager_Login", "service.ConnectionManager_Profile", "service.ConnectionManager_Searcher",
            "service.ConnectionManager_Settings", "service.ConnectionManager_Stories", "service.LocationService"};

    private static Field instance(String name) throws Exception {
        Field field = Class.forName("love.ouyuan." + name).getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    protected Application app;
    protected final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Before
    public void freshApp() throws Exception {
        server.reset();
        // The app's singletons outlive a test; each test starts from an unused app.
        for (String name : SINGLETONS) instance(name).set(null, null);
        app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager keeps the application it was first made with (an earlier test's).
        ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        // Android creates the manifest's content providers when the process starts; Picasso's
        // gives Picasso.get() its context.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "love.ouyuan.com.squareup.picasso");
    }

    /** Lets the requests of this test end before the next one starts with a fresh server. */
    @After
    public void quietServer() throws Exception {
        for (Runnable r : putBack) r.run();
        closeAll();
        for (String name : SINGLETONS) {
            Object manager = instance(name).get(null);
            if (manager instanceof love.ouyuan.service.ConnectionManager) {
                ((love.ouyuan.service.ConnectionManager) manager).mQueue.stop();
            }
        }
        long end = System.currentTimeMillis() + 5000;
        while (!server.quietFor(200) && System.currentTimeMillis() < end) sleep(20);
    }

    /** A call's answer made around the server's own handler of its route. */
    protected interface Around {
        Reply handle(Req req, Server.Handler own) throws Exception;
    }

    private final List<Runnable> putBack = new ArrayList<>();

    /** Answers the calls of this route through `around` until the test ends. */
    protected void around(String method, String path, Around around) {
        Server.Handler own = server.route(method, path, null);
        server.route(method, path, req -> around.handle(req, own));
        putBack.add(() -> server.route(method, path, own));
    }

    /**
     * Holds the first call of this route in the server, which answers nothing else meanwhile, until
     * the latch returned is counted down; waits for that call to come first.
     */
    protected CountDownLatch hold(String method, String path, Runnable send) {
        CountDownLatch came = new CountDownLatch(1), go = new CountDownLatch(1);
        putBack.add(go::countDown);
        around(method, path, (req, own) -> {
            came.countDown();
            go.await(10, TimeUnit.SECONDS);
            return own.handle(req);
        });
        send.run();
        waitUntil("the held call", () -> came.getCount() == 0);
        return go;
    }

    /**
     * Base URL of another web server, whose pictures are answered only once `go` is counted down.
     * Picasso hands a batch of loaded pictures over only after 200 ms of the app's clock.
     */
    protected String slowPictures(CountDownLatch go) throws IOException {
        MockWebServer web = new MockWebServer();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                go.await(10, TimeUnit.SECONDS);
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(Store.png(8, 8, 0xE57373)));
            }
        });
        web.start();
        putBack.add(() -> {
            go.countDown();
            try {
                web.shutdown();
            } catch (IOException e) {
                // already down
            }
        });
        return web.url("/").toString();
    }

    /** Logs this device in as a member, the way a finished login leaves it. */
    protected void loggedInAs(int memberId) {
        String token = server.store.newToken();
        server.store.tokens.put(token, memberId);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("authToken", token).putBoolean("userRegistered", true).commit();
    }

    /** Logs in as this member and goes from the launcher to the main screen. */
    protected MainActivity startMain(int memberId) {
        loggedInAs(memberId);
        launch();
        waitUntil("the main screen", () -> current() instanceof MainActivity);
        settle();
        return (MainActivity) current();
    }

    /** Clicks a view of the activity in front. */
    protected void click(int viewId) {
        current().findViewById(viewId).performClick();
        step();
    }

    /** The text of a view of the activity in front. */
    protected String text(int viewId) {
        return ((TextView) current().findViewById(viewId)).getText().toString();
    }

    /** Lets this much time pass on the main looper (animations, delayed posts). */
    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Starts the launcher activity of the manifest. */
    protected Activity launch() {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                // A new task replaces every activity of the old one.
                closeAll();
            }
            ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (previous != null) previous.pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
            if (previous != null) previous.stop();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finishes and destroys every open activity, the one in front first. */
    private void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
            if (i == stack.size() - 1) stack.get(i).pause();
            stack.get(i).stop().destroy();
        }
        stack.clear();
    }

    /** The activity in front. */
    protected Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper, opening the activities the app starts and dropping finished ones, until
     * the condition holds (fails after 15 s).
     */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            sleep(20);
        }
    }

    /** Runs the main looper until the app and the server have been quiet for a while. */
    protected void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            boolean moved = step();
            quiet = !moved && server.quietFor(300) ? quiet + 1 : 0;
            sleep(30);
        }
    }

    /** One turn: idle the main looper, open a started activity, drop finished ones. */
    protected boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean moved = false;
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
            moved = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                stack.remove(i);
                boolean wasTop = i == stack.size();
                if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    deliverResult(controller.get(), stack.get(stack.size() - 1).get());
                    stack.get(stack.size() - 1).restart().resume();
                }
                moved = true;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return moved;
    }

    /**
     * Hands the result of a finished activity to the one below it, when that one started it for a
     * result (request code 0 or more), as Android does.
     */
    private static void deliverResult(Activity finished, Activity caller) {
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        Map<?, ?> requests = ReflectionHelpers.getField(instrumentation, "intentRequestCodeMap");
        Object request = requests.get(new Intent.FilterComparison(finished.getIntent()));
        if (request == null || (int) ReflectionHelpers.getField(request, "requestCode") < 0) return;
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Another app on the phone, of this package, answers the intent with this activity. */
    protected void installApp(Intent intent, String packageName, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The dialog on screen, or null. */
    protected AlertDialog dialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Every text shown under this view, in order. */
    protected static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        collect(view, list);
        return list;
    }

    private static void collect(View view, List<String> list) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), list);
        }
    }
}
