package love.ouyuan.customViews;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that clicks once on press, then again every normalInterval ms after a first
 * wait of initialInterval ms, for as long as the view is held. Lifting the finger or a cancelled
 * touch stops it. It consumes the touch, so the view's own click listener is not called.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mInitialInterval;
    private final int mNormalInterval;
    private final View.OnClickListener mClickListener;
    private View mTouchedView;

    private final Runnable mRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTouchedView == null)
                return;
            // A view disabled by a click (for example at a limit) stops the repetition.
            if (mTouchedView.isEnabled()) {
                mHandler.postDelayed(this, mNormalInterval);
                mClickListener.onClick(mTouchedView);
            } else {
                stop();
            }
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        mInitialInterval = initialInterval;
        mNormalInterval = normalInterval;
        mClickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(mRepeatRunnable);
                mTouchedView = view;
                mTouchedView.setPressed(true);
                mHandler.postDelayed(mRepeatRunnable, mInitialInterval);
                mClickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stop();
                return true;
        }
        return false;
    }

    private void stop() {
        mHandler.removeCallbacks(mRepeatRunnable);
        if (mTouchedView != null) {
            mTouchedView.setPressed(false);
            mTouchedView = null;
        }
    }
}
