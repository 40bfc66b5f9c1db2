/*
 * Robolectric tests of the searcher tab's form and of the results screen it opens, run against the
 * in-process server. openForm swaps the server's post_searcher_form handler for a wrapper that
 * stores each request body in searches and then calls the original; restoreSearch puts the
 * original back after each test. Tests seed members and answers in the store, set the form as a
 * user would (dragging range thumbs pixel by pixel, pulling to refresh while drawing frames), and
 * compare the JSON sent, the summary line and the result names. The last test calls
 * Filter.getFilterText directly.
 */
package love.ouyuan.searcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Member;
import backend.Reply;
import backend.Server;
import backend.Store;
import love.ouyuan.AppHarness;
import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.chat.ChatActivity;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.controller.searcher.SearchResultsActivity;
import love.ouyuan.customViews.ouyuanModalPicker.OuyuanModalPickerActivity;
import love.ouyuan.model.Conversation;
import love.ouyuan.model.Filter;
import love.ouyuan.model.Question;
import love.ouyuan.model.User;

/** J35 the search form, J36 the search results. */
public class SearcherTest extends AppHarness {

    /**
     * Request bodies in the order sent: index 0 is the first search, and index 1 the page-2
     * request in the paging test.
     */
    private final List<JsonObject> searches = new ArrayList<>();

    @Test
    public void theFormSendsWhatTheUserSet() {
        // Lucia's profile says she accepts non-smokers: the form starts with that criterion.
        answer(1, 40, 4001);
        answer(2, 12, 1201, 16, 1601);  // Carlos, 31, Madrid: single, non-smoker
        answer(4, 12, 1201, 16, 1601);  // Pablo, 28, Madrid: the same
        answer(9, 12, 1201, 16, 1603);  // Hugo, 25, Madrid: single, smoker
        answer(5, 12, 1201, 16, 1601);  // Diego, 38, Valencia: too old and too far
        openForm();
        // Labels run min age, max age, min height, max height, distance; a freshly loaded form
        // shows its full bounds and 100 km.
        assertEquals(Arrays.asList("18", "80", "140", "210", "100 km"), labels());
        ListView criteria = current().findViewById(R.id.additionalCriteria_listView);
        // One criterion row arrives already answered, taken from member 1's own profile answers.
        assertEquals(Arrays.asList("Marital status", "Education", "Children", "Do you smoke?", "No"), texts(criteria));

        // The first yes button becomes with_picture true and the "With photo" summary; the second
        // question is left alone, so online is sent as false.
        click(R.id.ask1_yes_button);
        // Only three ends move; the maximum height stays at 210, which is why 210 is sent.
        drag(R.id.ask3_seekBar, true, 25);
        drag(R.id.ask3_seekBar, false, 35);
        drag(R.id.ask4_seekBar, true, 170);
        assertEquals(Arrays.asList("25", "35", "170", "210", "100 km"), labels());

        // A criterion row opens the modal picker; saving the first choice returns to the form, and
        // the row then shows that answer.
        criteria.performItemClick(criteria.getChildAt(0), 0, 0);
        step();
        assertTrue(current() instanceof OuyuanModalPickerActivity);
        ListView choices = current().findViewById(R.id.listView);
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        click(R.id.save_button);
        step();
        assertTrue(current() instanceof MainActivity);
        assertEquals("Single", texts(criteria.getChildAt(0)).get(1));

        click(R.id.search_button);
        waitUntil("the results", () -> current() instanceof SearchResultsActivity && !searches.isEmpty());
        settle();
        JsonObject sent = searches.get(0);
        // Age and height are sent as [min,max] pairs and distance as a one-element array.
        assertEquals("[25,35]", sent.get("age").toString());
        assertEquals("[170,210]", sent.get("height").toString());
        assertEquals("[100]", sent.get("distance").toString());
        assertEquals(true, sent.get("with_picture").getAsBoolean());
        assertEquals(false, sent.get("online").getAsBoolean());
        List<String> chosen = new ArrayList<>();
        for (JsonElement c : sent.getAsJsonArray("additional_criteria")) {
            // Each criterion is flattened to question_id:answers_done. The picked criterion (12)
            // comes before the preselected one (16).
            chosen.add(c.getAsJsonObject().get("question_id") + ":" + c.getAsJsonObject().get("answers_done"));
        }
        assertEquals(Arrays.asList("12:[1201]", "16:[1601]"), chosen);
        assertEquals("With photo, 25 - 35 years, 170 - 210 cm, Single, No", summary());
        // Only members matching 25 to 35 years, at least 170 cm and both criteria come back, in
        // this order.
        assertEquals(Arrays.asList("Carlos", "Pablo"), names());
    }

