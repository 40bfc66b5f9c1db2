// Stand-in for com.github.guilhe:circular-progress-view (not served): a ring drawn in code whose
// coloured arc shows the progress. Only the member EditProfileActivity calls (setProgress); usable
// from XML (<com.github.guilhe.circularprogressview.CircularProgressView/>, no custom attributes).
package com.github.guilhe.circularprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Grey ring with a coloured arc from the top, clockwise, covering progress out of 100.
 */
public class CircularProgressView extends View {

    private static final float MAX = 100f;

    private float mProgress;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mThickness;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the library, which reads its own XML attributes, this stub passes attrs only to View,
     * so the ring always starts empty, 4 dp thick and in these two fixed colours.
     */
    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(mThickness);
        mBackgroundPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mThickness);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.rgb(0x2B, 0xB5, 0xA4));
    }

    /**
     * Sets the progress, kept between 0 and 100, and redraws.
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height) - mThickness;
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - size) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        mRect.set(left, top, left + size, top + size);

        canvas.drawOval(mRect, mBackgroundPaint);
        if (mProgress > 0) {
            canvas.drawArc(mRect, -90f, 360f * mProgress / MAX, false, mProgressPaint);
        }
    }
}
