/*
 * Draws a vertical column of dots near the right edge of a RecyclerView, one per adapter item, and
 * marks the item the LinearLayoutManager shows first. onDrawOver runs after the items are drawn.
 * It paints every dot in the inactive color, then paints one active dot over them. That dot slides
 * toward the next one in step with the horizontal scroll offset of the first visible child. Both
 * passes share one stroke Paint, and each pass sets its color before drawing.
 */
package love.ouyuan.controller.discover;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Pixels per dp, read once from the system display metrics; every size below is a dp count
     * times this, e.g. 20dp becomes 40px at a density of 2.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    private final int mMargin;
    private final int mIndicatorHeight;

    private final float mIndicatorStrokeWidth;
    private final float mIndicatorItemLength;
    private final float mIndicatorItemPadding;

    private int colorActive = 0xFFFFFFFF;
    private int colorInactive = 0xFF888888;

    // This interpolator creates the nice transitions between dots.
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    private final Paint mPaint;

    /**
     * These sizes give a dot radius of 2dp (half the 4dp item length), drawn with a 4dp stroke,
     * and a step of 12dp from one dot center to the next.
     */
    public LinePagerIndicatorDecoration() {
        mMargin = (int) (DP * 20);
        mIndicatorHeight = (int) (DP * 16);

        mIndicatorStrokeWidth = DP * 4;
        mIndicatorItemLength = DP * 4;
        mIndicatorItemPadding = DP * 8;

        mPaint = new Paint();
        mPaint.setStrokeWidth(mIndicatorStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // No bottom space is reserved, so the dots overlap the items instead of pushing them
        // apart.
        outRect.bottom = 0;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int itemCount = parent.getAdapter().getItemCount();

        float totalLength = mIndicatorItemLength * Math.max(0, itemCount - 1);

        float paddingBetweenItems = mIndicatorItemPadding * Math.max(0, itemCount - 1);

        // dots are laid out in a column near the right edge
        float indicatorStartX = parent.getWidth() - mMargin;

        // first dot sits mMargin below the top
        float indicatorPosY = mMargin;

        // Inactive dots are drawn first so that the highlight drawn after them covers the active
        // one.
        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

        // find active page (which should be highlighted)
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // NO_POSITION, as with an empty list, leaves only the inactive dots on screen.
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // find offset of active page (if the user is scrolling)
        final View activeChild = layoutManager.findViewByPosition(activePosition);
        int left = activeChild.getLeft();
        int width = activeChild.getWidth();
        int right = activeChild.getRight();

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        float progress = mInterpolator.getInterpolation(left * -1 / (float) width);

        // Example: a child scrolled halfway out has left = -width/2, a raw fraction of 0.5; the
        // accelerate-decelerate curve maps 0.5 to 0.5, so the highlight sits midway between two
        // dots.
        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress);
    }

    private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
        mPaint.setColor(colorInactive);

        // Every dot shares the column's x and moves down one step per item; at a density of 2,
        // three items land at y = 40, 64 and 88px.
        float x = indicatorStartX;
        float y = indicatorPosY;

        // distance between dots, including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        for (int i = 0; i < itemCount; i++) {
            c.drawCircle(x, y, mIndicatorItemLength/2, mPaint);
            y += itemWidth;
        }
    }

    private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY,
                                int highlightPosition, float progress) {

        mPaint.setColor(colorActive);

        // distance between dots, including padding
        final float itemWidth = mIndicatorItemLength + mIndicatorItemPadding;

        // Exact zero means the first visible child is flush at its left edge.
        if (progress == 0F) {
            // no swipe, draw a normal indicator
            float highlightStart = indicatorPosY + itemWidth * highlightPosition;

            c.drawCircle(indicatorStartX, highlightStart, mIndicatorItemLength/2, mPaint);

        } else {
            // The offset is progress times the 12dp step, so progress 1 would land on the next dot
            // and values in between move the highlight smoothly down the column.
            float highlightStart = indicatorPosY + itemWidth * highlightPosition;
            // calculate partial highlight
            float partialLength = mIndicatorItemLength * progress + mIndicatorItemPadding * progress;

            // draw the highlight moved toward the next item
            c.drawCircle(indicatorStartX, highlightStart + partialLength, mIndicatorItemLength/2, mPaint);
        }
    }

}
