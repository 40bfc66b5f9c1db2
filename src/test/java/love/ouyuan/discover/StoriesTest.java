/*
 * Walks the stories tab as member 1: the top story card, its links to a member's profile and to
 * the full text, and paging with the next and back buttons. Each check reads the texts on the card
 * stack's top view.
 */
package love.ouyuan.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.Test;

import java.util.List;

import love.ouyuan.AppHarness;
import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.controller.settings.HelpTextActivity;

/** J25 happy stories, on the stories tab. */
public class StoriesTest extends AppHarness {

    private CardStackView cards() {
        return current().findViewById(R.id.stories_cardStackView);
    }

    private List<String> top() {
        return texts(cards().getTopView());
    }

    /**
     * Finishing the opened screen returns to the main screen. Later clicks need it on top again.
     */
    private void back() {
        current().finish();
        waitUntil("the stories", () -> current() instanceof MainActivity);
    }

    @Test
    public void storiesOpenProfilesAndTheWholeText() {
        startMain(1);
        click(R.id.navigation_stories);
        waitUntil("the stories", () -> cards() != null && cards().getTopView() != null);
        String message = "We met on a rainy Sunday and have not stopped talking since.";
        // The card shows both names with "&" between them, and the story message.
        assertTrue(top().containsAll(List.of("Carlos", "&", "Elena", message)));

        click(R.id.card_user2Name_button);
        waitUntil("Elena's profile", () -> current() instanceof PublicProfileActivity);
        // The second name's button opens the profile of member 13.
        assertEquals(13, current().getIntent().getIntExtra("userId", 0));
        back();

        click(R.id.card_seeMoreText_button);
        waitUntil("the whole story", () -> current() instanceof HelpTextActivity);
        assertEquals("Carlos & Elena", ((TextView) current().findViewById(R.id.title_toolbar)).getText().toString());
        assertEquals(message, ((TextView) current().findViewById(R.id.text_textView)).getText().toString());
        settle();
        // Opening the full text stores a kpi record whose second and third fields are 14 and 4.
        assertTrue(server.store.kpis.stream().anyMatch(k -> k[1] == 14 && k[2] == 4));
        back();
    }

    /** Next swipes the top story off, back brings it again; past the last page it starts at page 1. */
    @Test
    public void nextBackAndStartingAgain() {
        startMain(1);
        click(R.id.navigation_stories);
        waitUntil("the stories", () -> cards() != null && cards().getTopView() != null);
        settle();

        click(R.id.next_imageButton);
        // 700 ms lets the swipe animation end before the new top card is read.
        idleFor(700);
        assertTrue(top().contains("Diego"));
        // Back undoes the last swipe without waiting, so Carlos is on top again.
        click(R.id.back_imageButton);
        assertTrue(top().contains("Carlos"));

        click(R.id.next_imageButton);
        idleFor(700);
        click(R.id.next_imageButton);
        idleFor(700);
        // Two swipes pass Diego and then the end of the feed. The reload of page 1 arrives later,
        // so the test waits for a card before checking that Carlos leads again.
        waitUntil("page 1 again", () -> cards().getTopView() != null);
        assertTrue(top().contains("Carlos"));
    }
}
