// Stand-in for com.bigkoo:svprogresshud (not served): a small progress HUD laid over the
// activity's content view. Only the members the app calls (BaseActivity, BaseFragment).
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress HUD: a dark rounded box in the middle of the activity's content, with a spinner or a
 * success/error mark and an optional status text. The box is added to the activity's
 * android.R.id.content FrameLayout while shown and removed when dismissed.
 */
public class SVProgressHUD {

    private static final String TAG = "SVProgressHUD";

    /** How long a success or error message stays before it dismisses itself. */
    private static final long STATUS_DURATION = 1500;
    private static final long FADE_DURATION = 200;

    /**
     * Background behind the box. None: transparent, touches reach the screen. Black: dimmed, and
     * touches are swallowed while shown.
     */
    public enum SVProgressHUDMaskType {
        None,
        Black
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mRootView;
    private ProgressBar mProgressBar;
    private TextView mMarkView;
    private TextView mStatusView;

    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SVProgressHUD(Context context) {
        mContext = context;
    }

    /**
     * Shows the spinner with no text and no mask.
     */
    public void show() {
        showContent(SVProgressHUDMaskType.None, true, null, null);
    }

    /**
     * Shows the spinner with a status text (hidden when empty) over the given mask.
     */
    public void showWithProgress(String status, SVProgressHUDMaskType maskType) {
        showContent(maskType, true, null, status);
    }

    /**
     * Shows a check mark with the message, then dismisses itself after a short delay.
     */
    public void showSuccessWithStatus(String status) {
        showContent(SVProgressHUDMaskType.None, false, "\u2713", status);
        mHandler.postDelayed(mDismissRunnable, STATUS_DURATION);
    }

    /**
     * Shows a cross with the message, then dismisses itself after a short delay.
     */
    public void showErrorWithStatus(String status) {
        showContent(SVProgressHUDMaskType.None, false, "\u2715", status);
        mHandler.postDelayed(mDismissRunnable, STATUS_DURATION);
    }

    /**
     * Fades the HUD out and removes it.
     */
    public void dismiss() {
        mHandler.removeCallbacks(mDismissRunnable);
        if (!isShowing()) {
            return;
        }
        final View rootView = mRootView;
        rootView.animate().cancel();
        rootView.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // A show() during the fade brings the alpha back and keeps the view.
                if (rootView.getAlpha() == 0f) {
                    removeFromParent(rootView);
                }
            }
        });
    }

    /**
     * Removes the HUD at once, without fading.
     */
    public void dismissImmediately() {
        mHandler.removeCallbacks(mDismissRunnable);
        if (mRootView != null) {
            mRootView.animate().cancel();
            removeFromParent(mRootView);
        }
    }

    /**
     * True while the HUD is attached to the activity's content.
     */
    private boolean isShowing() {
        return mRootView != null && mRootView.getParent() != null;
    }

    private void showContent(SVProgressHUDMaskType maskType, boolean spinner, String mark, String status) {
        mHandler.removeCallbacks(mDismissRunnable);
        ViewGroup contentView = findContentView();
        if (contentView == null) {
            Log.d(TAG, "No activity content to show the HUD on");
            return;
        }
        if (mRootView == null) {
            buildViews();
        }
        mRootView.animate().cancel();
        mRootView.setAlpha(1f);

        if (maskType == SVProgressHUDMaskType.Black) {
            mRootView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
            mRootView.setClickable(true);
        } else {
            mRootView.setBackgroundColor(Color.TRANSPARENT);
            mRootView.setClickable(false);
        }

        mProgressBar.setVisibility(spinner ? View.VISIBLE : View.GONE);
        mMarkView.setVisibility(mark != null ? View.VISIBLE : View.GONE);
        mMarkView.setText(mark);
        boolean hasStatus = status != null && status.length() > 0;
        mStatusView.setVisibility(hasStatus ? View.VISIBLE : View.GONE);
        mStatusView.setText(status);

        if (mRootView.getParent() != contentView) {
            removeFromParent(mRootView);
            contentView.addView(mRootView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mRootView.bringToFront();
    }

    private void buildViews() {
        mRootView = new FrameLayout(mContext);

        LinearLayout box = new LinearLayout(mContext);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = dp(16);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth(dp(100));
        box.setMinimumHeight(dp(100));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(0xCC, 0x20, 0x20, 0x20));
        background.setCornerRadius(dp(10));
        box.setBackground(background);

        mProgressBar = new ProgressBar(mContext);
        mProgressBar.setIndeterminate(true);
        box.addView(mProgressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));

        mMarkView = new TextView(mContext);
        mMarkView.setTextColor(Color.WHITE);
        mMarkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        mMarkView.setGravity(Gravity.CENTER);
        box.addView(mMarkView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mStatusView = new TextView(mContext);
        mStatusView.setTextColor(Color.WHITE);
        mStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mStatusView.setGravity(Gravity.CENTER);
        mStatusView.setMaxWidth(dp(240));
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statusParams.topMargin = dp(8);
        box.addView(mStatusView, statusParams);

        mRootView.addView(box, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The content FrameLayout of the activity behind the context, or null without an activity.
     */
    private ViewGroup findContentView() {
        Context context = mContext;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return null;
        }
        return (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
    }

    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics()));
    }
}
