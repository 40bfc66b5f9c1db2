// Stand-in for com.yuyakaido.android:card-stack-view 1.x (not served): a stack of swipeable cards
// over an ArrayAdapter, usable from XML (<com.yuyakaido.android.cardstackview.CardStackView/>, no
// custom attributes). Cards are built in code (CardContainerView around the adapter's views).
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.yuyakaido.android.cardstackview.internal.CardContainerView;

/**
 * Shows the adapter's items from the top index on as a stack: the top card and up to two cards
 * below it. The top card leaves the stack by a horizontal finger drag past a third of the width,
 * or by swipe(...), which runs the caller's animators on it; then the top index moves to the next
 * item and the listener's onCardSwiped is called. reverse() brings back the last swiped card. A
 * tap on the stack (outside the card's own buttons) reports onCardClicked(top index). When
 * notifyDataSetChanged changes the adapter's count, the top index starts again at 0, unless
 * setPaginationReserved() was called just before.
 */
public class CardStackView extends FrameLayout {

    private static final int VISIBLE_COUNT = 3;
    private static final float SWIPE_THRESHOLD = 0.3f;
    private static final float SCALE_STEP = 0.05f;
    private static final float OFFSET_STEP_DP = 8f;
    private static final float MAX_ROTATION = 20f;
    private static final long RELEASE_DURATION = 250;

