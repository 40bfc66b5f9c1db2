/*
 * Drives the people screens end to end through AppHarness. Each test first seeds members in
 * server.store (referrers, answers, subscriptions, online state), then opens the ranking or a
 * referral list from the main screen and checks both what the views show and what the store
 * records. Most tests open the ranking with openRanking, reach a profile with tapMember and check
 * paging with scrollToEnd. rows() is looked up again on each call because switching the ranking's
 * tab puts a different ListView on screen.
 */
package love.ouyuan.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import backend.Member;
import backend.Store;
import love.ouyuan.AppHarness;
import love.ouyuan.R;
import love.ouyuan.controller.catalog.CatalogActivity;
import love.ouyuan.controller.chat.ChatActivity;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.controller.profile.publicProfile.gallery.GalleryActivity;
import love.ouyuan.controller.profile.ranking.RankingActivity;
import love.ouyuan.controller.profile.recommendedUsers.RecommendedUsersActivity;
import love.ouyuan.controller.settings.blackList.reportUser.ReportUserActivity;
import love.ouyuan.customViews.InformationTextActivity;
import love.ouyuan.model.User;

/** J17 a member's public profile, J18 gallery, J19 ranking, J20 recommended users. */
public class PeopleTest extends AppHarness {

    /**
     * Looks the list up on whatever activity is current, so after a tab switch it yields the new
     * ListView rather than one held earlier; callers compare it with a kept reference to detect
     * the swap.
     */
    private ListView rows() {
        return current().findViewById(R.id.items_ListView);
    }

    /** Scrolls a list to its end and waits for it to hold this many rows. */
    private void scrollToEnd(ListView list, int rows) {
        // Each poll jumps to the last row, which is what asks for the next page, then idles
        // briefly; the count must match rows exactly, not merely reach it.
        waitUntil(rows + " rows", () -> {
            list.setSelection(list.getCount() - 1);
            idleFor(100);
            return list.getCount() == rows;
        });
    }

    /** Logs in, opens the ranking from the profile tab and closes the first visit's information. */
    private ListView openRanking() {
        startMain(1);
        click(R.id.ranking_button);
        waitUntil("the information text", () -> current() instanceof InformationTextActivity);
        // The first visit goes through an information screen whose text must contain the ranking's
        // string; closing it is what lets the ranking come up.
        assertTrue(texts(current().getWindow().getDecorView()).contains(app.getString(R.string.string_text_305)));
        click(R.id.close_button);
        // Waits for rows as well as the activity, because the list fills only after the ranking
        // request answers.
        waitUntil("the ranking", () -> current() instanceof RankingActivity && rows().getCount() > 0);
        settle();
        return rows();
    }

