/*
 * Exercises the plan purchase screens against the test server. A plan is chosen in a list, a pay
 * button makes the server begin a checkout, read back from server.store.checkouts, and the
 * checkout page is loaded into a WebView fragment. pay() then acts as the browser: it posts the
 * page's form and hands the redirect address to the fragment's WebViewClient, whose reaction
 * decides the next fragment in the screen's container. The subscription-expired flag of the
 * AppConfig singleton is state kept between screens, and several tests check it after the store's
 * subscription fields change.
 */
package love.ouyuan.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Plans;
import backend.Store;
import love.ouyuan.AppHarness;
import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.settings.SettingsActivity;
import love.ouyuan.controller.settings.SettingsFragment;
import love.ouyuan.controller.settings.improvePlan.CheckoutFinishFragment;
import love.ouyuan.controller.settings.improvePlan.CheckoutWebViewFragment;
import love.ouyuan.controller.settings.improvePlan.ImprovePlanActivity;
import love.ouyuan.controller.settings.improvePlan.ImprovePlanFragment;
import love.ouyuan.service.AppConfig;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** J45 improve plan (basic and VIP, saved cards, card or Alipay, the one-day promotion), checkout, expired subscription. */
public class PlansTest extends AppHarness {

    /**
     * An address handed straight to onPageStarted, with no request behind it, to make the checkout
     * fragment treat the payment as done.
     */
    private static final String SUCCESS = "https://payments.example/api/v1/payment/success";

    /** From the start as member 1 (no subscription): the profile tab's membership button opens the basic plans. */
    private void openBasicPlans() {
        startMain(1);
        click(R.id.membership_button);
        waitUntil("the plans", () -> current() instanceof ImprovePlanActivity);
        settle();
    }

    /**
     * The fragment currently placed in the given container view, or null if there is none.
     */
    private Fragment shown(int container) {
        return current().getFragmentManager().findFragmentById(container);
    }

    private void choosePlan(int position) {
        ListView list = current().findViewById(R.id.items_ListView);
        // Passes the on-screen row, so the list must already be laid out; getChildAt counts
        // visible rows, which equals the position while the list is unscrolled. step() lets the
        // total and the selection mark update.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        step();
    }

    private WebView checkoutPage(int container) {
        // Settles first, since the checkout fragment replaces the plans only after the server
        // answers.
        settle();
        assertTrue(shown(container) instanceof CheckoutWebViewFragment);
        return current().findViewById(R.id.webView);
    }

    /** The checkout the server began last. */
    private Plans.Checkout lastCheckout() {
        // Keeps whichever checkout the values iteration yields last, or null when the store holds
        // none.
        Plans.Checkout last = null;
        for (Plans.Checkout c : server.store.checkouts.values()) last = c;
        return last;
    }

