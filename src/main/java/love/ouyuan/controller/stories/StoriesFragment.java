/*
 * Shows happy stories as a swipeable stack of cards, loaded page by page from the server; after
 * the last page it starts over from the first. The CardStackView reads mItems through
 * StoriesCardAdapter, so every change to mItems is followed by notifyDataSetChanged. Swiping the
 * final card clears the list and calls getMoreItems or refresh, which both use the inherited page
 * counters and request flag. The card listener opens a public profile or a full-text screen, and
 * the back and next buttons reverse a swipe or animate one.
 */
package love.ouyuan.controller.stories;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.SwipeDirection;
import com.yuyakaido.android.cardstackview.internal.CardContainerView;

import java.util.LinkedList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.controller.settings.HelpTextActivity;
import love.ouyuan.model.Story;
import love.ouyuan.model.User;
import love.ouyuan.service.ConnectionManager;
import love.ouyuan.service.ConnectionManager_Stories;
import love.ouyuan.service.ResponsesManager;
import love.ouyuan.util.MyLog;

public class StoriesFragment extends BaseFragment {

    private MainActivity mActivity;

    private CardStackView mCardStackView;
    private StoriesCardAdapter mCardAdapter;
    private LinkedList<Story> mItems = new LinkedList<Story>();

    // Last Story card swiped away
    private Story mLastStoryCard;

    /**
     * Each handler ignores null input and only then starts another activity from the host.
     */
    private StoriesCardAdapter.StoriesCardListener mStoriesCardListener = new StoriesCardAdapter.StoriesCardListener() {
        @Override
        public void storiesCardVisitProfileUser(User user) {
            if (user != null) {
                Intent intent = new Intent(mActivity, PublicProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("userId", user.getIdentifier());
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        }

        @Override
        public void storiesSeeMoreText(Story story) {
            if (story != null &&
                    story.getFirst_user() != null &&
                    story.getFirst_user().getName() != null &&
                    story.getSecond_user() != null &&
                    story.getSecond_user().getName() != null &&
                    story.getMessage() != null) {
                Intent intent = new Intent(mActivity, HelpTextActivity.class);
                Bundle bundle = new Bundle();
                // With first name A and second name B the title reads "A & B"; the checks above
                // keep null out of the title and text.
                bundle.putString("title", story.getFirst_user().getName() + " & " + story.getSecond_user().getName());
                bundle.putString("text", story.getMessage());
                intent.putExtras(bundle);
                mActivity.startActivity(intent);

                // KPI
                ConnectionManager.getInstance().printKpi(14, 4);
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
            // After a swipe, topIndex is one past the card that left, so topIndex - 1 is that
            // card's position, and the bound check keeps getItem in range. mItems uses the same
            // indexes because the adapter was built on that list.
            if (mCardStackView.getTopIndex() <= mCardAdapter.getCount() &&
                    mCardAdapter.getItem(mCardStackView.getTopIndex() - 1) != null) {
                // Get the Story card object
                mLastStoryCard = mItems.get(mCardStackView.getTopIndex() - 1);
            }

            MyLog.d("CardStackView", "onCardSwiped: " + direction.toString());
            MyLog.d("CardStackView", "topIndex: " + mCardStackView.getTopIndex());
            // topIndex equal to the count means the last loaded card is gone. onSuccess has
            // already advanced mPage, so with totalPage 3 and only page 1 loaded, mPage is 2 and
            // the next page is fetched. Once page 3 is in, mPage is 4, which exceeds 3, so refresh
            // starts again at page 1.
            if (mCardStackView.getTopIndex() == mCardAdapter.getCount()) {
                // Clear adapter
                mItems.clear();
                mCardAdapter.notifyDataSetChanged();

                // Repeat by getting other items
                if (mPage <= mTotalPage) {
                    // There are MORE pages
                    getMoreItems();
                } else {
                    // NO more pages, RESTART from 1
                    refresh();
                }

            }
        }

        @Override
        public void onCardReversed() {
            MyLog.d("CardStackView", "onCardReversed");
            // A reversed card is back on the stack, so it no longer counts as the last one swiped
            // away.
            mLastStoryCard = null;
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
        // The cast lets this fragment run only inside MainActivity; any other host throws
        // ClassCastException here.
        mActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_stories, container, false);

        mCardStackView = (CardStackView) view.findViewById(R.id.stories_cardStackView);
        mCardStackView.setCardEventListener(mCardEventListener);
        // The adapter gets mItems itself, so items that getMoreItems adds reach the stack.
        mCardAdapter = new StoriesCardAdapter(mActivity, mItems, mStoriesCardListener);
        mCardStackView.setAdapter(mCardAdapter);

        ImageButton backImageButton = (ImageButton)  view.findViewById(R.id.back_imageButton);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCardStackView.reverse();
            }
        });

        ImageButton nextImageButton = (ImageButton)  view.findViewById(R.id.next_imageButton);
        nextImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRight();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stories load only when none are held yet, so returning to this screen keeps the current
        // deck and position.
        if (mItems.isEmpty()) {
            refresh();
        }
    }