    private ArrayAdapter<?> adapter;
    private CardEventListener cardEventListener;
    private int topIndex;
    private int lastCount;
    private boolean paginationReserved;
    private AnimatorSet runningSwipe;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardStackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The top card is child 0 (found first by findViewById) but drawn and touched last.
        setChildrenDrawingOrderEnabled(true);
    }

    public interface CardEventListener {

        void onCardDragging(float percentX, float percentY);

        void onCardSwiped(SwipeDirection direction);

        void onCardReversed();

        void onCardMovedToOrigin();

        void onCardClicked(int index);
    }

    public void setCardEventListener(CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
    }

    /**
     * Shows this adapter's items from the first one and follows its changes.
     */
    public void setAdapter(ArrayAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        endRunningSwipe();
        this.adapter = adapter;
        topIndex = 0;
        lastCount = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
            lastCount = adapter.getCount();
        }
        loadCards();
    }

    /**
     * Adapter position of the top card; equals the count once every card was swiped.
     */
    public int getTopIndex() {
        return topIndex;
    }

    /**
     * The top card, or null when no card is left.
     */
    public CardContainerView getTopView() {
        return getChildCount() == 0 ? null : (CardContainerView) getChildAt(0);
    }

    /**
     * The next count change keeps the top index (items were added after the current ones).
     */
    public void setPaginationReserved() {
        paginationReserved = true;
    }

    public void swipe(SwipeDirection direction, AnimatorSet cardAnimatorSet) {
        swipe(direction, cardAnimatorSet, null);
    }

    /**
     * Runs the animators (built by the caller on getTopView() and its overlay) and, when the card
     * animation ends, moves to the next card and calls onCardSwiped. Ignored while another swipe
     * is running or when no card is left.
     */
    public void swipe(final SwipeDirection direction, AnimatorSet cardAnimatorSet, AnimatorSet overlayAnimatorSet) {
        if (getTopView() == null || runningSwipe != null) {
            return;
        }
        if (overlayAnimatorSet != null) {
            overlayAnimatorSet.start();
        }
        if (cardAnimatorSet == null || cardAnimatorSet.getChildAnimations().isEmpty()) {
            finishSwipe(direction);
            return;
        }
        runningSwipe = cardAnimatorSet;
        cardAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (runningSwipe == animation) {
                    runningSwipe = null;
                    finishSwipe(direction);
                }
            }
        });
        cardAnimatorSet.start();
    }

    /**
     * Brings back the last swiped card as the top card and calls onCardReversed. Does nothing at
     * the first card.
     */
    public void reverse() {
        endRunningSwipe();
        if (adapter == null || topIndex == 0) {
            return;
        }
        topIndex--;
        loadCards();
        if (cardEventListener != null) {
            cardEventListener.onCardReversed();
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (getTopView() != null && cardEventListener != null) {
            cardEventListener.onCardClicked(topIndex);
            return true;
        }
        return handled;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        return childCount - 1 - drawingPosition;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cards below the top one shrink towards their bottom edge, so they show under it.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setPivotX(getWidth() / 2f);
            getChildAt(i).setPivotY(getHeight());
        }
    }

    /**
     * Horizontal drags are taken from the card's children; taps and vertical scrolls stay theirs.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getTopView() == null || runningSwipe != null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        CardContainerView top = getTopView();
        if (top == null || runningSwipe != null) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    drag(top, dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    release(top, dx);
                } else {
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveToOrigin(top);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void onDataChanged() {
        endRunningSwipe();
        int count = adapter.getCount();
        if (count != lastCount && !paginationReserved) {
            topIndex = 0;
        }
        paginationReserved = false;
        lastCount = count;
        if (topIndex > count) {
            topIndex = count;
        }
        loadCards();
    }

    /**
     * Rebuilds the cards from the top index: child 0 is the top card.
     */
    private void loadCards() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int end = Math.min(topIndex + VISIBLE_COUNT, adapter.getCount());
        float offset = OFFSET_STEP_DP * getResources().getDisplayMetrics().density;
        for (int i = topIndex; i < end; i++) {
            int depth = i - topIndex;
            CardContainerView card = new CardContainerView(getContext());
            ViewGroup content = card.getContentContainer();
            content.addView(adapter.getView(i, null, content));
            card.setScaleX(1f - SCALE_STEP * depth);
            card.setScaleY(1f - SCALE_STEP * depth);
            card.setTranslationY(offset * depth);
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void finishSwipe(SwipeDirection direction) {
        topIndex++;
        loadCards();
        if (cardEventListener != null) {
            cardEventListener.onCardSwiped(direction);
        }
    }

    /**
     * Completes a running swipe at once (its card leaves and onCardSwiped is called).
     */
    private void endRunningSwipe() {
        if (runningSwipe != null) {
            runningSwipe.end();
        }
    }

    private void drag(CardContainerView top, float dx, float dy) {
        float width = swipeWidth();
        float height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        top.setTranslationX(dx);
        top.setTranslationY(dy);
        top.setRotation(MAX_ROTATION * clamp(dx / width));
        if (cardEventListener != null) {
            cardEventListener.onCardDragging(clamp(dx / width), clamp(dy / height));
        }
    }

    /**
     * Past the threshold the card flies out sideways; otherwise it goes back to its place.
     */
    private void release(CardContainerView top, float dx) {
        float width = swipeWidth();
        if (Math.abs(dx) > width * SWIPE_THRESHOLD) {
            float sign = Math.signum(dx);
            AnimatorSet out = new AnimatorSet();
            out.playTogether(
                    ObjectAnimator.ofFloat(top, "translationX", sign * width * 1.5f),
                    ObjectAnimator.ofFloat(top, "rotation", sign * MAX_ROTATION));
            out.setDuration(RELEASE_DURATION);
            swipe(sign > 0 ? SwipeDirection.Right : SwipeDirection.Left, out);
        } else {
            moveToOrigin(top);
        }
    }

    private void moveToOrigin(CardContainerView top) {
        AnimatorSet back = new AnimatorSet();
        back.playTogether(
                ObjectAnimator.ofFloat(top, "translationX", 0f),
                ObjectAnimator.ofFloat(top, "translationY", 0f),
                ObjectAnimator.ofFloat(top, "rotation", 0f));
        back.setDuration(RELEASE_DURATION);
        back.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (cardEventListener != null) {
                    cardEventListener.onCardMovedToOrigin();
                }
            }
        });
        back.start();
    }

    private float swipeWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private static float clamp(float value) {
        return Math.max(-1f, Math.min(1f, value));
    }
}
