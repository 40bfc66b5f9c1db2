/*
 * Shared base for fragments hosted by a BaseActivity. It keeps the host as mActivity, along with
 * its own progress HUD, error listeners and the state for paged lists. Paging uses mPage,
 * mTotalPage and the mRequesting flag. A refresh counter guards against stale replies:
 * dropPendingPages starts a refresh, and sinceLastRefresh wraps a page listener so that replies to
 * requests made before the latest refresh are dropped.
 */
package love.ouyuan.controller.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.svprogresshud.SVProgressHUD;

import love.ouyuan.R;

import java.util.List;

import love.ouyuan.service.ResponsesManager;

import org.json.JSONObject;

public class BaseFragment extends Fragment {

    /**
     * Set in onAttach; the cast throws ClassCastException if the host activity isn't a
     * BaseActivity.
     */
    public BaseActivity mActivity;

    public View mMainView;
    public View mProgressView;

    public SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Pages count from 1.
     */
    public int mPage = 1;
    public int mTotalPage;
    public boolean mRequesting;
    /**
     * Refreshes so far. A page requested before the latest refresh drops its reply.
     */
    public int mRefreshes;

    private SVProgressHUD mProgressHUD;


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses mActivity, which onAttach has already set, since attach comes before onCreate.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageReceiver, new IntentFilter(BaseActivity.MAIN_INTENT));
    }

    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Receives MAIN_INTENT broadcasts but takes no action.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    public void updateCartReceiver(Intent intent) {

    }

    public void updateSaloonReceiver() {

    }

    public void setupViews(View view) {

    }

    public View.OnClickListener cartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Hides the host activity's HUD, not this fragment's own mProgressHUD.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mActivity.showProgress(false);
        }
    };

    public Response.Listener responseSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

        }
    };

    public Response.ErrorListener responseErrorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError error) {
            mActivity.showProgress(false);
            // A failed page request no longer blocks the next one.
            mRequesting = false;
            // Stops a pull-to-refresh spinner left running by the failed request.
            if (mySwipeRefreshLayout != null && mySwipeRefreshLayout.isRefreshing()) {
                mySwipeRefreshLayout.setRefreshing(false);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(error.getLocalizedMessage());
            builder.setPositiveButton(R.string.string_text_22, null);
            builder.setCancelable(false);
            builder.create().show();
        }
    };

    /**
     * Starts a refresh: the replies of pages already requested are dropped, and the first page can
     * be requested at once.
     */
    public void dropPendingPages() {
        // Example: a page 2 request wrapped while mRefreshes is 0 keeps 0. This raises the count
        // to 1, so that reply is dropped, while the new page 1 request, wrapped at 1, gets
        // through.
        mRefreshes++;
        mRequesting = false;
    }

    /**
     * Passes a page's reply on to listener only if no refresh has started since this call.
     */
    public <T> ResponsesManager.ItemsListListener<T> sinceLastRefresh(final ResponsesManager.ItemsListListener<T> listener) {
        // Captured at wrap time, not at reply time, so the comparison tells whether a refresh
        // happened in between.
        final int refresh = mRefreshes;
        return new ResponsesManager.ItemsListListener<T>() {
            @Override
            public void onSuccess(List<T> list, int last_page) {
                // Only onSuccess goes through this check.
                if (refresh == mRefreshes) listener.onSuccess(list, last_page);
            }
        };
    }

    public void showProgress(boolean requesting) {
        // Reuse one HUD so the one that was shown is the one dismissed
        if (mProgressHUD == null) {
            mProgressHUD = new SVProgressHUD(mActivity);
        }
        if (requesting) {
            // A black mask sits behind the HUD while it is shown.
            mProgressHUD.showWithProgress("", SVProgressHUD.SVProgressHUDMaskType.Black);
        } else {
            // Uses dismiss here, while BaseActivity.showProgress uses dismissImmediately.
            mProgressHUD.dismiss();
        }
    }

    public void showAlertSubscriptionExpired() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.string_text_19);
        builder.setMessage(R.string.string_text_301);
        builder.setPositiveButton(R.string.string_text_22, null);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public BaseFragment() {
        super();
    }


    /**
     * Argument keys for fragment bundles.
     */
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

}
