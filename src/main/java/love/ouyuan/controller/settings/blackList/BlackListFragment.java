/*
 * Shows a paged list of blocked users from ConnectionManager_Settings.getBlackList, and lets each
 * user be unblocked or reported. onCreateView builds the adapter over the shared mItems list and
 * calls refresh, which resets paging and requests page 1. After that, the scroll listener asks for
 * further pages near the bottom while mPage does not exceed mTotalPage. The mRequesting flag
 * allows only one page request at a time. mActivity is set in onAttach, which runs before
 * onCreateView needs it.
 */
package love.ouyuan.controller.settings.blackList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.settings.SettingsActivity;
import love.ouyuan.controller.settings.blackList.reportUser.ReportUserActivity;
import love.ouyuan.model.User;
import love.ouyuan.service.ConnectionManager_Settings;
import love.ouyuan.service.ResponsesManager;

import org.json.JSONObject;

public class BlackListFragment extends BaseFragment {

    // Parent activity
    private SettingsActivity mActivity;

    // Adapter
    private ArrayList<User> mItems = new ArrayList<>();
    private BlackListAdapter mAdapter;

    // Nothing layout
    private LinearLayout mNothingLayout;

    // UnBlock item click Listener
    private View.OnClickListener mUnBlockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The adapter stored the row position as an Integer tag on the button, so it is
            // unboxed here to index mItems.
            int position = (int) v.getTag();
            final User user = mItems.get(position);

            if (user != null) {
                // The progress indicator stays on until the success callback turns it off.
                mActivity.showProgress(true);
                ConnectionManager_Settings.getInstance().unBlockUser(user.getIdentifier(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Remove item from list
                        mItems.remove(user);
                        // The user object captured at click time is removed, not the index, so the
                        // removal still targets that user if the list changed while the request
                        // was pending. The empty layout appears once the last user is gone.
                        mAdapter.notifyDataSetChanged();

                        // Set nothing layout
                        mNothingLayout.setVisibility(mItems.size() > 0 ? View.GONE : View.VISIBLE);

                        mActivity.showProgress(false);
                    }
                }, responseErrorListener);

            }
        }
    };

    // Report item click Listener
    private View.OnClickListener mReportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            User user = mItems.get(position);

            Intent intent = new Intent(mActivity, ReportUserActivity.class);
            Bundle bundle = new Bundle();
            // ReportUserActivity reads this extra under the same "reportUser" key and closes at
            // once if it is missing.
            bundle.putSerializable("reportUser", user);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    };

    // View creation
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_black_list, container, false);

        mNothingLayout = (LinearLayout) rootView.findViewById(R.id.nothing_layout);

        // items_ListView
        ListView itemsListView = (ListView) rootView.findViewById(R.id.items_ListView);

        // Adapter creation
        mAdapter = new BlackListAdapter(mActivity, mItems, mReportClickListener, mUnBlockClickListener);
        itemsListView.setAdapter(mAdapter);
        itemsListView.setOnScrollListener(mOnScrollListener);

        // Modify swipeRefreshLayout and refresh it
        mySwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                }
        );

        // The first load runs each time the view is created. refresh needs mAdapter and
        // mySwipeRefreshLayout, so it must come after both are set above.
        refresh();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set title
        mActivity.setTitleText(mActivity.getString(R.string.string_text_65));
    }

    // Attach
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (SettingsActivity) activity;
    }

    // Refresh
    private void refresh() {

        // Default vars
        mPage = 1;
        // Setting zero total pages keeps the scroll listener from asking for more until the first
        // response sets mTotalPage. Clearing and notifying empties the list on screen at once.
        mTotalPage = 0;

        mItems.clear();
        mAdapter.notifyDataSetChanged();

        getMoreItems();
    }

    // GET MORE RESULTS from API
    private void getMoreItems() {
        // Returning while a request is pending prevents duplicate page loads from repeated scroll
        // events or a pull to refresh during loading.
        if (mRequesting) {
            return;
        }

        mRequesting = true;
        mySwipeRefreshLayout.setRefreshing(true);

        ConnectionManager_Settings.getInstance().getBlackList(mPage, new ResponsesManager.ItemsListListener<User>() {
            @Override
            public void onSuccess(List<User> items, int totalPages) {

                // mPage advances only on success, so it always names the next page to fetch. For
                // example, after page 1 of 3 arrives, mPage is 2 and paging may continue.
                mPage++;
                mTotalPage = totalPages;

                mItems.addAll(items);
                mAdapter.notifyDataSetChanged();

                // Set nothing found
                mNothingLayout.setVisibility(mItems.size() > 0 ? View.GONE : View.VISIBLE);

                mySwipeRefreshLayout.setRefreshing(false);
                // The flag is cleared last, so more paging is allowed only once the new items are
                // in the list.
                mRequesting = false;

            }
        }, responseErrorListener);
    }

    // SCROLL LISTENER
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Load more items if we haven't reached the end
            if (!mRequesting && (firstVisibleItem + visibleItemCount >= mItems.size() - 2 && mPage <= mTotalPage)) {
                getMoreItems();
            }
        }
    };
}
