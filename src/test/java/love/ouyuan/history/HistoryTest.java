/*
 * Walks the history tab as member 1 through its received and sent lists of conversations,
 * favourites, blinks, profile views and gifts. Each test seeds the in-process store, opens the tab
 * and menu item, then reads the visible rows or taps them and checks the store. Paging is tested
 * by selecting the last loaded row, and stale answers by holding a request behind a latch while
 * the other list is chosen. The subscription gate on opening a chat is tested by calling paid() or
 * leaving it out.
 */
package love.ouyuan.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.Chat;
import backend.Member;
import backend.Reply;
import backend.Seed;
import backend.Store;
import love.ouyuan.AppHarness;
import love.ouyuan.R;
import love.ouyuan.controller.chat.ChatActivity;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.model.Conversation;

/** J26 conversations, J27 favourites, J28 blinks, J29 views, J30 gifts: the history tab and its top menu. */
public class HistoryTest extends AppHarness {

    /** From the start as member 1: the history tab, then this item of its top menu. */
    private AbsListView openHistory(int menuItem, int listId) {
        // Every call starts the main screen from scratch as member 1.
        startMain(1);
        click(R.id.navigation_history);
        settle();
        // The messages item is shown by default, so only the other items need a click.
        if (menuItem != R.id.navigation_menu_history_messages) {
            click(menuItem);
            settle();
        }
        // Conversations and gifts use the list view, while the other items use the grid. The
        // caller passes the right id.
        return current().findViewById(listId);
    }

