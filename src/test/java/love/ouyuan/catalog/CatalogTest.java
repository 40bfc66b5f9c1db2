/*
 * Drives the catalog screens through the real activities against the server object, whose store
 * the tests both read and change directly. Each test starts as member 1 and opens the catalog from
 * the profile tab or from another member's profile, then taps, searches, sorts and scrolls. The
 * helpers read only the rows currently laid out in the recycler view, so a lookup by name fails
 * for a row that has been scrolled away. Store changes made before openCatalog shape the first
 * load, while changes made after it only reach the screen on the next request. Several tests use
 * that gap to make the screen and the server disagree. The balance checks show that products are
 * paid from wallet1 and services from wallet2.
 */
package love.ouyuan.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.Catalog;
import backend.Reply;
import backend.Store;
import love.ouyuan.AppHarness;
import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.catalog.CatalogActivity;
import love.ouyuan.controller.catalog.productDetail.ProductDetailActivity;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.controller.settings.MyQRFragment;
import love.ouyuan.controller.settings.SettingsActivity;
import love.ouyuan.controller.settings.helpDropDown.HelpDropDownActivity;

/**
 * J46 the catalog's products and services, J47 a product's detail and redeem, J48 a service for me or
 * as a gift. A tall screen, so that the product grid shows its three seed products at once.
 */
@Config(qualifiers = "h800dp")
public class CatalogTest extends AppHarness {

    /**
     * The four address field ids in the order city, street, province, postcode. The redeem test
     * fills them from an array in the same order, and the required-field test blanks each one in
     * turn.
     */
    private static final int[] ADDRESS = {R.id.city_editText, R.id.street_editText, R.id.province_editText, R.id.zipcode_editText};

    /** From the start as member 1: the profile tab's catalog button. */
    private void openCatalog() {
        startMain(1);
        click(R.id.catalog_button);
        // The wait is for a laid-out row, not just the activity, so that callers never read an
        // empty list before the first page arrives.
        waitUntil("the products", () -> current() instanceof CatalogActivity && rows().getChildCount() > 0);
        settle();
    }

    /**
     * Looked up on every call, because current() changes as activities open and close.
     */
    private RecyclerView rows() {
        return current().findViewById(R.id.item_recyclerView);
    }

    /** The names on the rows shown, top to bottom. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Only children attached to the recycler view count, so this lists the rows on screen, not
        // the whole adapter. The tall-screen qualifier is what lets all three seed products fit.
        for (int i = 0; i < rows().getChildCount(); i++) names.add(text(rows().getChildAt(i), R.id.title_textView));
        return names;
    }

    /** The row showing this name. */
    private View row(String name) {
        for (int i = 0; i < rows().getChildCount(); i++) {
            if (text(rows().getChildAt(i), R.id.title_textView).equals(name)) return rows().getChildAt(i);
        }
        // The failure lists what is shown, which tells a row scrolled off apart from one that
        // never came.
        throw new AssertionError(name + " not in " + names());
    }

