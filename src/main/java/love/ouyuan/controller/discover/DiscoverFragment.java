/*
 * Runs the discover screen: a CardStackView of user cards backed by mItems, loaded page by page
 * from the discover service, with like and nope buttons that animate the top card away and report
 * the choice to the server. Loading starts in onStart when mItems is empty. When the last card is
 * swiped, the list is cleared and the next page is fetched, or paging restarts at page 1.
 * mLastUserCard and lastSwipe remember the latest swipe so undo still works across a page change.
 * A right swipe that the server reports as a match opens MatchActivity.
 */
package love.ouyuan.controller.discover;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;
import com.yuyakaido.android.cardstackview.internal.CardContainerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.discover.match.MatchActivity;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.model.User;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager_Discover;
import love.ouyuan.service.ConnectionManager_Profile;
import love.ouyuan.service.ResponsesManager;
import love.ouyuan.util.MyLog;

import org.json.JSONObject;

public class DiscoverFragment extends BaseFragment {

    private CardStackView mCardStackView;
    private DiscoverCardAdapter mCardAdapter;
    private MainActivity mActivity;
    /**
     * This is also the adapter's backing list, so clearing or adding here changes what the stack
     * shows after notifyDataSetChanged.
     */
    public LinkedList<User> mItems = new LinkedList<>();
    /**
     * The most recently swiped user. It is set in onCardSwiped and cleared on reverse; a non-null
     * value means undo is possible.
     */
    private User mLastUserCard;