    private void refresh() {
        mPage = 1;
        mTotalPage = 0;

        mItems.clear();
        mCardAdapter.notifyDataSetChanged();
        getMoreItems();
    }

    private void getMoreItems() {
        // mRequesting stops a second request while one is in flight; it is cleared at the end of
        // onSuccess.
        if (mRequesting) {
            return;
        }

        mRequesting = true;
        ConnectionManager_Stories.getInstance().getHappyStories(
                mPage,
                new ResponsesManager.ItemsListListener<Story>() {
                    @Override
                    public void onSuccess(List<Story> items, int totalPage) {
                        // mPage advances only after a page arrives, so it always names the next
                        // page to request.
                        mPage++;
                        mTotalPage = totalPage;

                        mItems.addAll(items);
                        mCardAdapter.notifyDataSetChanged();

                        mRequesting = false;
                    }
                },
                responseErrorListener
        );
    }

    private LinkedList<Story> extractRemainingStories() {
        LinkedList<Story> list = new LinkedList<>();
        // Collects the cards from the current top to the end of the adapter; an empty result means
        // no card is left, and swipeRight then does nothing.
        for (int i = mCardStackView.getTopIndex(); i < mCardAdapter.getCount(); i++) {
            list.add(mCardAdapter.getItem(i));
        }
        return list;
    }

    public void swipeRight() {
        if (extractRemainingStories().isEmpty()) {
            return;
        }

        CardContainerView target = mCardStackView.getTopView();
        ViewGroup targetOverlay = mCardStackView.getTopView().getOverlayContainer();

        // Rotation
        ValueAnimator rotation = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("rotation", 10f));
        rotation.setDuration(200);

        // Swiping out
        ValueAnimator translationX = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("translationX", 0f, 2000f));
        ValueAnimator translationY = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("translationY", 0f, 500f));
        translationX.setStartDelay(100);
        translationY.setStartDelay(100);
        translationX.setDuration(500);
        translationY.setDuration(500);
        AnimatorSet cardAnimationSet = new AnimatorSet();
        cardAnimationSet.playTogether(rotation, translationX, translationY);

        // Moving Labels overlay
        ObjectAnimator overlayAnimator = ObjectAnimator.ofFloat(targetOverlay, "alpha", 0f, 1f);
        overlayAnimator.setDuration(200);
        AnimatorSet overlayAnimationSet = new AnimatorSet();
        overlayAnimationSet.playTogether(overlayAnimator);

        // Both animation sets go to CardStackView, which plays them while swiping the top card to
        // the right.
        mCardStackView.swipe(SwipeDirection.Right, cardAnimationSet, overlayAnimationSet);
    }

}
