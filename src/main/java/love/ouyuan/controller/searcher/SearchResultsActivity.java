/*
 * Runs a user search with the Filter passed in the intent and shows matches in a paginated grid.
 * Loading cycles through refresh, getMoreItems and its callbacks: refresh resets counters and
 * list, getMoreItems sends one request at a time under the mRequesting guard, success appends the
 * page and advances mPage, and failure clears the guard and shows an alert. Pull-to-refresh and
 * scrolling near the end re-enter that cycle. Each cell's blink and chat buttons carry their row
 * position as a tag, which the click listeners use to find the user before calling the profile or
 * chat service.
 */
package love.ouyuan.controller.searcher;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.controller.chat.ChatActivity;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Conversation;
import love.ouyuan.model.Filter;
import love.ouyuan.model.User;
import love.ouyuan.service.ConnectionManager_Chat;
import love.ouyuan.service.ConnectionManager_Profile;
import love.ouyuan.service.ConnectionManager_Searcher;
import love.ouyuan.service.ResponsesManager;

import org.json.JSONObject;

public class SearchResultsActivity extends BaseActivity {

    // Data
    private Filter mFilter;
    /**
     * Next page to request; starts at 1 and advances only on a successful response.
     */
    public int mPage = 1;
    /**
     * True while a search request is pending; both the success and error callbacks set it back to
     * false.
     */
    public boolean mRequesting;
    /**
     * Page count from the last response; 0 until the first one arrives, which disables
     * scroll-triggered loading.
     */
    public int mTotalPage;
    private ArrayList<User> mItems = new ArrayList<User>();
    private SearchResultsAdapter mAdapter;

    // Views
    private LinearLayout mNothingLayout;
    public SwipeRefreshLayout mySwipeRefreshLayout;

    // /////////////////////////////////////////////////
    // * Lifecycle
    // /////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_results);

        // Data
        mFilter = (Filter) getIntent().getSerializableExtra("filter");
        // Without a filter the layout stays on screen, but no views or listeners are set up and
        // nothing loads.
        if (mFilter == null)
            return;


        // Window
        Window window = getWindow();
        // setStatusBarColor takes effect only while this flag is set, so it is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.greeny_blue));

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // Views
        FontedTextView filterTextView = (FontedTextView) findViewById(R.id.filter_textView);
        filterTextView.setText(mFilter.getFilterText(this));


        // Setup refresh listener which triggers new data loading
        mySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                }
        );

        // GridView
        GridView gridView = (GridView) findViewById(R.id.items_gridView);

        // Create a new Adapter
        mAdapter = new SearchResultsAdapter(this, mItems, mBlinkOnClickListener, mChatOnClickListener);

        // Assign adapter to GridView
        gridView.setAdapter(mAdapter);
        gridView.setOnScrollListener(mOnScrollListener);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                User selectedItem = mItems.get(position);
                Intent i = new Intent(SearchResultsActivity.this, PublicProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("userId", selectedItem.getIdentifier());
                i.putExtras(bundle);
                startActivity(i);
            }
        });


        // Other Views
        mNothingLayout = (LinearLayout) findViewById(R.id.nothing_layout);
        FontedButton modifyButton = (FontedButton) findViewById(R.id.modify_filter_button);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only finishes this activity; no result is passed back.
                finish();
            }
        });


        // First Loading
        refresh();
    }


    // /////////////////////////////////////////////////
    // Methods
    // /////////////////////////////////////////////////
    private void refresh() {
        // Same reset as the first load: page 1, no known page count, empty grid.
        mPage = 1;
        mTotalPage = 0;
        mItems.clear();
        mAdapter.notifyDataSetChanged();

        getMoreItems();
    }

    private void getMoreItems() {
        if (mRequesting)
            return;
        mRequesting = true;
        mySwipeRefreshLayout.setRefreshing(true);

        // Sends the filter and page number; success delivers this page's users and the total page
        // count.
        ConnectionManager_Searcher.getInstance().searchUsersWithFilter(mFilter, mPage, new ResponsesManager.ItemsListListener<User>() {
            @Override
            public void onSuccess(List<User> items, int totalPage) {
                ++mPage;
                mTotalPage = totalPage;
                mItems.addAll(items);
                mAdapter.notifyDataSetChanged();
                mySwipeRefreshLayout.setRefreshing(false);
                mRequesting = false;
                mNothingLayout.setVisibility(mItems.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request no longer blocks the next one.
                mRequesting = false;
                // On failure the empty state reflects the pages already loaded, so it shows only
                // if none returned users.
                mNothingLayout.setVisibility(mItems.size() > 0 ? View.GONE : View.VISIBLE);

                // Stops the pull-to-refresh spinner only if it is still running.
                if (mySwipeRefreshLayout != null && mySwipeRefreshLayout.isRefreshing())
                    mySwipeRefreshLayout.setRefreshing(false);

                AlertDialog.Builder alert = new AlertDialog.Builder(SearchResultsActivity.this);
                alert.setTitle(R.string.string_text_19);
                alert.setMessage(error.getLocalizedMessage());
                alert.setPositiveButton(R.string.string_text_22, null);
                // Not cancelable: the alert closes only through its positive button.
                alert.setCancelable(false);
                alert.create().show();
            }
        });

    }


    /**
     * Shows progress, sends a blink for the given user, and on success hides progress and shows a
     * confirmation; failures go to responseErrorListener.
     */
    private void blinkUser(int userId) {
        showProgress(true);

        ConnectionManager_Profile.getInstance().blinkUser(userId, new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {
                showProgress(false);
                showSuccessMessage(getString(R.string.string_text_234));
            }
        }, responseErrorListener);
    }

    /**
     * On success, opens ChatActivity with the returned Conversation serialized under the
     * "conversation" key.
     */
    private void createConversation(int userId) {
        showProgress(true);

        ConnectionManager_Chat.getInstance().createConversation(userId, new Response.Listener<Conversation>() {
            @Override
            public void onResponse(Conversation result) {
                showProgress(false);

                Intent intent = new Intent(SearchResultsActivity.this, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("conversation", result);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }, responseErrorListener);
    }

    // /////////////////////////////////////////////////
    // Listeners
    // /////////////////////////////////////////////////
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Loads when the last visible cell is within two of the end of mItems, e.g. 12 items
            // with first visible 6 and 4 visible gives 10 >= 10; mPage <= mTotalPage stops it
            // after the last page.
            if(!mRequesting && ((firstVisibleItem + visibleItemCount) >= (mItems.size() - 2)) && mPage <= mTotalPage) {
                getMoreItems();
            }
        }
    };

    private View.OnClickListener mChatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer position set in getView; the cast unboxes it to index mItems.
            int position = (int)v.getTag();
            User selectedUser = mItems.get(position);
            // Skips the request when the list holds a null entry at that position.
            if(selectedUser != null)
                createConversation(selectedUser.getIdentifier());
        }
    };

    private View.OnClickListener mBlinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same position tag as the chat buttons, set on every bind in the adapter.
            int position = (int)v.getTag();
            User selectedUser = mItems.get(position);
            if(selectedUser != null)
                blinkUser(selectedUser.getIdentifier());
        }
    };
}
