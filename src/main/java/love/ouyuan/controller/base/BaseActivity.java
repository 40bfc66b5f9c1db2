/*
 * Shared base for the app's activities. It listens for local broadcasts on MAIN_INTENT for the
 * whole lifetime of the activity and routes every back gesture through one backAction that walks
 * the fragment back stack. It also provides a lazily created progress HUD, ready-made Volley error
 * listeners and modal alerts. Broadcast extras choose the reaction: a notification count, an
 * expired-subscription message that leads to SettingsActivity, or a logout that restarts at
 * SplashActivity in a cleared task. MainActivity overrides goToFragment.
 */
package love.ouyuan.controller.base;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.svprogresshud.SVProgressHUD;

import love.ouyuan.R;
import love.ouyuan.controller.SplashActivity;
import love.ouyuan.controller.settings.SettingsActivity;

public class BaseActivity extends AppCompatActivity {

    public boolean mRequesting;
    private SVProgressHUD mSVProgressHUD;

    // Activities
    public static final int FILTER_ACTIVITY = 1001;
    public static final int PRODUCT_ACTIVITY = 1002;
    public static final int REGISTER_ACTIVITY = 1003;
    public static final int MYDATA_ACTIVITY = 1004;
    public static final int ORDERS_ACTIVITY = 1005;
    public static final int ALERTS_ACTIVITY = 1006;
    public static final int SETTINGS_ACTIVITY = 1007;
    public static final int WISHLIST_ACTIVITY = 1008;
    public static final int RESULT_OPEN_CART = 1009;
    public static final int CHECKOUT_ACTIVITY = 1010;

    /**
     * NotificationsCount, ExpiredSubscription and Logout are the extra keys mMessageReceiver
     * checks. One broadcast may carry several, and they are handled in that order.
     */
    public static final String NotificationsCount = "NotificationsCount";
    public static final String ExpiredSubscription = "ExpiredSubscription";
    public static final String Logout = "Logout";
    public static final String Chat = "Chat";

    /**
     * A result code, not a request code, set by mCartOnClickListener for the caller's
     * onActivityResult.
     */
    public static final int OPEN_CART = 33;

    /**
     * Action of the local broadcasts received by both this class and BaseFragment.
     */
    public static final String MAIN_INTENT = "MAIN_INTENT";

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so broadcasts still arrive while the
        // activity is stopped in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(MAIN_INTENT));
    }

    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without extras are ignored.
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().containsKey(NotificationsCount)) {
                    updateMessageReceiver(intent);
                }
                if (intent.getExtras().containsKey(ExpiredSubscription)) {
                    updateExpiredSubscription(intent);
                }
                if (intent.getExtras().containsKey(Logout)) {
                    Intent i = new Intent(context, SplashActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The cleared task closes every activity of the task, this one included, and
                    // leaves SplashActivity as the new root.
                    context.startActivity(i);
                }
            }
        }
    };

    public void setTitleText(String title) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the platform's default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onBackPressed, the toolbar up arrow and the home menu item all end in backAction too, so
     * back behaves the same from every source.
     */
    public void onBackPressed() {
        backAction();
        return;
    }

    @Override
    public boolean onSupportNavigateUp() {
        backAction();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pops while more than one fragment is stacked and otherwise finishes. With a count of 1 the
     * activity closes rather than showing an empty container.
     */
    public void backAction() {

        int count = getFragmentManager().getBackStackEntryCount();

        if (count > 1) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Does nothing here; MainActivity overrides it to replace the content fragment.
     */
    public void goToFragment(Fragment fragment) {

    }

    public void updateMessageReceiver(Intent intent) {
        intent.getIntExtra(NotificationsCount, 0);
    }

    /**
     * Called only when the extra exists; a null string value shows nothing. Both the button and a
     * cancel of the dialog open SettingsActivity.
     */
    public void updateExpiredSubscription(Intent intent) {
        String message = intent.getStringExtra(ExpiredSubscription);
        if (message != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(R.string.string_text_19);
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.string_text_22, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent subs = new Intent(BaseActivity.this, SettingsActivity.class);
                    startActivity(subs);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Intent subs = new Intent(BaseActivity.this, SettingsActivity.class);
                    startActivity(subs);
                }
            });
            builder.create().show();
        }
    }

    public View.OnClickListener finishOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reports RESULT_CANCELED to an activity that started this one for a result, then
            // closes.
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    public View.OnClickListener mCartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setResult(OPEN_CART);
            finish();
        }
    };

    /**
     * Creates the HUD on first use and reuses it, so a later false call dismisses the same HUD
     * that was shown.
     */
    public void showProgress(boolean requesting) {
        if (mSVProgressHUD == null) {
            mSVProgressHUD = new SVProgressHUD(this);
        }

        if (requesting) {
            mSVProgressHUD.show();
        }
        else {
            mSVProgressHUD.dismissImmediately();
        }
    }

    /**
     * Hides the progress HUD without telling the user; responseErrorListener below also shows the
     * error.
     */
    public Response.ErrorListener responseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showProgress(false);
        }
    };

    public Response.ErrorListener responseErrorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError error) {
            showProgress(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(error.getLocalizedMessage());
            // The button's handler is empty, so tapping it just closes the alert.
            builder.setPositiveButton(R.string.string_text_22, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }
    };

    public void showSuccessMessage(final String message) {
        if (mSVProgressHUD == null) {
            mSVProgressHUD = new SVProgressHUD(this);
        }
        // The Handler is bound to the calling thread's looper, so call this from the main thread.
        // The status appears 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSVProgressHUD.showSuccessWithStatus(message);
            }
        }, 500);
    }

    public void showErrorMessage(final String message) {
        if (mSVProgressHUD == null) {
            mSVProgressHUD = new SVProgressHUD(this);
        }
        Handler handler = new Handler();
        // Same 500 ms delay as showSuccessMessage.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSVProgressHUD.showErrorWithStatus(message);
            }
        }, 500);
    }

    /**
     * Plain modal notice with a dismiss-only button, unlike updateExpiredSubscription, which leads
     * to settings.
     */
    public void showAlertSubscriptionExpired() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setTitle(R.string.string_text_19);
        builder.setMessage(R.string.string_text_301);
        builder.setPositiveButton(R.string.string_text_22, null);
        builder.setCancelable(false);
        builder.create().show();
    }

    public void showAlertNeedVIP() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setTitle(R.string.string_text_19);
        builder.setMessage(R.string.string_text_308);
        builder.setPositiveButton(R.string.string_text_22, null);
        builder.setCancelable(false);
        builder.create().show();
    }

}