    /** The names shown in the list's rows, top to bottom. */
    private static List<String> names(AbsListView list) {
        List<String> names = new ArrayList<>();
        // Only laid-out child views are read, so the result lists the visible rows, not the whole
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.name_textView)).getText().toString());
        }
        return names;
    }

    private void tapRow(AbsListView list, int position) {
        // The row's position is passed as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
        step();
    }

    private void tapInRow(AbsListView list, int position, int viewId) {
        list.getChildAt(position).findViewById(viewId).performClick();
        settle();
    }

    private static Store.Conversation chatWith(int other, String text, long ago) {
        Store.Conversation c = Chat.open(server.store, 1, other);
        // The message comes from the other member and is dated ago before Store.now().
        Seed.message(server.store, c, other, text, Store.now() - ago);
        return c;
    }

    private static void paid() {
        // Member 1 gets subscription 2, ending 86400 after Store.now().
        server.store.member(1).subscription = 2;
        server.store.member(1).subscriptionUntil = Store.now() + 86400;
    }

    @Test
    public void conversationsNewestFirstAndARowOpensTheChat() {
        paid();
        Store.Conversation pablo = chatWith(4, "See you soon", 60);
        AbsListView list = openHistory(R.id.navigation_menu_history_messages, R.id.items_listView);
        // Pablo's chat, 60 before now, sorts above the seeded chat with Carlos.
        assertEquals(List.of("Pablo", "Carlos"), names(list));
        assertTrue(texts(list.getChildAt(1)).containsAll(List.of("Hi Lucia! Dinner on Friday?", "1")));

        tapRow(list, 0);
        waitUntil("the chat", () -> current() instanceof ChatActivity);
        Conversation opened = (Conversation) current().getIntent().getSerializableExtra("conversation");
        assertEquals(pablo.ckey, opened.getCkey());
    }

    @Test
    public void unpaidMemberGetsTheExpiredAlertOnARow() {
        AbsListView list = openHistory(R.id.navigation_menu_history_messages, R.id.items_listView);
        // Without paid(), a row opens an alert with string_text_301 instead of the chat.
        tapRow(list, 0);
        assertNotNull(dialog());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(app.getString(R.string.string_text_301)));
        assertFalse(current() instanceof ChatActivity);
    }

    @Test
    public void conversationsScrollToTheLastPage() {
        // Twelve chats are added for members 3 to 14, making 13 with the seeded one.
        for (int id = 3; id <= 14; id++) chatWith(id, "Message " + id, 1000 + id);
        AbsListView list = openHistory(R.id.navigation_menu_history_messages, R.id.items_listView);
        // The first page holds 10 rows.
        assertEquals(10, list.getAdapter().getCount());
        list.setSelection(9);
        settle();
        // Selecting row 9, the last loaded, brings the remaining 3: 10 + 3 = 13.
        assertEquals(13, list.getAdapter().getCount());
    }

    @Test
    public void searchNarrowsConversationsByNameOrMessage() {
        chatWith(4, "See you soon", 60);
        chatWith(5, "Good night", 120);
        AbsListView list = openHistory(R.id.navigation_menu_history_messages, R.id.items_listView);
        assertEquals(3, list.getAdapter().getCount());

        EditText search = current().findViewById(R.id.search_editText);
        search.setText("di");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // "di" matches Diego by name and Carlos by "Dinner" in his message, so matching ignores
        // case. Pablo's "See you soon" is excluded.
        assertEquals(List.of("Diego", "Carlos"), names(list));
    }

    @Test
    public void favouritesReceivedMineAndRemove() {
        AbsListView grid = openHistory(R.id.navigation_menu_history_favorite, R.id.items_gridView);
        assertEquals(List.of("Pablo", "Carlos"), names(grid));

        click(R.id.myItems_button);
        settle();
        // The "mine" list shows the favourites member 1 has given: member 9.
        assertEquals(List.of("Hugo"), names(grid));

        tapInRow(grid, 0, R.id.delete_fav_button);
        assertFalse(server.store.favourites.containsKey(new Store.Pair(1, 9)));
        assertEquals(0, grid.getAdapter().getCount());
        // Removing the last one empties the adapter and shows the empty-state layout.
        assertEquals(View.VISIBLE, current().findViewById(R.id.nothing_layout).getVisibility());
    }

    @Test
    public void afterAFailedLoadASearchStillLoads() {
        chatWith(4, "See you soon", 60);
        // Every conversations request answers 503, so the first load shows an error dialog.
        around("GET", "ws_get_my_conversations", (req, own) -> {
            throw new Reply.Failure(503, "Try again later");
        });
        AbsListView list = openHistory(R.id.navigation_menu_history_messages, R.id.items_listView);
        // The dialog is dismissed before searching, then the search must still fill the list.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditText search = current().findViewById(R.id.search_editText);
        search.setText("soon");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(List.of("Pablo"), names(list));
    }

    @Test
    public void receivedFavouritesHaveNoRemoveAndATabChosenWhileTheOtherLoadsShowsItsOwn() {
        AbsListView grid = openHistory(R.id.navigation_menu_history_favorite, R.id.items_gridView);
        // Cells of received favourites hide the remove button.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.delete_fav_button).getVisibility());

        // The my-favourites request is held on the latch, and the click that starts it runs inside
        // hold.
        CountDownLatch go = hold("GET", "ws_get_my_favourites", () -> click(R.id.myItems_button));
        click(R.id.hisItems_button);
        go.countDown();
        settle();
        // The held answer for "mine" arrives after switching back, yet the grid keeps the received
        // list.
        assertEquals(List.of("Pablo", "Carlos"), names(grid));
    }

    /** Ten members have made Lucia a favourite, member 6 fifth and without photo; the others' photos come once `go` is counted down. */
    @Test
    public void aCellWithoutPhotoGetsNoneStillComingForItsView() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        String pictures = slowPictures(go);
        for (int id = 2; id <= 11; id++) {
            // Dates of now minus id put member 2 first and member 6 fifth, at position 4.
            server.store.favourites.put(new Store.Pair(id, 1), Store.now() - id);
            // Each photo points at the slow picture server, which answers only after go is counted
            // down.
            for (Member.Photo photo : server.store.member(id).photos) photo.url = pictures + photo.id + ".png";
        }
        server.store.member(6).photos.clear();
        AbsListView grid = openHistory(R.id.navigation_menu_history_favorite, R.id.items_gridView);
        // Down to the end and back: cells that showed the first members show the fifth and sixth.
        grid.setSelection(9);
        settle();
        grid.setSelection(4);
        settle();
        assertEquals(server.store.member(6).name, texts(cell(grid, 4)).get(0));
        go.countDown();
        waitUntil("the photos", () -> {
            idleFor(300);
            // Position 5 getting its photo shows that the pending photos have started arriving.
            return photo(grid, 5);
        });
        for (int i = 0; i < 5; i++) {
            sleep(100);
            idleFor(300);
        }
        // After five more rounds of waiting, member 6's cell still has no photo. No late photo
        // landed in it.
        assertFalse(photo(grid, 4));
    }

    private static View cell(AbsListView list, int position) {
        // Child views exist only for visible rows, so the position is shifted by the first visible
        // one.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Picasso has put a photo in the avatar of the cell at this position. */
    private static boolean photo(AbsListView list, int position) {
        Object d = ((ImageView) cell(list, position).findViewById(R.id.avatar_circleImageView)).getDrawable();
        return d != null && d.getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void blinksReceivedBlinkBackAndMine() {
        AbsListView grid = openHistory(R.id.navigation_menu_history_blinks, R.id.items_gridView);
        assertEquals(List.of("Javier"), names(grid));

        tapInRow(grid, 0, R.id.blink_button);
        // Blinking back records a blink from member 1 to member 3.
        assertTrue(server.store.blinks.containsKey(new Store.Pair(1, 3)));

        click(R.id.myItems_button);
        settle();
        assertEquals(List.of("Javier", "Marco"), names(grid));
    }

    @Test
    public void chatFromABlinkCellOpensANewConversation() {
        paid();
        AbsListView grid = openHistory(R.id.navigation_menu_history_blinks, R.id.items_gridView);
        tapInRow(grid, 0, R.id.chat_button);
        waitUntil("the chat", () -> current() instanceof ChatActivity);
        Conversation opened = (Conversation) current().getIntent().getSerializableExtra("conversation");
        assertEquals("Javier", opened.getInterlocutor().getName());
        // Two conversations now exist: the seeded one and the new one with Javier.
        assertEquals(2, server.store.conversations.size());
    }

    @Test
    public void viewsReceivedAndAVisitIsAView() {
        AbsListView grid = openHistory(R.id.navigation_menu_history_views, R.id.items_gridView);
        assertEquals(List.of("Carlos", "Diego"), names(grid));

        tapRow(grid, 1);
        waitUntil("Diego's profile", () -> current() instanceof PublicProfileActivity);
        settle();
        // Opening a profile from the views list records a view from member 1 to member 5.
        assertTrue(server.store.views.containsKey(new Store.Pair(1, 5)));
    }

    @Test
    public void giftsReceivedActivateAndSent() {
        server.store.give(1, 13, server.store.gifts.get(0).item);
        AbsListView list = openHistory(R.id.navigation_menu_history_gifts, R.id.items_listView);
        assertEquals(List.of("Carlos"), names(list));
        // The received gift shows its item and an Activate button.
        assertTrue(texts(list.getChildAt(0)).containsAll(List.of("Dinner for two", "Activate")));

        tapInRow(list, 0, R.id.status_button);
        // Activating sets the first stored gift's active field to 1 and relabels the row.
        assertEquals(1, server.store.gifts.get(0).active);
        assertTrue(texts(list.getChildAt(0)).contains("Active"));

        click(R.id.myItems_button);
        settle();
        assertEquals(List.of("Elena"), names(list));
        // Sent gifts, here the one given to member 13, have no status button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.status_button).getVisibility());
    }

    @Test
    public void giftsOfTheModeChosenWhileTheOtherLoads() {
        server.store.give(1, 13, server.store.gifts.get(0).item);
        AbsListView list = openHistory(R.id.navigation_menu_history_gifts, R.id.items_listView);
        // The same held-request check as for favourites, on the gifts endpoint.
        CountDownLatch go = hold("GET", "ws_get_my_gifts2", () -> click(R.id.myItems_button));
        click(R.id.hisItems_button);
        go.countDown();
        settle();
        assertEquals(List.of("Carlos"), names(list));
    }

    @Test
    public void giftsScrollToTheLastPage() {
        for (int i = 0; i < 11; i++) server.store.give(3, 1, server.store.gifts.get(0).item);
        AbsListView list = openHistory(R.id.navigation_menu_history_gifts, R.id.items_listView);
        // Eleven gifts from member 3 plus the seeded one make 12. The first page shows 10, and
        // selecting row 9 loads the other 2.
        assertEquals(10, list.getAdapter().getCount());
        list.setSelection(9);
        settle();
        assertEquals(12, list.getAdapter().getCount());
    }
}
