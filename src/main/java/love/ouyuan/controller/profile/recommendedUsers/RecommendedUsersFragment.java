/*
 * Shows one level of recommended users as an endlessly scrolling list. The level comes from the
 * bundle built by newInstance and picks both the server query and the empty-state text. Loading
 * runs refresh, then getMoreItems, then the success callback: refresh resets the page counters and
 * list, getMoreItems requests mPage while mRequesting blocks overlapping calls, and onSuccess
 * appends the page, advances mPage and stores the server's page count. Pull-to-refresh and the
 * scroll listener re-enter the same path, and tapping a row opens that user's public profile.
 */
package love.ouyuan.controller.profile.recommendedUsers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.User;
import love.ouyuan.service.ConnectionManager_Profile;
import love.ouyuan.service.ResponsesManager;

public class RecommendedUsersFragment extends BaseFragment {
    /**
     * Key under which newInstance stores the level and onCreate reads it back.
     */
    private static final String ARG_LEVEL = "param1";

    // Views
    private RecommendedUsersActivity mActivity;
    private LinearLayout mNothingLayout;

    // Data
    private int mLevel;
    /**
     * The same list object is handed to the adapter, so adding to or clearing it here changes what
     * the ListView shows once notifyDataSetChanged runs.
     */
    private ArrayList<User> mItems = new ArrayList<User>();
    private RecommendedUsersAdapter mAdapter;


    // /////////////////////////////////////////////////
    // * Lifecycle
    // /////////////////////////////////////////////////

    public static RecommendedUsersFragment newInstance(int level) {
        RecommendedUsersFragment fragment = new RecommendedUsersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LEVEL, level);
        fragment.setArguments(args);
        return fragment;
    }

    public RecommendedUsersFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mLevel stays 0.
            mLevel = getArguments().getInt(ARG_LEVEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_recommended, container, false);
        mNothingLayout = (LinearLayout) root.findViewById(R.id.nothing_layout);
        FontedTextView nothingTextView = (FontedTextView) root.findViewById(R.id.nothing_textView);
        // Level 1 gets its own message; any other value, including the default 0, gets the second
        // one.
        nothingTextView.setText(mLevel == 1 ? R.string.string_text_248 : R.string.string_text_249);

        ListView listView = (ListView) root.findViewById(R.id.items_ListView);

        // Create a new Adapter
        mAdapter = new RecommendedUsersAdapter(mActivity, mItems);

        // Assign adapter to ListView
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(mOnScrollListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row position indexes mItems directly because the adapter is backed by this
                // same list.
                User user = mItems.get(position);
                Intent i = new Intent(mActivity, PublicProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("userId", user.getIdentifier());
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        // Setup refresh listener which triggers new data loading
        mySwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                }
        );

        // First Loading
        refresh();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires this fragment to be hosted by RecommendedUsersActivity; any other host
        // throws ClassCastException.
        mActivity = (RecommendedUsersActivity) activity;
    }


    // /////////////////////////////////////////////////
    // Methods
    // /////////////////////////////////////////////////

    private void refresh() {
        // Pages are numbered from 1. Setting mTotalPage to 0 stops scroll-triggered loads until
        // the first response reports the real count.
        mPage = 1;
        mTotalPage = 0;
        mItems.clear();
        // Notifying right after clear keeps the ListView from reading positions that no longer
        // exist.
        mAdapter.notifyDataSetChanged();

        getMoreItems();
    }

    private void getMoreItems() {
        // Returns at once while a request is in flight, so only one page request is pending at a
        // time.
        if (mRequesting)
            return;
        mRequesting = true;
        mySwipeRefreshLayout.setRefreshing(true);

        ConnectionManager_Profile.getInstance().getRecommendedUsers(mPage, mLevel, new ResponsesManager.ItemsListListener<User>() {
            @Override
            public void onSuccess(List<User> items, int totalPage) {
                // The next request asks for the page after the one just received, e.g. receiving
                // page 1 leaves mPage at 2.
                ++mPage;
                mTotalPage = totalPage;
                mItems.addAll(items);
                mAdapter.notifyDataSetChanged();
                mySwipeRefreshLayout.setRefreshing(false);
                mRequesting = false;
                // The empty-state layout shows only when every page loaded so far returned no
                // users.
                mNothingLayout.setVisibility(mItems.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }, responseErrorListener);
    }


    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Loads when the last visible row is within two of the end. For example, with 20
            // items, first 15 and 4 visible, 19 >= 18. Loading runs only while mPage <= mTotalPage:
            // with totalPage 3 it requests pages 2 and 3, then stops once mPage is 4. mTotalPage 0 after
            // refresh blocks any load before the first response.
            if(!mRequesting && ((firstVisibleItem + visibleItemCount) >= (mItems.size() - 2)) && mPage <= mTotalPage) {
                getMoreItems();
            }
        }
    };
}
