package love.ouyuan.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Store;
import love.ouyuan.AppHarness;
import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.chat.ChatActivity;
import love.ouyuan.controller.discover.match.MatchActivity;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.service.ConnectionManager_Discover;

/** J23 discover cards, J24 the match screen. */
public class DiscoverTest extends AppHarness {

    /** Main screen of member 1 (Lucia) on the discover tab, its first page of cards shown. */
    private void openDiscover() {
        startMain(1);
        click(R.id.navigation_discover);
        waitUntil("the cards", () -> cards() != null && cards().getTopView() != null);
        settle();
    }

    private CardStackView cards() {
        return current().findViewById(R.id.discover_cardStackView);
    }

    private String top() {
        return ((TextView) cards().getTopView().findViewById(R.id.card_name_textView)).getText().toString();
    }

    /** A button swipe of the top card: its animators run for 600 ms, then the call is answered. */
    private void press(int button) {
        click(button);
        idleFor(700);
        settle();
    }

    /** A finger drag of the top card over half the screen to the right. */
    private void drag() {
        CardStackView view = cards();
        float x = 100, y = 300, far = x + view.getResources().getDisplayMetrics().widthPixels * 0.6f;
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x + 60},
                {MotionEvent.ACTION_MOVE, far}, {MotionEvent.ACTION_UP, far}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, (int) e[0], e[1], y, 0));
        }
        idleFor(300);
        settle();
    }

    @Test
    public void cardsLikeNopeFavouriteAndProfile() {
        openDiscover();
        // Pages come reversed: the last member of page 1 (Adrian) is on top; he already likes Lucia.
        assertEquals("Adrian", top());
        View card = cards().getTopView();
        assertTrue(texts(card).contains("33 " + app.getString(R.string.string_text_113) + " - Madrid"));
        assertTrue(texts(card).contains("Theatre"));
        assertTrue(texts(card).contains("Recommended"));

        click(R.id.card_favorite_button);
        settle();
        assertTrue(server.store.favourites.containsKey(new Store.Pair(1, 11)));
        click(R.id.card_favorite_button);
        settle();
        assertFalse(server.store.favourites.containsKey(new Store.Pair(1, 11)));

        press(R.id.nope_imageButton);
        assertTrue(server.store.dislikes.containsKey(new Store.Pair(1, 11)));
        assertEquals("Mateo", top());
        assertFalse(texts(cards().getTopView()).contains("Recommended"));

        // Mateo does not like Lucia: the like is kept and no match screen opens.
        press(R.id.like_imageButton);
        assertTrue(server.store.likes.containsKey(new Store.Pair(1, 10)));
        assertTrue(current() instanceof MainActivity);
        assertEquals("Hugo", top());

        click(R.id.card_viewProfile_button);
        waitUntil("the profile", () -> current() instanceof PublicProfileActivity);
        assertEquals(9, current().getIntent().getIntExtra("userId", 0));
    }

    @Test
    public void reverseBringsBackOnlyTheLastCard() {
        openDiscover();
        press(R.id.nope_imageButton);
        press(R.id.nope_imageButton);
        assertEquals("Hugo", top());

        click(R.id.card_reverse_button);
        assertEquals("Mateo", top());
        click(R.id.card_reverse_button);
        assertEquals("Mateo", top());
    }

    @Test
    public void matchScreenIgnoreOrOpenChat() {
        openDiscover();
        press(R.id.like_imageButton);
        waitUntil("the match screen", () -> current() instanceof MatchActivity);
        assertTrue(server.store.isMatch(1, 11));
        waitUntil("both avatars", () -> loaded(R.id.myAvatar_circleImageView) && loaded(R.id.matchUserAvatar_circleImageView));
        click(R.id.ignore_button);
        waitUntil("the cards again", () -> current() instanceof MainActivity);
        assertEquals("Mateo", top());

        press(R.id.nope_imageButton);
        press(R.id.like_imageButton);
        waitUntil("the match screen", () -> current() instanceof MatchActivity);
        click(R.id.openChat_button);
        waitUntil("the chat", () -> current() instanceof ChatActivity);
        assertTrue(server.store.conversations.stream().anyMatch(c -> c.a == 1 && c.b == 9));
        assertFalse(stack.stream().anyMatch(c -> c.get() instanceof MatchActivity));
    }

    /** Picasso has put the member's photo in this avatar. */
    private boolean loaded(int avatar) {
        Drawable d = ((ImageView) current().findViewById(avatar)).getDrawable();
        return d != null && d.getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** Answered members leave the feed, so the next page is empty and the feed starts again with the one left. */
    @Test
    public void theLastCardOfAPageAnsweredShowsTheNextMember() {
        openDiscover();
        for (int i = 0; i < 10; i++) press(R.id.nope_imageButton);
        waitUntil("the next member", () -> cards().getTopView() != null && top().equals("Sergio"));
    }

    /** Finger swipes send no like; the last card is put back and swiped off again on each new page. */
    @Test
    public void pagingPastTheLastPageStartsAgainAtPageOne() {
        openDiscover();
        for (int i = 0; i < 10; i++) drag();
        // Page 2 holds Sergio only; the card swiped before the reload stays one reverse away.
        assertEquals("Sergio", top());
        drag();
        assertEquals("Adrian", top());
        click(R.id.card_reverse_button);
        assertEquals("Sergio", top());
        assertTrue(server.store.likes.keySet().stream().noneMatch(p -> p.from == 1));
    }

    @Test
    public void aNopeAnswersItsCaller() {
        loggedInAs(1);
        List<Object> answers = new CopyOnWriteArrayList<>();
        ConnectionManager_Discover.getInstance().nopeUser(4, answers::add, answers::add);
        waitUntil("the answer", () -> !answers.isEmpty());
        assertTrue(answers.get(0) instanceof JSONObject);
        assertTrue(server.store.dislikes.containsKey(new Store.Pair(1, 4)));
    }

    /** After finger drags only, the card put back at the reload is swiped off the way of the last drag. */
    @Test
    public void thePutBackCardLeavesTheWayOfTheLastDrag() {
        openDiscover();
        Object fragment = ReflectionHelpers.getField(cards(), "cardEventListener");
        List<SwipeDirection> swiped = new ArrayList<>();
        cards().setCardEventListener((CardStackView.CardEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CardStackView.CardEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCardSwiped")) swiped.add((SwipeDirection) args[0]);
                    return method.invoke(fragment, args);
                }));
        for (int i = 0; i < 10; i++) drag();
        assertEquals(11, swiped.size());
        assertEquals(SwipeDirection.Right, swiped.get(10));
    }
}