    /**
     * Plays the browser on the page the web view was given: submits its form and hands the address
     * the answer leads to to the fragment's WebViewClient. Returns the answer's text.
     */
    private String pay(WebView web) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        // Redirects are not followed, so the form's answer keeps its Location header for the
        // WebViewClient.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        // A card checkout arrives as HTML given to loadData, while an Alipay one is a URL that is
        // fetched here.
        String html = shadow.getLastLoadData() != null ? shadow.getLastLoadData().data
                : browser.newCall(new Request.Builder().url(shadow.getLastLoadedUrl()).build()).execute().body().string();
        // Takes the first action attribute in the page as the form's target.
        Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, form.find());
        // The form is posted with an empty body and no media type.
        Response answer = browser.newCall(new Request.Builder().url(form.group(1)).post(RequestBody.create(null, new byte[0])).build()).execute();
        // The Location header is null when the answer does not redirect, and is passed on as it
        // is.
        shadow.getWebViewClient().onPageStarted(web, answer.header("Location"), null);
        step();
        // The body is read only after the client has reacted, and holds the answer's text, such as
        // UNPAID.
        return answer.body().string();
    }

    /** The unpaid checkout's alert: "Notice", whose button goes back. */
    private void closeUnpaidAlert() {
        assertNotNull("the unpaid alert", dialog());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Notice"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void basicAndVipPlansAreShownAndAChosenPlanShowsItsTotal() {
        openBasicPlans();
        // A turned phone re-creates the screen, which keeps its one page.
        stack.get(stack.size() - 1).recreate();
        settle();
        // A count of 1 after recreation shows the plans fragment was not added a second time.
        assertEquals(1, current().getFragmentManager().getBackStackEntryCount());
        assertEquals("Improve your plan", text(R.id.title_toolbar));
        assertEquals("Basic plan", text(R.id.titlePlan_textView));
        assertEquals("Chat with everyone, see who viewed you and who sent you a blink.", text(R.id.description_textView));
        ListView list = current().findViewById(R.id.items_ListView);
        assertEquals(Arrays.asList("1 month", "9.99 €/month", "3 months", "7.99 €/month", "6 months", "5.99 €/month"), texts(list));

        // Paying before choosing a plan shows a toast and starts no checkout.
        current().findViewById(R.id.pay_card_button).performClick();
        settle();
        assertEquals("Please choose a plan first.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.checkouts.isEmpty());

        choosePlan(1);
        // The three-month row at 7.99 a month gives 3 × 7.99 = 23.97.
        assertEquals("Total: 23.97 €", text(R.id.priceTotal_textView));
        // The price image is checked by the resource it was created from.
        assertEquals(R.drawable.button_promotion_english_b3,
                shadowOf(((ImageView) current().findViewById(R.id.price_imageView)).getDrawable()).getCreatedFromResId());
        // Only the chosen row shows the selected mark.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.row_icon_selected).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.row_icon_selected).getVisibility());

        current().onBackPressed();
        step();
        click(R.id.settings_button);
        waitUntil("the settings", () -> current() instanceof SettingsActivity);
        settle();
        // The VIP plans are reached from settings, not from the profile tab's membership button.
        click(R.id.improvePlanVip_button);
        waitUntil("the VIP plans", () -> current() instanceof ImprovePlanActivity);
        settle();
        assertEquals("Become VIP", text(R.id.title_toolbar));
        assertEquals("VIP plan", text(R.id.titlePlan_textView));
        assertEquals(Arrays.asList("1 month", "19.99 €/month", "3 months", "16.99 €/month", "6 months", "13.99 €/month"),
                texts(current().findViewById(R.id.items_ListView)));
        choosePlan(2);
        // The six-month VIP row gives 6 × 13.99 = 83.94.
        assertEquals("Total: 83.94 €", text(R.id.priceTotal_textView));
    }

    @Test
    public void payingByCardOrAlipayReachesTheCheckoutWhichAnswersUnpaid() throws Exception {
        openBasicPlans();
        choosePlan(0);
        click(R.id.pay_card_button);
        WebView web = checkoutPage(R.id.content_improve_plan);
        assertEquals("Payment", text(R.id.title_toolbar));
        Plans.Checkout card = lastCheckout();
        // Row 0 starts plan 1, as row 2 below starts plan 3; the card button uses the redsys
        // method and, with no saved card, no token.
        assertEquals(1, card.plan);
        assertEquals("redsys", card.method);
        assertNull(card.cctoken);

        // The checkout answers UNPAID, which brings the Notice alert; its button returns to the
        // plans fragment.
        assertEquals("UNPAID", pay(web));
        closeUnpaidAlert();
        assertTrue(shown(R.id.content_improve_plan) instanceof ImprovePlanFragment);

        choosePlan(2);
        click(R.id.pay_alipay_button);
        web = checkoutPage(R.id.content_improve_plan);
        Plans.Checkout alipay = lastCheckout();
        assertEquals(3, alipay.plan);
        assertEquals("alipay", alipay.method);
        // The Alipay checkout is loaded by address, the base plus checkout/ plus its id, not as
        // data.
        assertNull(shadowOf(web).getLastLoadData());
        assertEquals(server.store.base + "checkout/" + alipay.id, shadowOf(web).getLastLoadedUrl());
        assertEquals("UNPAID", pay(web));
        closeUnpaidAlert();
        assertTrue(shown(R.id.content_improve_plan) instanceof ImprovePlanFragment);

        // An unpaid checkout leaves the member unsubscribed and the expired flag set.
        assertFalse(server.store.member(1).subscribed());
        assertTrue(AppConfig.getInstance().isSubscriptionExpired());
    }

    @Test
    public void theSavedCardsAreOfferedAndThePickedOneIsCharged() throws Exception {
        // Member 2's card checks that only the paying member's cards are offered.
        saveCard(1, "**** **** **** 4242", "tok-lucia");
        saveCard(2, "**** **** **** 1111", "tok-carlos");
        openBasicPlans();
        choosePlan(0);
        click(R.id.pay_card_button);
        List<CharSequence> items = Arrays.asList(shadowOf(dialog()).getItems());
        // The dialog lists member 1's saved card followed by the new-card entry.
        assertEquals(Arrays.asList("**** **** **** 4242", "Use a new card"), items.stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));

        shadowOf(dialog()).clickOnItem(0);
        WebView web = checkoutPage(R.id.content_improve_plan);
        // Picking the saved card puts its token on the checkout.
        assertEquals("tok-lucia", lastCheckout().cctoken);
        assertEquals("UNPAID", pay(web));
        closeUnpaidAlert();

        choosePlan(0);
        click(R.id.pay_card_button);
        // The new-card entry starts a checkout with no token.
        shadowOf(dialog()).clickOnItem(1);
        checkoutPage(R.id.content_improve_plan);
        assertNull(lastCheckout().cctoken);
    }

    private static void saveCard(int member, String number, String token) {
        Plans.Card card = new Plans.Card();
        // Each card takes a fresh id from the store, as the photos of other tests do.
        card.id = server.store.nextId();
        card.member = member;
        card.number = number;
        card.token = token;
        server.store.cards.add(card);
    }

    @Test
    public void theOneDayPromotionInSettingsGoesToTheCheckout() throws Exception {
        startMain(1);
        click(R.id.settings_button);
        waitUntil("the settings", () -> current() instanceof SettingsActivity);
        settle();
        click(R.id.promotion_imageButton);
        // The promotion opens its checkout inside the settings container, not on a plans screen.
        WebView web = checkoutPage(R.id.content_settings);
        // The promotion buys plan 44 by card; after the unpaid answer the settings fragment comes
        // back.
        assertEquals(44, lastCheckout().plan);
        assertEquals("redsys", lastCheckout().method);
        assertEquals("UNPAID", pay(web));
        closeUnpaidAlert();
        assertTrue(shown(R.id.content_settings) instanceof SettingsFragment);
        assertFalse(server.store.member(1).subscribed());
    }

    @Test
    public void aPaymentTheServiceAcceptsEndsOnTheThankYouScreen() {
        openBasicPlans();
        choosePlan(0);
        click(R.id.pay_card_button);
        WebView web = checkoutPage(R.id.content_improve_plan);
        // Just before the success address arrives, the flag is still set.
        assertTrue(AppConfig.getInstance().isSubscriptionExpired());

        // The test-side switch: the payment service accepts, so the member is paid and the
        // browser reaches the success address.
        server.store.member(1).subscription = 1;
        server.store.member(1).subscriptionUntil = Store.now() + 30 * 86400;
        // Handing the success address to the WebViewClient shows the thank-you page, after which
        // the expired flag is clear because the store already holds the paid subscription.
        shadowOf(web).getWebViewClient().onPageStarted(web, SUCCESS, null);
        settle();
        assertTrue(shown(R.id.content_improve_plan) instanceof CheckoutFinishFragment);
        assertEquals("Thank you!", text(R.id.title_toolbar));
        assertFalse(AppConfig.getInstance().isSubscriptionExpired());

        click(R.id.finish_button);
        waitUntil("the main screen", () -> current() instanceof MainActivity);
        settle();
        // With subscription 1 the main screen's membership button shows the basic label.
        assertEquals(R.drawable.label_publicprofile_basic,
                shadowOf(((ImageView) current().findViewById(R.id.membership_button)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theProfileSubscriptionStatusSetsTheExpiredFlag() {
        startMain(1);
        // With no subscription in the store the flag starts set.
        assertTrue(AppConfig.getInstance().isSubscriptionExpired());

        server.store.member(1).subscription = 2;
        server.store.member(1).subscriptionUntil = Store.now() + 86400;
        // The flag clears only after a round trip through settings back to the main screen, once
        // the store's subscription is running.
        click(R.id.settings_button);
        waitUntil("the settings", () -> current() instanceof SettingsActivity);
        current().onBackPressed();
        waitUntil("the main screen", () -> current() instanceof MainActivity);
        settle();
        assertFalse(AppConfig.getInstance().isSubscriptionExpired());
    }

    @Test
    public void a430AnswerShowsTheExpiredAlertWhichOpensTheSettings() {
        server.store.member(1).subscription = 2;
        server.store.member(1).subscriptionUntil = Store.now() + 86400;
        startMain(1);
        assertFalse(AppConfig.getInstance().isSubscriptionExpired());

        // The subscription runs out while the profile on screen still offers VIP features.
        server.store.member(1).subscriptionUntil = Store.now() - 1;
        // The match service is still switched on in the store, while the answer sets the expired
        // flag and shows the alert whose button opens settings.
        click(R.id.activateMatchService_button);
        settle();
        assertTrue(server.store.member(1).matching);
        assertTrue(AppConfig.getInstance().isSubscriptionExpired());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Your subscription has expired. Renew it to keep using this."));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the settings", () -> current() instanceof SettingsActivity);
    }
}