    /** Taps the row of this member and waits for the profile. */
    private void tapMember(ListView list, int memberId) {
        // The loop does not stop at a match and passes the position as the item id; if no row
        // matches, nothing is clicked and the wait below fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (((User) list.getItemAtPosition(i)).getIdentifier() == memberId) list.performItemClick(null, i, i);
        }
        waitUntil("the profile", () -> current() instanceof PublicProfileActivity);
        settle();
    }

    @Test
    public void rankingByReferralPointsPagesAndOpensAProfile() {
        // Carlos brought Javier, who brought three: 60 level-2 points. Lucia's only one joined long ago.
        server.store.member(3).referrer = 2;
        // Members 4 to 6 are referred by 3, who is referred by 2, so they are level-2 referrals of
        // member 2.
        for (int id = 4; id <= 6; id++) server.store.member(id).referrer = 3;
        // Member 7 gives member 1, the viewer, a level-1 referral, and member 8 below it a level-2
        // one.
        server.store.member(7).referrer = 1;
        server.store.member(8).referrer = 7;
        server.store.member(8).registered = Store.now() - 200L * 86400;

        ListView list = openRanking();
        assertEquals(10, list.getCount());
        assertEquals("Carlos", ((User) list.getItemAtPosition(0)).getName());
        // These two views show the viewer's own standing, second here behind Carlos, not a row's.
        assertEquals("2", text(R.id.position_textView));
        assertEquals("20", text(R.id.points_textView));
        scrollToEnd(list, 14);

        click(R.id.lastMounth_button);
        // The last-months tab puts a new ListView on screen, so the wait needs rows() to differ
        // from the old list, to hold rows and to show the viewer's points as 0.
        waitUntil("the last months", () -> rows() != list && rows().getCount() > 0 && text(R.id.points_textView).equals("0"));
        assertEquals(60, ((User) rows().getItemAtPosition(0)).getNpoints2());

        // Carlos is member 2, found by identifier in the new tab's list.
        tapMember(rows(), 2);
        assertEquals("Carlos", text(R.id.name_textView));

        // The information is shown on the first visit only.
        current().onBackPressed();
        // step() lets the first back press take effect before the second one closes the ranking.
        step();
        current().onBackPressed();
        waitUntil("the main screen", () -> !(current() instanceof RankingActivity));
        // On this second opening no information screen should come first; the check after settle()
        // proves the ranking is still on top.
        click(R.id.ranking_button);
        waitUntil("the ranking", () -> current() instanceof RankingActivity);
        settle();
        assertTrue(current() instanceof RankingActivity);
    }

    @Test
    public void theRankingShownAgainWhileAPageLoadsStartsAtItsFirstPage() {
        ListView list = openRanking();
        User first = (User) list.getItemAtPosition(0);
        // hold holds the ranking request and runs the runnable, which scrolls the first list to
        // its tenth row and so asks for a second page; both tab switches happen before the latch
        // is counted down.
        CountDownLatch go = hold("GET", "ws_get_ranking", () -> list.setSelection(9));
        click(R.id.lastMounth_button);
        click(R.id.global_button);
        go.countDown();
        settle();
        // After release the global tab must show just its first ten rows, headed by the same
        // member as before, not the page the old scroll asked for.
        assertEquals(10, rows().getCount());
        assertEquals(first.getIdentifier(), ((User) rows().getItemAtPosition(0)).getIdentifier());
    }

    @Test
    public void profileShowsTheMemberAndItsActionsWork() {
        Member carlos = server.store.member(2);
        // Each pair gives a question number and the single choice stored as done for it.
        for (int[] a : new int[][]{{12, 1201}, {13, 1303}}) {
            Member.Answered answered = new Member.Answered();
            answered.done.add(a[1]);
            carlos.answers.put(a[0], answered);
        }
        Member.Answered phrase = new Member.Answered();
        phrase.value = "Always up for a match";
        carlos.answers.put(1, phrase);
        // The viewer gets a subscription whose end lies after now before the profile is opened.
        server.store.member(1).subscription = 2;
        server.store.member(1).subscriptionUntil = Store.now() + 86400;

        tapMember(openRanking(), 2);
        assertEquals("31 years - Madrid", text(R.id.subtitle_textView));
        assertEquals("Football- Cooking", text(R.id.tags_textView));
        assertEquals("Single", text(R.id.question1_textView));
        assertEquals("University", text(R.id.question2_textView));
        assertTrue(texts(current().findViewById(R.id.presentationPhrase_layout)).contains("Always up for a match"));
        // Carlos was last seen a day ago, while the viewer is online.
        assertEquals(View.INVISIBLE, current().findViewById(R.id.online_view).getVisibility());
        // Opening the profile records a view keyed by the pair of viewer 1 and viewed member 2.
        assertTrue(server.store.views.containsKey(new Store.Pair(1, 2)));

        click(R.id.favorites_button);
        waitUntil("the favourite", () -> server.store.favourites.containsKey(new Store.Pair(1, 2)));
        click(R.id.blinks_button);
        waitUntil("the blink", () -> server.store.blinks.containsKey(new Store.Pair(1, 2)));
        settle();

        // The views button opens the gift catalog for the shown member, passing its id as the
        // userId extra.
        click(R.id.views_button);
        waitUntil("the gift catalog", () -> current() instanceof CatalogActivity);
        assertEquals(2, current().getIntent().getIntExtra("userId", 0));
        current().onBackPressed();
        step();

        click(R.id.messages_button);
        waitUntil("the chat", () -> current() instanceof ChatActivity);
        // Tapping messages makes the store hold exactly one conversation.
        assertEquals(1, server.store.conversations.size());
    }

    @Test
    public void aBlockedMembersProfileIsRefused() {
        ListView list = openRanking();
        tapMember(list, 2);
        click(R.id.options_button);
        // In the options dialog the neutral button reports the member and, below, the positive one
        // blocks it.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil("the report screen", () -> current() instanceof ReportUserActivity);
        // The report screen receives the whole User as a serializable extra.
        assertEquals(2, ((User) current().getIntent().getSerializableExtra("reportUser")).getIdentifier());
        current().onBackPressed();
        step();

        click(R.id.options_button);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the block", () -> server.store.blocks.containsKey(new Store.Pair(1, 2)));
        settle();

        // Back on the ranking the kept list still holds Carlos; tapping him now brings a refusal
        // dialog and leaves the name empty.
        current().onBackPressed();
        step();
        tapMember(list, 2);
        waitUntil("the refusal", () -> dialog() != null);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("This profile is not available."));
        assertEquals("", text(R.id.name_textView));
    }

    @Test
    public void galleryPagesThroughTheMembersPhotos() {
        server.store.member(3).online = true;
        tapMember(openRanking(), 3);
        assertEquals(View.VISIBLE, current().findViewById(R.id.online_view).getVisibility());
        // The gallery button's label matches the page count of the pager and the tab count checked
        // next.
        assertEquals("3", text(R.id.gallery_button));

        click(R.id.gallery_button);
        waitUntil("the gallery", () -> current() instanceof GalleryActivity);
        settle();
        ViewPager pager = current().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((TabLayout) current().findViewById(R.id.tab_layout)).getTabCount());
        assertEquals("Javier", text(R.id.name_textView));
        pager.setCurrentItem(2);
        settle();
        // Moving the pager to page 2 selects tab 2, so the tabs follow the pager.
        assertEquals(2, ((TabLayout) current().findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void recommendedUsersLoadTheirLastPageAndOpenProfiles() {
        // Members 2 to 13, twelve in all, become member 1's direct referrals.
        for (int id = 2; id <= 13; id++) server.store.member(id).referrer = 1;
        startMain(1);
        click(R.id.pointsLevel1_button);
        waitUntil("the level 1 list", () -> current() instanceof RecommendedUsersActivity && rows() != null && rows().getCount() > 0);
        assertEquals("Recommended, level 1", text(R.id.title_toolbar));
        // Ten rows make the first page; scrolling must bring all twelve, with member 13 among the
        // last loaded.
        assertEquals(10, rows().getCount());
        scrollToEnd(rows(), 12);

        tapMember(rows(), 13);
        assertEquals("Elena", text(R.id.name_textView));
    }
}
