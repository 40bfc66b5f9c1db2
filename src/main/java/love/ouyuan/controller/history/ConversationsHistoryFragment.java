/*
 * Shows the user's conversations, or the results of a text search, as a paged list that loads the
 * next page as the user nears its end. refresh resets paging and empties the list, then
 * getMoreItems sends one request for page mPage through ConnectionManager_History. The success
 * listener appends that page, advances mPage and stores the page count, while the error listener
 * shows a dialog. mRequesting is set before each request and cleared by either listener, so a
 * second page is never requested while one is pending. Tapping a row opens the chat unless the
 * subscription has expired without a present.
 */
package love.ouyuan.controller.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.chat.ChatActivity;
import love.ouyuan.customViews.FontedEditText;
import love.ouyuan.model.Conversation;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager_History;
import love.ouyuan.service.ResponsesManager;

/**
 * Fragment for show a list with History MyConversations
 */
public class ConversationsHistoryFragment extends BaseFragment {

    public ConversationsAdapter mAdapter;

    /**
     * Backing list shared with mAdapter; it is cleared and appended to in place rather than
     * replaced, so the adapter keeps seeing the same object.
     */
    public ArrayList<Conversation> mItems = new ArrayList<>();

    // Text for filter results
    public String mTextToSearch;

    // Controls
    private FontedEditText mSearchEditText;
    private LinearLayout mNothingLayout;

    // Listener for get new items from server
    private ResponsesManager.ItemsListListener<Conversation> mItemsListListener = new ResponsesManager.ItemsListListener<Conversation>() {
        @Override
        public void onSuccess(List<Conversation> items, int total_pages) {
            // mPage now points at the next page to ask for; e.g. after page 1 of 3 arrives it
            // becomes 2, and after page 3 it becomes 4, which stops the scroll listener from
            // asking again.
            mPage++;
            mTotalPage = total_pages;

            mItems.addAll(items);
            mAdapter.notifyDataSetChanged();

            mySwipeRefreshLayout.setRefreshing(false);

            mRequesting = false;

            // The empty-state layout shows only when no conversation at all has been loaded, not
            // when a later page comes back empty.
            mNothingLayout.setVisibility(mItems.size() > 0 ? View.GONE : View.VISIBLE);
        }
    };
    public Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // mPage is not advanced on failure, so a later request asks for the same page again.
            mActivity.showProgress(false);
            // A failed request no longer blocks the next one.
            mRequesting = false;

            if (mySwipeRefreshLayout!=null && mySwipeRefreshLayout.isRefreshing())
                mySwipeRefreshLayout.setRefreshing(false);

            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            alert.setTitle(R.string.string_text_19);
            alert.setMessage(error.getLocalizedMessage());
            // A null listener makes the single button just dismiss the dialog, and since it is not
            // cancelable, back or an outside tap cannot close it.
            alert.setPositiveButton(R.string.string_text_22, null);
            alert.setCancelable(false);
            alert.create().show();

            mNothingLayout.setVisibility(mItems.size()>0? View.GONE : View.VISIBLE);
        }
    };

    // Listener for control scroll event
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads the next page when the last visible row is within two of the end and pages
            // remain. E.g. with 20 items, first visible 12 and 6 visible gives 18 >= 18, so page
            // mPage is requested. Right after refresh mTotalPage is 0, so 1 <= 0 fails and
            // scrolling cannot ask for more until the first response sets the page count.
            if ( !mRequesting && (firstVisibleItem + visibleItemCount) >= (mItems.size() - 2) && mPage <= mTotalPage) {
                getMoreItems();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity makes this cast throw.
        mActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_history_conversations, container, false);

        // Manage search text
        mSearchEditText = (FontedEditText) view.findViewById(R.id.search_editText);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false, leaving the action to the editor, only for a key event other than
                // Enter with an action that is neither IME_NULL nor search; a null event never
                // returns early, so any editor action without a key event runs the search.
                if (actionId != EditorInfo.IME_NULL && actionId != EditorInfo.IME_ACTION_SEARCH &&
                        event != null && event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }

                // Empty input is consumed without searching. Nothing in this fragment sets
                // mTextToSearch back to null, so once a search has run, pull-to-refresh and
                // onStart keep reloading that search.
                if (mSearchEditText.getText().toString().length() > 0) {
                    // Fill var for refresh
                    mTextToSearch = mSearchEditText.getText().toString();

                    // Clean text field
                    mSearchEditText.setText("");

                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

                    refresh();
                }
                return true;
            }
        });

        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                      @Override
                                                      public void onRefresh() {
                                                          refresh();
                                                      }
                                                  }
        );

        // Manage list
        mAdapter = new ConversationsAdapter(mActivity, mItems);

        ListView listView = (ListView) view.findViewById(R.id.items_listView);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(mOnScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Validate expire time for subscription
                if (AppConfig.getInstance().isSubscriptionExpired() && !AppConfig.getInstance().getUser().isHave_present())
                    showAlertSubscriptionExpired();
                else {
                    Conversation item = mItems.get(position);

                    Intent intent = new Intent(mActivity, ChatActivity.class);
                    Bundle args = new Bundle();
                    // putSerializable needs Conversation to be Serializable; the whole item
                    // travels to ChatActivity under the key conversation.
                    args.putSerializable("conversation", item);
                    intent.putExtras(args);

                    // Started from the activity, so the result reaches the activity's
                    // onActivityResult with request code CHAT_ACTIVITY.
                    mActivity.startActivityForResult(intent, ChatActivity.CHAT_ACTIVITY);
                }
            }
        });

        // Show message when have no items
        mNothingLayout = (LinearLayout) view.findViewById(R.id.nothing_layout);

        return view;
    }

    @Override
    public void onStart() {
        // refresh uses mAdapter and mySwipeRefreshLayout, both created in onCreateView, which runs
        // before onStart; each start reloads the list from page 1.
        super.onStart();

        // Do refresh
        refresh();
    }

    // ******* PRIVATE METHODS *********** //
    private void refresh() {
        // Refresh vars
        mPage = 1;
        // With page 1 and an empty list, the request below fetches the first page and the success
        // listener appends it to an empty mItems.
        mTotalPage = 0;
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        dropPendingPages();

        // Do refresh
        mySwipeRefreshLayout.setRefreshing(true);

        // Request more items
        getMoreItems();
    }

    private void getMoreItems() {
        // Only one request may be in flight. A call made while one is pending returns without
        // sending; refresh drops the pending one instead.
        if (mRequesting)
            return;

        mRequesting = true;
        // The request gets the listener returned by sinceLastRefresh rather than
        // mItemsListListener itself; a set mTextToSearch switches the call to the search request
        // with the same page number.
        ResponsesManager.ItemsListListener<Conversation> listener = sinceLastRefresh(mItemsListListener);

        // Validate if is for search text
        if (mTextToSearch != null)
            ConnectionManager_History.getInstance().searchConversations(mPage, mTextToSearch, listener, responseErrorListener);
        else
            ConnectionManager_History.getInstance().getMyConversations(mPage, listener, responseErrorListener);
    }
}