    private static String text(View parent, int id) {
        // The cast fails with ClassCastException if the id belongs to a view that is not a
        // TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void search(String text) {
        EditText field = current().findViewById(R.id.search_editText);
        field.setText(text);
        // Setting the text alone does not search. The search runs on the IME search action, so the
        // action is fired by hand.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** Taps a product of the grid and waits for its detail. */
    private void openProduct(String name) {
        row(name).performClick();
        waitUntil("the product", () -> current() instanceof ProductDetailActivity);
        settle();
    }

    private Store.Item item(String name) {
        // get() throws NoSuchElementException when no item has this name. With duplicate names,
        // the first one in the map's iteration order wins.
        return server.store.items.values().stream().filter(i -> i.name.equals(name)).findFirst().get();
    }

    @Test
    public void productsAndServicesTabsSearchAndFaq() {
        openCatalog();
        // The products tab is selected on entry.
        assertTrue(current().findViewById(R.id.products_button).isSelected());
        assertEquals(List.of("Box of chocolates", "Photo album", "Scented candle"), names());
        // The top row is Box of chocolates, shown with its 600 points.
        assertEquals("600", text(rows().getChildAt(0), R.id.points_textView));

        // No product name contains these words, yet Photo album matches. Its description, checked
        // in the detail test, holds "first photos" in lower case.
        search("FIRST PHOTOS");
        assertEquals(List.of("Photo album"), names());

        click(R.id.services_button);
        settle();
        // Switching to services replaces the list with the three seed services.
        assertEquals(List.of("Dinner for two", "Profile boost", "Super blink"), names());
        search("blink");
        assertEquals(List.of("Super blink"), names());
        // Candle names a product, not a service, so a search on the services tab finds nothing and
        // the empty layout shows.
        search("candle");
        assertEquals(View.VISIBLE, current().findViewById(R.id.nothing_layout).getVisibility());

        click(R.id.faqs_button);
        waitUntil("the FAQ", () -> current() instanceof HelpDropDownActivity);
        settle();
        assertEquals(app.getString(R.string.string_text_78), text(R.id.title_toolbar));
        assertTrue(texts(current().getWindow().getDecorView()).contains("How do I get points?"));

        // Back from the FAQ returns to the catalog, whose QR button opens settings with the
        // fragment tagged content_settings.
        current().onBackPressed();
        step();
        click(R.id.myCodeQr_button);
        waitUntil("my QR", () -> current() instanceof SettingsActivity
                && current().getFragmentManager().findFragmentByTag("content_settings") instanceof MyQRFragment);
    }

    /** Twelve cheap products more, so that the products take two pages. */
    private void stickers() {
        // Together with the three seed products this makes 15 items. A first page of 10 leaves 5
        // for the second, and points 1 to 12 make the stickers the cheapest items.
        for (int i = 1; i <= 12; i++) {
            Store.Item item = new Store.Item();
            // Ids come from nextId so that they do not collide with the seed items.
            item.id = server.store.nextId();
            item.name = "Sticker " + i;
            item.description = "A sticker.";
            item.points = i;
            server.store.items.put(item.id, item);
        }
    }

    private ImageView photo(String name) {
        return row(name).findViewById(R.id.photo_imageView);
    }

    @Test
    public void orderSwitchAndPaging() {
        stickers();
        openCatalog();
        assertEquals("Box of chocolates", names().get(0));
        // At first only the first page of 10 items is loaded.
        assertEquals(10, rows().getAdapter().getItemCount());
        waitUntil("the second page", () -> {
            // Scrolling to the last loaded item asks for the next page. The scroll is repeated
            // inside the wait in case an early one happens before layout.
            rows().scrollToPosition(rows().getAdapter().getItemCount() - 1);
            idleFor(100);
            return rows().getAdapter().getItemCount() == 15;
        });

        click(R.id.sortByCheaps_button);
        settle();
        assertTrue(current().findViewById(R.id.sortByCheaps_button).isSelected());
        assertFalse(current().findViewById(R.id.sortByExpensives_button).isSelected());
        // Sorting by cheapest reloads the list, so Sticker 1 (1 point) and Sticker 2 (2 points)
        // come first.
        assertEquals(List.of("Sticker 1", "Sticker 2"), names().subList(0, 2));

        click(R.id.sortByExpensives_button);
        settle();
        // Most expensive first puts Box of chocolates at 600 before Photo album at 300.
        assertEquals(List.of("Box of chocolates", "Photo album"), names().subList(0, 2));
    }

    @Test
    public void aSearchSentWhileTheSortLoadsShowsOnlyItsResults() {
        openCatalog();
        // The products request that the sort click makes is held on the latch go. The search below
        // therefore goes out while the sort's reply is still pending. After release, only the
        // search's single result may show, not the sort's full list.
        CountDownLatch go = hold("GET", "ws_get_products", () -> click(R.id.sortByCheaps_button));
        search("candle");
        go.countDown();
        settle();
        assertEquals(List.of("Scented candle"), names());
    }

    @Test
    public void aPageThatFailedLoadsWhenScrolledToAgain() {
        stickers();
        // A one-element array lets the lambda flip the flag, so only the first request for page 2
        // fails.
        boolean[] failed = {false};
        around("GET", "ws_get_products", (req, own) -> {
            if (req.page() == 2 && !failed[0]) {
                failed[0] = true;
                // The 503 surfaces in the app as a dialog, which the wait below looks for.
                throw new Reply.Failure(503, "Try again later");
            }
            return own.handle(req);
        });
        openCatalog();
        waitUntil("the failure", () -> {
            // Row 9 is the last row of the first page, and reaching it asks for page 2.
            rows().scrollToPosition(9);
            idleFor(100);
            return dialog() != null;
        });
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the second page", () -> {
            // Scrolling to the top and back to row 9 makes the list reach its end again, which is
            // what asks for page 2 once more after the failure.
            rows().scrollToPosition(0);
            idleFor(100);
            rows().scrollToPosition(9);
            idleFor(100);
            return rows().getAdapter().getItemCount() == 15;
        });
    }

    @Test
    public void aRowWithoutImageGetsNoPhotoStillComingForItsView() throws Exception {
        // Pictures served from slowPictures wait on go, so no photo can land until the test
        // releases them.
        CountDownLatch go = new CountDownLatch(1);
        String pictures = slowPictures(go);
        // Each item's first image points at its own slow URL, keyed by the item id.
        for (Store.Item item : server.store.items.values()) item.images.set(0, pictures + item.id + ".png");
        openCatalog();
        // The images are cleared after the first load, so only the reload triggered by the sort
        // sees the candle without images. Its picture from the first bind may still be pending.
        item("Scented candle").images.clear();
        click(R.id.sortByCheaps_button);
        settle();
        go.countDown();
        waitUntil("the photos", () -> {
            idleFor(300);
            // Box and album must get their photos, which shows that the released pictures were
            // delivered.
            return photo("Box of chocolates").getDrawable() != null && photo("Photo album").getDrawable() != null;
        });
        // The extra rounds give any late picture for the candle time to arrive before the check.
        for (int i = 0; i < 5; i++) {
            sleep(100);
            idleFor(300);
        }
        // The candle row must stay empty even though a picture for it was requested before its
        // images were removed.
        assertNull(photo("Scented candle").getDrawable());
    }

    @Test
    public void productDetailAndRedeemWithTheShippingAddress() {
        openCatalog();
        openProduct("Photo album");
        assertEquals(app.getString(R.string.string_text_154), text(R.id.title_toolbar));
        assertEquals("Photo album", text(R.id.title_textView));
        assertEquals("An album for your first photos together.", text(R.id.description_textView));
        assertEquals("300", text(R.id.price_textView));
        // The price is 300 against a wallet of 500, so 200 is left after the redeem below.
        assertEquals("500", text(R.id.wallet_textView));
        // The product has one image, so the pager has one page.
        assertEquals(1, ((ViewPager) current().findViewById(R.id.pager)).getAdapter().getCount());

        click(R.id.buy_button);
        settle();
        assertEquals(app.getString(R.string.string_text_218), text(R.id.title_toolbar));
        // 500 - 300 = 200 points left after the purchase.
        assertEquals("200", text(R.id.total_textView));
        String[] address = {"Madrid", "Calle Mayor 1", "Madrid", "28013"};
        // Fills the address fields in ADDRESS order.
        for (int i = 0; i < ADDRESS.length; i++) ((EditText) current().findViewById(ADDRESS[i])).setText(address[i]);
        click(R.id.buy_button);
        settle();

        assertEquals(app.getString(R.string.string_text_124), text(R.id.title_toolbar));
        assertEquals(200, server.store.member(1).wallet1);
        Catalog.Order order = server.store.orders.get(0);
        assertEquals(item("Photo album").id, order.item);
        // The order stores the address field by field, and postcode comes from the zipcode field.
        assertEquals(List.of("Madrid", "Calle Mayor 1", "Madrid", "28013"), List.of(order.city, order.street, order.province, order.postcode));

        click(R.id.finish_button);
        // Finish returns straight to the catalog.
        assertTrue(current() instanceof CatalogActivity);
    }

    @Test
    public void buyIsHiddenWherePointsDoNotReach() {
        // Only wallet2, the service wallet, is lowered to 100, so that one service is within reach
        // and another is not.
        server.store.member(1).wallet2 = 100;
        openCatalog();
        openProduct("Box of chocolates");
        // Box of chocolates costs 600, above the 500 in wallet1, so the detail shows no buy
        // button.
        assertEquals(View.GONE, current().findViewById(R.id.buy_button).getVisibility());
        current().onBackPressed();
        step();

        click(R.id.services_button);
        settle();
        View dinner = row("Dinner for two"), boost = row("Profile boost");
        // A service row swaps its buy button for a poor button when the points do not reach.
        // Dinner for two is above 100, while Profile boost is within it.
        assertEquals(View.GONE, dinner.findViewById(R.id.buy_button).getVisibility());
        assertEquals(View.VISIBLE, dinner.findViewById(R.id.poor_button).getVisibility());
        assertEquals(View.VISIBLE, boost.findViewById(R.id.buy_button).getVisibility());
        assertEquals(View.GONE, boost.findViewById(R.id.poor_button).getVisibility());
    }

    @Test
    public void eachAddressFieldIsRequired() {
        openCatalog();
        openProduct("Scented candle");
        click(R.id.buy_button);
        settle();
        for (int empty : ADDRESS) {
            // Each round blanks one field and fills the others with "x", so each round tests that
            // field alone.
            for (int field : ADDRESS) ((EditText) current().findViewById(field)).setText(field == empty ? "" : "x");
            click(R.id.buy_button);
            settle();
            AlertDialog alert = dialog();
            assertNotNull(alert);
            // The same message, string_text_36, appears for whichever field is missing.
            assertTrue(texts(alert.getWindow().getDecorView()).contains(app.getString(R.string.string_text_36)));
            // Dismisses the alert so that the next round's dialog() finds the new one.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            step();
        }
        // No round may have charged the member or created an order.
        assertEquals(500, server.store.member(1).wallet1);
        assertTrue(server.store.orders.isEmpty());
    }

    @Test
    public void serviceRedeemedForMe() {
        openCatalog();
        click(R.id.services_button);
        settle();
        // Buy on a service row redeems straight away for the member themself, with no address
        // step.
        row("Profile boost").findViewById(R.id.buy_button).performClick();
        waitUntil("the finish screen", () -> current() instanceof ProductDetailActivity);
        settle();
        assertEquals(app.getString(R.string.string_text_124), text(R.id.title_toolbar));
        assertEquals(200, server.store.member(1).wallet2);
        Store.Gift gift = server.store.gifts.get(server.store.gifts.size() - 1);
        // Payer and owner are both member 1 when redeeming for oneself.
        assertEquals(List.of(1, 1, item("Profile boost").id), List.of(gift.payer, gift.owner, gift.item));
    }

    @Test
    public void aRedeemThePointsNoLongerReachIsRefusedWithTheServersMessage() {
        openCatalog();
        click(R.id.services_button);
        settle();
        // The gift count is taken before the attempt, so the check below does not depend on the
        // seed gifts.
        int gifts = server.store.gifts.size();
        // The wallet is lowered after the list loaded, so the row still offers buy and only the
        // server can refuse.
        server.store.member(1).wallet2 = 20;
        row("Super blink").findViewById(R.id.buy_button).performClick();
        settle();
        // The refusal keeps the catalog open, showing the server's text in a dialog with no finish
        // screen.
        assertTrue(current() instanceof CatalogActivity);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("You do not have enough points for Super blink."));
        assertEquals(gifts, server.store.gifts.size());
        assertEquals(20, server.store.member(1).wallet2);
    }

    @Test
    public void serviceGivenToAMemberShowsInBothGiftLists() {
        startMain(1);
        click(R.id.navigation_history);
        settle();
        click(R.id.navigation_menu_history_favorite);
        settle();
        AbsListView grid = current().findViewById(R.id.items_gridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Taps Carlos's cell. If Carlos is not in the favorites grid, nothing is tapped and
            // the wait below fails.
            if (text(grid.getChildAt(i), R.id.name_textView).equals("Carlos")) grid.performItemClick(grid.getChildAt(i), i, i);
        }
        waitUntil("Carlos's profile", () -> current() instanceof PublicProfileActivity);
        settle();

        click(R.id.views_button);
        waitUntil("the services for Carlos", () -> current() instanceof CatalogActivity && rows().getChildCount() > 0);
        settle();
        // Opened from another member's profile, the catalog offers services only, with the
        // products tab disabled.
        assertFalse(current().findViewById(R.id.products_button).isEnabled());
        assertTrue(current().findViewById(R.id.services_button).isSelected());
        row("Super blink").findViewById(R.id.buy_button).performClick();
        waitUntil("the finish screen", () -> current() instanceof ProductDetailActivity);
        settle();
        assertEquals(250, server.store.member(1).wallet2);
        Store.Gift gift = server.store.gifts.get(server.store.gifts.size() - 1);
        // Payer 1 and owner 2: the service goes to Carlos.
        assertEquals(List.of(1, 2, item("Super blink").id), List.of(gift.payer, gift.owner, gift.item));

        click(R.id.finish_button);
        // After finish, two backs lead from the catalog through the profile to the main screen.
        current().onBackPressed();
        step();
        current().onBackPressed();
        waitUntil("the main screen", () -> current() instanceof MainActivity);
        click(R.id.navigation_menu_history_gifts);
        settle();
        click(R.id.myItems_button);
        settle();
        AbsListView gifts = current().findViewById(R.id.items_listView);
        // The first row of the member's gift list names both the recipient and the service.
        assertTrue(texts(gifts.getChildAt(0)).containsAll(List.of("Carlos", "Super blink")));
    }
}