    @Test
    public void resultsPageAndEachCellBlinksChatsAndOpensTheProfile() {
        // The three newcomers take the total to 13 results, so the first page holds 10 and
        // scrolling loads the other 3.
        for (int i = 0; i < 3; i++) member("Nuevo" + i, 40.42 + i * 0.01, -3.70);
        openForm();
        click(R.id.search_button);
        waitUntil("the first page", () -> current() instanceof SearchResultsActivity && names().size() == 10);
        // Bars left alone send the form's bounds.
        assertEquals("[18,80]", searches.get(0).get("age").toString());
        assertEquals("[140,210]", searches.get(0).get("height").toString());
        assertEquals("Elena", names().get(0));

        GridView grid = current().findViewById(R.id.items_gridView);
        // Selecting the last loaded cell makes the grid ask for more; that second request carries
        // page 2.
        grid.setSelection(9);
        waitUntil("the second page", () -> names().size() == 13);
        assertEquals(2, searches.get(1).get("page").getAsInt());

        grid.setSelection(0);
        settle();
        View cell = grid.getChildAt(0);
        cell.findViewById(R.id.blink_button).performClick();
        // The blink is stored as Pair(1, 13), member 1 blinking the member in the first cell.
        waitUntil("the blink", () -> server.store.blinks.containsKey(new Store.Pair(1, 13)));

        cell.findViewById(R.id.chat_button).performClick();
        waitUntil("the chat", () -> current() instanceof ChatActivity);
        assertEquals(13, ((Conversation) current().getIntent()
                .getSerializableExtra("conversation")).getInterlocutor().getIdentifier());
        current().finish();
        // The grid is looked up again after the chat closes instead of reusing the earlier
        // reference.
        waitUntil("the results again", () -> current() instanceof SearchResultsActivity);

        grid = current().findViewById(R.id.items_gridView);
        // The id is read from the adapter before the click so the profile's userId extra can be
        // checked against it.
        int second = ((User) grid.getAdapter().getItem(1)).getIdentifier();
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        waitUntil("the profile", () -> current() instanceof PublicProfileActivity);
        assertEquals(second, current().getIntent().getIntExtra("userId", 0));
    }

    @Test
    public void noResultsOfferToModifyTheSearchAndRefreshFindsNewcomers() {
        openForm();
        // The second yes button means online only; progress 5 gives the 1,000 km label, and the
        // max age drops to 19, so nobody matches.
        click(R.id.ask2_yes_button);
        ((SeekBar) current().findViewById(R.id.ask6_seekBar)).setProgress(5);
        drag(R.id.ask3_seekBar, false, 19);
        click(R.id.search_button);
        waitUntil("the empty results", this::nothingShown);
        assertEquals("Online, 18 - 19 years, 140 - 210 cm, 1000km", summary());

        // Modify returns to the form with every value kept, including the selected online button.
        click(R.id.modify_filter_button);
        step();
        assertTrue(current() instanceof MainActivity);
        assertEquals(Arrays.asList("18", "19", "140", "210", "1,000 km"), labels());
        assertTrue(current().findViewById(R.id.ask2_yes_button).isSelected());
        click(R.id.search_button);
        waitUntil("the empty results", this::nothingShown);

        // The newcomer's age of 19 fits the kept range; pulling to refresh sends the search again,
        // and the list shows only them with the empty layout hidden.
        member("Nuevo", 40.42, -3.70).age = 19;
        pullToRefresh();
        waitUntil("the newcomer", () -> names().equals(Arrays.asList("Nuevo")));
        assertEquals(View.GONE, current().findViewById(R.id.nothing_layout).getVisibility());
    }

    @Test
    public void afterAFailedSearchPullToRefreshLoads() {
        // Set before openForm, whose keeping of the searches sent goes through it.
        boolean[] failed = {false};
        // The first search fails with a 503 and later ones reach the normal handler; the
        // one-element array lets the lambda change state. openForm then wraps this wrapper, so the
        // failed search is also recorded.
        around("POST", "post_searcher_form", (req, own) -> {
            if (!failed[0]) {
                failed[0] = true;
                throw new Reply.Failure(503, "Try again later");
            }
            return own.handle(req);
        });
        openForm();
        click(R.id.search_button);
        waitUntil("the failure", () -> current() instanceof SearchResultsActivity && dialog() != null);
        // The failure shows a dialog on the results screen; it is dismissed before the retry.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pullToRefresh();
        waitUntil("the results", () -> !names().isEmpty());
    }

    @Test
    public void theSummaryLeavesOutShortDistancesAndHalfRanges() {
        Filter filter = new Filter();
        // A filter with nothing set gives an empty summary.
        assertEquals("", filter.getFilterText(app));
        filter.setAge(new ArrayList<>(Arrays.asList(30)));
        filter.setHeight(new ArrayList<>(Arrays.asList(160, 190)));
        filter.setDistance(new ArrayList<>(Arrays.asList(500)));
        Question smoking = new Question();
        smoking.setTextAnswer("No, Sometimes");
        filter.setAdditional_criteria(new ArrayList<>(Arrays.asList(new Question(), smoking)));
        // The lone age value and the 500 distance are dropped, the empty Question adds nothing,
        // and the smoking text is copied as it is.
        assertEquals("160 - 190 cm, No, Sometimes", filter.getFilterText(app));
    }

    // ----------------------------------------------------------------------------------------

