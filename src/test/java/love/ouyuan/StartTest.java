/*
 * Drives the app from its launcher through the harness's embedded server and checks where the
 * splash routes: a fresh install reaches the wizard and then the login screen, a stored login
 * reaches the main screen, and a failed init shows the server's message with a retry. Each test
 * ends by waiting on the activity it expects.
 */
package love.ouyuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import backend.Reply;
import backend.Server;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.home.HomeActivity;
import love.ouyuan.controller.home.wizard.WizardActivity;
import love.ouyuan.service.AppConfig;

/** J1 the start and the splash's routing, J2 the wizard. */
public class StartTest extends AppHarness {

    @Test
    public void freshInstallGoesThroughTheWizardToHome() {
        launch();
        waitUntil("the wizard", () -> current() instanceof WizardActivity);
        // The launch alone has opened one session on the server, and its KPI record arrives
        // afterwards, so it is awaited rather than asserted at once.
        assertEquals(1, server.store.sessions);
        waitUntil("the session's KPI", () -> server.store.kpis.size() == 1);
        assertArrayEquals(new int[]{1, 1, 1}, server.store.kpis.get(0));

        ViewPager pager = current().findViewById(R.id.pager);
        // The finish button is used only from the wizard's last page, reached here by jumping the
        // pager to adapter count minus one.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        step();
        current().findViewById(R.id.finishButton).performClick();
        waitUntil("the login screen", () -> current() instanceof HomeActivity);
    }

    @Test
    public void registeredMemberGoesToMain() {
        loggedInAs(1);
        launch();
        waitUntil("the main screen", () -> current() instanceof MainActivity);
        assertEquals("Lucia", AppConfig.getInstance().getUser().getName());
    }

    @Test
    public void failedInitOffersRetry() {
        // The one-slot array lets the lambda reach the handler that route hands back.
        Server.Handler[] init = new Server.Handler[1];
        // On its first call the replacement puts init[0] back and then fails, so only the first
        // init request gets the 503 and the retry reaches init[0].
        init[0] = server.route("GET", "ws_get_init", req -> {
            server.route("GET", "ws_get_init", init[0]);
            throw new Reply.Failure(503, "Down for maintenance");
        });
        try {
            launch();
            waitUntil("the error dialog", () -> dialog() != null);
            assertTrue(texts(dialog().getWindow().getDecorView()).contains("Down for maintenance"));

            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil("the wizard", () -> current() instanceof WizardActivity);
            assertNotNull(app.getSharedPreferences(app.getPackageName(), 0).getString("authToken", null));
        } finally {
            // Runs even when an assertion fails, so the failing handler does not outlive this
            // test.
            server.route("GET", "ws_get_init", init[0]);
        }
    }
}
