// Stand-in for com.crystal:crystalrangeseekbar (not served): a two-thumb range bar, drawn in code
// and dragged by touch. Only the members SearcherFragment calls; usable from XML
// (<com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar/>, no custom attributes).
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Range bar with a minimum and a maximum thumb over whole values between the bar's bounds
 * (0..100 until set). The thumbs keep their place along the bar when the bounds change, so new
 * bounds leave the whole range selected unless the user moved a thumb. The change listener is told
 * each time a selected value changes (by dragging or by new bounds), the final-value listener when
 * a drag ends.
 */
public class CrystalRangeSeekbar extends View {

    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private static final int BAR_COLOR = Color.rgb(0xD6, 0xD6, 0xD6);
    private static final int HIGHLIGHT_COLOR = Color.rgb(0x2B, 0xB5, 0xA4);

    private float mMinValue = 0;
    private float mMaxValue = 100;
    /** Thumb places along the bar, 0 at the left end and 1 at the right end. */
    private float mMinPosition = 0;
    private float mMaxPosition = 1;
    private int mDraggedThumb = THUMB_NONE;

    private OnRangeSeekbarChangeListener mChangeListener;
    private OnRangeSeekbarFinalValueListener mFinalValueListener;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mThumbRadius;
    private float mBarHeight;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the library, which reads its own XML attributes, this stub passes attrs only to View,
     * so the bounds, colours and sizes always start from the fixed values above and here.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbRadius = dp(12);
        mBarHeight = dp(4);
        mBarPaint.setColor(BAR_COLOR);
        mHighlightPaint.setColor(HIGHLIGHT_COLOR);
        mThumbPaint.setColor(HIGHLIGHT_COLOR);
        mThumbBorderPaint.setColor(Color.WHITE);
        mThumbBorderPaint.setStyle(Paint.Style.STROKE);
        mThumbBorderPaint.setStrokeWidth(dp(2));
        setFocusable(true);
    }

    // ------------------------------------------------------------------------------------------
    // Values
    // ------------------------------------------------------------------------------------------

    /**
     * Sets the value at the left end of the bar.
     */
    public void setMinValue(float minValue) {
        Number oldMin = getSelectedMinValue();
        Number oldMax = getSelectedMaxValue();
        mMinValue = minValue;
        notifyIfChanged(oldMin, oldMax);
        invalidate();
    }

    /**
     * Sets the value at the right end of the bar.
     */
    public void setMaxValue(float maxValue) {
        Number oldMin = getSelectedMinValue();
        Number oldMax = getSelectedMaxValue();
        mMaxValue = maxValue;
        notifyIfChanged(oldMin, oldMax);
        invalidate();
    }

    /**
     * The whole value under the minimum thumb.
     */
    public Number getSelectedMinValue() {
        return valueAt(mMinPosition);
    }

    /**
     * The whole value under the maximum thumb.
     */
    public Number getSelectedMaxValue() {
        return valueAt(mMaxPosition);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        mChangeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        mFinalValueListener = listener;
    }

    private Integer valueAt(float position) {
        return Math.round(mMinValue + position * (mMaxValue - mMinValue));
    }

    private void notifyIfChanged(Number oldMin, Number oldMax) {
        if (mChangeListener != null
                && (!oldMin.equals(getSelectedMinValue()) || !oldMax.equals(getSelectedMaxValue()))) {
            mChangeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    // ------------------------------------------------------------------------------------------
    // Touch
    // ------------------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDraggedThumb = nearestThumb(event.getX());
                ViewParent parent = getParent();
                // Keeps a surrounding ScrollView from taking the drag.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveThumb(event.getX());
                    performClick();
                }
                boolean wasDragging = mDraggedThumb != THUMB_NONE;
                mDraggedThumb = THUMB_NONE;
                setPressed(false);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (wasDragging && mFinalValueListener != null) {
                    mFinalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The thumb closer to x. When both sit on the same place, the side of the touch decides.
     */
    private int nearestThumb(float x) {
        float minX = positionToX(mMinPosition);
        float maxX = positionToX(mMaxPosition);
        if (minX == maxX) {
            return x < minX ? THUMB_MIN : THUMB_MAX;
        }
        return Math.abs(x - minX) <= Math.abs(x - maxX) ? THUMB_MIN : THUMB_MAX;
    }

    private void moveThumb(float x) {
        if (mDraggedThumb == THUMB_NONE) {
            return;
        }
        Number oldMin = getSelectedMinValue();
        Number oldMax = getSelectedMaxValue();

        float position = snap(xToPosition(x));
        if (mDraggedThumb == THUMB_MIN) {
            mMinPosition = Math.min(position, mMaxPosition);
        } else {
            mMaxPosition = Math.max(position, mMinPosition);
        }
        notifyIfChanged(oldMin, oldMax);
        invalidate();
    }

    /**
     * Moves a place along the bar onto the nearest whole value.
     */
    private float snap(float position) {
        float range = mMaxValue - mMinValue;
        if (range == 0) {
            return position;
        }
        float snapped = (valueAt(position) - mMinValue) / range;
        return Math.max(0f, Math.min(1f, snapped));
    }

    private float barLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float barWidth() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius);
    }

    private float positionToX(float position) {
        return barLeft() + position * barWidth();
    }

    private float xToPosition(float x) {
        return Math.max(0f, Math.min(1f, (x - barLeft()) / barWidth()));
    }

    // ------------------------------------------------------------------------------------------
    // Drawing
    // ------------------------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantedWidth = getPaddingLeft() + getPaddingRight() + Math.round(dp(200));
        int wantedHeight = getPaddingTop() + getPaddingBottom() + Math.round(2 * mThumbRadius + dp(8));
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = positionToX(mMinPosition);
        float maxX = positionToX(mMaxPosition);

        mRect.set(barLeft(), centerY - mBarHeight / 2, barLeft() + barWidth(), centerY + mBarHeight / 2);
        canvas.drawRoundRect(mRect, mBarHeight / 2, mBarHeight / 2, mBarPaint);
        mRect.set(minX, centerY - mBarHeight / 2, maxX, centerY + mBarHeight / 2);
        canvas.drawRect(mRect, mHighlightPaint);

        drawThumb(canvas, minX, centerY, mDraggedThumb == THUMB_MIN);
        drawThumb(canvas, maxX, centerY, mDraggedThumb == THUMB_MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        float radius = pressed ? mThumbRadius : mThumbRadius * 0.85f;
        canvas.drawCircle(x, y, radius, mThumbPaint);
        canvas.drawCircle(x, y, radius, mThumbBorderPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