    /** The server's own search, while a test keeps the searches sent. */
    private Server.Handler search;

    @After
    public void restoreSearch() {
        // Puts the original back so the recording wrapper does not stay installed.
        if (search != null) server.route("POST", "post_searcher_form", search);
    }

    /** The searcher tab of the main screen, its form loaded; searches sent are kept. */
    private void openForm() {
        // Routing null returns the handler it replaces, which the wrapper then calls; this must
        // happen before startMain so the first search already goes through the wrapper.
        search = server.route("POST", "post_searcher_form", null);
        server.route("POST", "post_searcher_form", req -> {
            searches.add(req.body);
            return search.handle(req);
        });
        startMain(1);
        click(R.id.navigation_searcher);
        // The minimum age label reads 18 only once the form's bounds have loaded.
        waitUntil("the form", () -> labels().get(0).equals("18"));
    }

    /** The member gives these answers: question id, answer id, ... */
    private void answer(int memberId, int... pairs) {
        // Arguments are read two at a time as question id then answer id, and each pair replaces
        // that question's answer with this single choice; an odd count reads past the end of the
        // array.
        for (int i = 0; i < pairs.length; i += 2) {
            Member.Answered answered = new Member.Answered();
            answered.done.add(pairs[i + 1]);
            server.store.member(memberId).answers.put(pairs[i], answered);
        }
    }

    private Member member(String name, double lat, double lng) {
        // Defaults of age 30, 175 cm, Madrid and a set location make the member pass the form's
        // starting bounds; lat and lng place them.
        Member m = new Member();
        m.id = server.store.nextId();
        m.name = name;
        m.age = 30;
        m.height = 175;
        m.city = "Madrid";
        m.lat = lat;
        m.lng = lng;
        m.located = true;
        server.store.members.put(m.id, m);
        return m;
    }

    private List<String> labels() {
        List<String> list = new ArrayList<>();
        // Same order as the form: age min and max, height min and max, then distance.
        for (int id : new int[]{R.id.ask3_seekBar_min_textView, R.id.ask3_seekBar_max_textView,
                R.id.ask4_seekBar_min_textView, R.id.ask4_seekBar_max_textView, R.id.ask6_value_textView}) {
            list.add(((TextView) current().findViewById(id)).getText().toString());
        }
        return list;
    }

    /** Drags a thumb of a range bar from its end of the bar until it shows the value. */
    private void drag(int barId, boolean minThumb, int value) {
        CrystalRangeSeekbar bar = current().findViewById(barId);
        // The thumb is grabbed at mid-height at its own end of the bar and moved one pixel per
        // event until it shows the value. The assertion stops the loop if the bar's edge is
        // passed, for example when the value is skipped or out of range.
        float y = bar.getHeight() / 2f;
        float x = minThumb ? 0 : bar.getWidth();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        while ((minThumb ? bar.getSelectedMinValue() : bar.getSelectedMaxValue()).intValue() != value) {
            x += minThumb ? 1 : -1;
            assertTrue("value " + value + " not reached", x >= 0 && x <= bar.getWidth());
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        step();
    }

    /**
     * Pulls the results list down past the refresh point and lets go. The spinner tells the list
     * to refresh when its animation ends; the animation is run as Android runs it, by drawing the
     * screen frame after frame (Robolectric draws no frames of its own).
     */
    private void pullToRefresh() {
        // The finger goes from y 10 to 600 in 20-pixel steps, far past the refresh point, then
        // lifts at 600.
        View layout = current().findViewById(R.id.swiperefresh);
        float x = layout.getWidth() / 2f;
        // Real view animations are turned on only for this pull; finally turns them off again so
        // other tests keep the default.
        ShadowView.setUseRealViewAnimations(true);
        try {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
            for (int y = 20; y <= 600; y += 20) {
                layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, 600, 0));
            View screen = current().getWindow().getDecorView();
            Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
            // Drawing reads the animation time from the attach info's mDrawingTime. Setting it to
            // the clock after each 16 ms idle moves the spinner one frame, so 30 frames cover
            // about 480 ms.
            Object attachInfo = ReflectionHelpers.getField(screen, "mAttachInfo");
            for (int frame = 0; frame < 30; frame++) {
                idleFor(16);
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
                screen.draw(canvas);
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    private boolean nothingShown() {
        // At least one recorded search has to exist before the empty layout's visibility is
        // trusted.
        return current() instanceof SearchResultsActivity && searches.size() > 0
                && current().findViewById(R.id.nothing_layout).getVisibility() == View.VISIBLE;
    }

    private String summary() {
        return ((TextView) current().findViewById(R.id.filter_textView)).getText().toString();
    }

    /** The names on the result cells, in order. */
    private List<String> names() {
        List<String> list = new ArrayList<>();
        GridView grid = current().findViewById(R.id.items_gridView);
        // Returns an empty list while no results grid is on screen, so waitUntil keeps polling
        // instead of failing.
        if (grid == null) return list;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            list.add(((User) grid.getAdapter().getItem(i)).getName());
        }
        return list;
    }
}