    private DiscoverCardAdapter.DiscoverCardListener mDiscoverCardListener = new DiscoverCardAdapter.DiscoverCardListener() {
        @Override
        public void discoverCardReverse() {
            mCardStackView.reverse();
        }

        @Override
        public boolean discoverExistLastUserCard() {
            return mLastUserCard != null;
        }

        @Override
        public void discoverCardFavoriteUser(final User user) {
            // Calls delete when the user is already a favorite and add otherwise; each success
            // callback hides the progress indicator.
            if (user == null) return;

            mActivity.showProgress(true);
            if (user.isIs_favorite()) {
                ConnectionManager_Profile.getInstance().deleteFavoriteUser(user.getIdentifier(), new ResponsesManager.SuccessResponse() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mActivity.showProgress(false);
                    }
                }, responseErrorListener);
            } else {
                ConnectionManager_Profile.getInstance().favoriteUser(user.getIdentifier(), new ResponsesManager.SuccessResponse() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mActivity.showProgress(false);
                    }
                }, responseErrorListener);
            }

            // The local flag flips right away, without waiting for the server, so the next bind
            // shows the new state; the adapter's icon swap depends on reading the old value before
            // this line.
            user.setIs_favorite(!user.isIs_favorite());

        }

        @Override
        public void discoverCardVisitProfileUser(final User user) {

            if (user != null) {
                // Ir al perfil usuario
                Intent myIntent = new Intent(mActivity, PublicProfileActivity.class);
                Bundle bundle = new Bundle();
                // Only the identifier is passed, under the "userId" key.
                bundle.putInt("userId", user.getIdentifier());
                myIntent.putExtras(bundle);
                mActivity.startActivity(myIntent);
            }

        }
    };

    private CardStackView.CardEventListener mCardEventListener = new CardStackView.CardEventListener() {
        @Override
        public void onCardDragging(float percentX, float percentY) {
            MyLog.d("CardStackView", "onCardDragging");
        }

        @Override
        public void onCardSwiped(SwipeDirection direction) {
            // Finger drags as well as the buttons set the direction of the put-back swipe.
            lastSwipe = direction;

            // topIndex counts the cards already swiped, so the card just swiped sits at
            // topIndex-1. Example: with 10 cards, the first swipe makes topIndex 1 and stores
            // mItems.get(0).
            if (mCardStackView.getTopIndex() <= mCardAdapter.getCount() && mCardAdapter.getItem(mCardStackView.getTopIndex()-1) != null) {
                mLastUserCard = mItems.get(mCardStackView.getTopIndex() - 1);
            }

            MyLog.d("CardStackView", "onCardSwiped: " + direction);
            MyLog.d("CardStackView", "topIndex: " + mCardStackView.getTopIndex());

            // A topIndex equal to the count means every card is gone. The list is emptied, and the
            // next page loads while mPage has not passed mTotalPage; after that, refresh restarts
            // at page 1. Example: after page 1 of 3, mPage is 2, so page 2 is requested.
            if (mCardStackView.getTopIndex() == mCardAdapter.getCount()) {
                mItems.clear();
                mCardAdapter.notifyDataSetChanged();
                if (mPage <= mTotalPage) {
                    getMoreItems();
                } else {
                    refresh();
                }
            }

        }

        @Override
        public void onCardReversed() {
            MyLog.d("CardStackView", "onCardReversed");
            // The remembered card is back on the stack, so undo stays off until the next swipe.
            mLastUserCard = null;
        }

        @Override
        public void onCardMovedToOrigin() {
            MyLog.d("CardStackView", "onCardMovedToOrigin");
        }

        @Override
        public void onCardClicked(int index) {
            MyLog.d("CardStackView", "onCardClicked: " + index);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity, or this cast throws; mActivity is handed to the adapter
        // and used for progress and intents.
        mActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_discover, container, false);

        mCardStackView = (CardStackView) v.findViewById(R.id.discover_cardStackView);
        mCardStackView.setCardEventListener(mCardEventListener);
        mCardAdapter = new DiscoverCardAdapter(mActivity, mItems, mDiscoverCardListener);
        mCardStackView.setAdapter(mCardAdapter);

        ImageButton nopeButton = (ImageButton) v.findViewById(R.id.nope_imageButton);
        nopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLeft();
            }
        });

        ImageButton likeButton = (ImageButton) v.findViewById(R.id.like_imageButton);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRight();
            }
        });

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Loads only when there are no cards, so coming back to the screen keeps the current stack
        // and page.
        if (mItems.isEmpty()) {
            refresh();
        }
    }

    /**
     * Resets paging to the first page with an unknown total and empties the stack before fetching.
     */
    private void refresh() {
        mPage = 1;
        mTotalPage = 0;
        mItems.clear();
        mCardAdapter.notifyDataSetChanged();
        getMoreItems();
    }

    private void getMoreItems() {
        // mRequesting blocks overlapping requests; it is cleared in the success callback.
        if (mRequesting) return;
        mRequesting = true;

        ConnectionManager_Discover.getInstance().getDiscoverUsers(mPage, new ResponsesManager.ItemsListListener<User>() {
            @Override
            public void onSuccess(List<User> items, int totalPage) {

                // Each page is reversed before being appended, so cards appear in the opposite
                // order to the server's list.
                List<User> reversedList = new ArrayList<>(items);
                Collections.reverse(reversedList);

                mPage++;
                mTotalPage = totalPage;
                mRequesting = false;
                // A remembered card is placed in front of the new page and swiped off at once, in
                // the lastSwipe direction with an empty animation. The new page shows first, and
                // the undo button can still bring that card back.
                if (mLastUserCard != null) {

                    mItems.add(mLastUserCard);
                    mItems.addAll(reversedList);
                    mCardAdapter.notifyDataSetChanged();
                    mCardStackView.swipe(lastSwipe, new AnimatorSet());

                } else {
                    mItems.addAll(reversedList);
                    mCardAdapter.notifyDataSetChanged();
                }
            }
        }, responseErrorListener);
    }

    private void reload() {
        // Hides the stack, then after one second empties the adapter (and mItems with it) and
        // shows the stack again.
        mCardStackView.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCardAdapter.clear();
                mCardAdapter.notifyDataSetChanged();
                mCardStackView.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * Copies the cards not yet swiped, from topIndex to the end; a used-up stack gives an empty
     * list.
     */
    private LinkedList<User> extractRemainingUsers() {
        LinkedList<User> userList = new LinkedList<>();
        for (int i = mCardStackView.getTopIndex(); i < mCardAdapter.getCount(); i++) {
            userList.add(mCardAdapter.getItem(i));
        }
        return userList;
    }

    /**
     * Rebuilds the adapter from the unswiped cards only, which drops those already swiped.
     */
    private void addFirst() {
        LinkedList<User> userList = extractRemainingUsers();
        mCardAdapter.clear();
        mCardAdapter.addAll(userList);
        mCardAdapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild as addFirst: only the unswiped cards stay in the adapter.
     */
    private void addLast() {
        LinkedList<User> userList = extractRemainingUsers();
        mCardAdapter.clear();
        mCardAdapter.addAll(userList);
        mCardAdapter.notifyDataSetChanged();
    }

    /**
     * Like addFirst, but also drops the current top card; does nothing when no card is left.
     */
    private void removeFirst() {
        LinkedList<User> userList = extractRemainingUsers();
        if (userList.isEmpty()) {
            return;
        }
        userList.removeFirst();
        mCardAdapter.clear();
        mCardAdapter.addAll(userList);
        mCardAdapter.notifyDataSetChanged();
    }

    /**
     * Drops the bottom card of the remaining stack; does nothing when none are left.
     */
    private void removeLast() {
        LinkedList<User> userList = extractRemainingUsers();
        if (userList.isEmpty()) {
            return;
        }
        userList.removeLast();
        mCardAdapter.clear();
        mCardAdapter.addAll(userList);
        mCardAdapter.notifyDataSetChanged();
    }

    private SwipeDirection lastSwipe;

    /**
     * Marks pagination as reserved on the stack view before refreshing the adapter.
     */
    private void paginate() {
        mCardStackView.setPaginationReserved();
        mCardAdapter.notifyDataSetChanged();
    }

    public void swipeLeft() {
        List<User> userList = extractRemainingUsers();
        // An empty remaining list means there is no top card, so there is nothing to animate or
        // report.
        if (userList.isEmpty()) {
            return;
        }

        final CardContainerView topView = mCardStackView.getTopView();
        final ViewGroup overlayContainer = mCardStackView.getTopView().getOverlayContainer();

        // The card tilts to -10 degrees over 200 ms. Starting at 100 ms, it slides 2000 px left
        // and 500 px down over 500 ms, while the overlay fades in over 200 ms.
        ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(
                topView,
                PropertyValuesHolder.ofFloat("rotation", -10f));
        rotation.setDuration(200);

        ValueAnimator translationX = ObjectAnimator.ofPropertyValuesHolder(
                topView,
                PropertyValuesHolder.ofFloat("translationX", 0f, -2000f));
        ValueAnimator translationY = ObjectAnimator.ofPropertyValuesHolder(
                topView,
                PropertyValuesHolder.ofFloat("translationY", 0f, 500f));
        translationX.setStartDelay(100);
        translationY.setStartDelay(100);
        translationX.setDuration(500);
        translationY.setDuration(500);

        AnimatorSet cardAnimationSet = new AnimatorSet();
        cardAnimationSet.playTogether(rotation, translationX, translationY);

        ValueAnimator alpha = ObjectAnimator.ofFloat(overlayContainer, "alpha", 0.0f, 1.0f);
        alpha.setDuration(200);
        AnimatorSet overlayAnimationSet = new AnimatorSet();
        overlayAnimationSet.playTogether(alpha);

        mCardStackView.swipe(SwipeDirection.Left, cardAnimationSet, overlayAnimationSet);
        lastSwipe = SwipeDirection.Left;

        // The first remaining user is the top card being swiped away; the server is told about the
        // rejection and its reply is ignored.
        final User user = userList.get(0);
        ConnectionManager_Discover.getInstance().nopeUser(user.getIdentifier(), new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, responseErrorListener);

    }

    public void swipeRight() {
        List<User> userList = extractRemainingUsers();
        if (userList.isEmpty()) {
            return;
        }

        View target = mCardStackView.getTopView();
        final ViewGroup overlayContainer = mCardStackView.getTopView().getOverlayContainer();

        // Mirrors swipeLeft: the card tilts to +10 degrees and slides 2000 px right instead of
        // left.
        ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(
                target,
                PropertyValuesHolder.ofFloat("rotation", 10f));
        rotation.setDuration(200);
        ValueAnimator translationX = ObjectAnimator.ofPropertyValuesHolder(
                target,
                PropertyValuesHolder.ofFloat("translationX", 0f, 2000f));
        ValueAnimator translationY = ObjectAnimator.ofPropertyValuesHolder(
                target,
                PropertyValuesHolder.ofFloat("translationY", 0f, 500f));
        translationX.setStartDelay(100);
        translationY.setStartDelay(100);
        translationX.setDuration(500);
        translationY.setDuration(500);
        AnimatorSet cardAnimationSet = new AnimatorSet();
        cardAnimationSet.playTogether(rotation, translationX, translationY);

        ValueAnimator alpha = ObjectAnimator.ofFloat(overlayContainer, "alpha", 0.0f, 1.0f);
        alpha.setDuration(200);
        AnimatorSet overlayAnimationSet = new AnimatorSet();
        overlayAnimationSet.playTogether(alpha);

        mCardStackView.swipe(SwipeDirection.Right, cardAnimationSet, overlayAnimationSet);
        lastSwipe = SwipeDirection.Right;

        // When the server answers true for this like, MatchActivity gets both the liked user and
        // the signed-in user from AppConfig as serializable extras.
        final User matchUser = userList.get(0);
        ConnectionManager_Discover.getInstance().likedUser(matchUser.getIdentifier(), new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (response) {
                    // Es match se lanza la view según el match
                    Intent myIntent = new Intent(mActivity, MatchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("matchUser", matchUser);
                    bundle.putSerializable("myUser", AppConfig.getInstance().getUser());
                    myIntent.putExtras(bundle);
                    startActivity(myIntent);
                }
            }
        }, responseErrorListener);

    }
}
