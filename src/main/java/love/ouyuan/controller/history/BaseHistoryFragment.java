/*
 * Base for two-tab history screens that list users in a paged grid. loadView binds the tab
 * buttons, pull-to-refresh and the grid, then calls refresh, which resets paging and asks the
 * selected tab's loader for page 1. The loaders here only set the busy flag and the spinner; a
 * subclass calls them first and then sends the request. Its reply reaches
 * responseItemsListListener, which appends the page, advances mPage and clears the flag. Scrolling
 * near the end asks for the next page until mPage passes the page count the reply reported. Cell
 * buttons open a chat or send a blink.
 */
package love.ouyuan.controller.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.chat.ChatActivity;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.model.Conversation;
import love.ouyuan.model.User;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager_Chat;
import love.ouyuan.service.ConnectionManager_Profile;
import love.ouyuan.service.ResponsesManager;

import org.json.JSONObject;

public class BaseHistoryFragment extends BaseFragment {


    public BaseHistoryAdapter mAdapter;
    public ArrayList<User> mItems = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity; any other activity throws
        // ClassCastException here.
        mActivity = (MainActivity) activity;
    }


    private FontedButton hisItemsButton, myItemsButton;

    /**
     * mAdapter must be set before this runs, since it is given to the grid and receives its
     * listeners here. The his tab starts selected. refresh runs last so that both buttons and
     * mNothingLayout exist before the first reply.
     */
    public void loadView(final View view) {
        hisItemsButton = (FontedButton) view.findViewById(R.id.hisItems_button);
        hisItemsButton.setSelected(true);
        hisItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state of the two buttons is the only record of the current tab;
                // refresh and the scroll listener read it to choose a loader.
                hisItemsButton.setSelected(true);
                myItemsButton.setSelected(false);
                refresh();
            }
        });

        myItemsButton = (FontedButton) view.findViewById(R.id.myItems_button);
        myItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hisItemsButton.setSelected(false);
                myItemsButton.setSelected(true);
                refresh();
            }
        });

        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        GridView gridView = (GridView) view.findViewById(R.id.items_gridView);
        gridView.setAdapter(this.mAdapter);
        this.mAdapter.setOnBlinkClickListener(mBlinkOnClickListener);
        this.mAdapter.setOnChatClickListener(mChatOnClickListener);

        gridView.setOnScrollListener(mOnScrollListener);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mItems is the list the adapter shows, so the grid position indexes it directly.
                User user = mItems.get(position);

                Intent intent = new Intent(mActivity, PublicProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("userId", user.getIdentifier());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        mNothingLayout = (LinearLayout) view.findViewById(R.id.nothing_layout);


        refresh();
    }

    private LinearLayout mNothingLayout;

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Example: with 20 items, first visible 14 and 6 visible, 14 + 6 = 20 reaches 18 and
            // the next page loads. After refresh mTotalPage is 0 and mPage is 1, so scrolling
            // loads nothing until the first reply reports the page count.
            if(!mRequesting && firstVisibleItem + visibleItemCount >= mItems.size()-2 && mPage <= mTotalPage) {

                if (hisItemsButton.isSelected())
                    loadHisItems();
                else
                    loadMyItems();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    public View.OnClickListener mChatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer position the adapter stored on the button.
            User user = mItems.get((int) v.getTag());
            if(user!=null)
                chatUser(user.getIdentifier());
        }
    };
    public View.OnClickListener mBlinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = mItems.get((int) v.getTag());
            if(user!=null)
                blinkUser(user.getIdentifier());
        }
    };




    /**
     * Resets the counters and empties the list before notifying, so the grid never shows rows from
     * the previous tab. The reply of a request still in flight is dropped.
     */
    public void refresh() {
        // A page count of 0 keeps the scroll listener from loading until a reply arrives.
        mPage = 1;
        mTotalPage = 0;
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        dropPendingPages();
        // This always wraps mItemsListener, the original listener, so repeated refreshes never
        // wrap a wrapper. That field holds the original only because its initializer runs after
        // responseItemsListListener's, so the two declarations must keep their order.
        responseItemsListListener = sinceLastRefresh(mItemsListener);
        if (hisItemsButton.isSelected())
            loadHisItems();
        else
            loadMyItems();
    }

    public void loadHisItems() {
        if(mRequesting)
            return;

        // The flag is set before the subclass sends its request; both loaders return early while
        // it is true, and onSuccess clears it.
        mRequesting = true;
        mySwipeRefreshLayout.setRefreshing(true);
    }

    public void loadMyItems() {
        if(mRequesting)
            return;

        mRequesting = true;
        mySwipeRefreshLayout.setRefreshing(true);
    }







    /*
     * ConnectionManager_History listeners
     **/
    public ResponsesManager.ItemsListListener<User> responseItemsListListener = new ResponsesManager.ItemsListListener<User>() {
        @Override
        public void onSuccess(List<User> response, int totalPage) {
            // mPage names the next page to fetch. Example: a first reply with totalPage 3 leaves
            // mPage at 2; pages 2 and 3 follow on scroll, after which mPage is 4 and the check
            // mPage <= mTotalPage stops further loads.
            mPage = mPage + 1;
            mTotalPage = totalPage;
            mItems.addAll(response);
            mAdapter.notifyDataSetChanged();
            mySwipeRefreshLayout.setRefreshing(false);
            mRequesting = false;
            // The empty-state layout is shown only once a reply leaves the list with no users, not
            // while loading.
            mNothingLayout.setVisibility(mItems.size()> 0? View.GONE : View.VISIBLE);
        }
    };
    /** The listener above; refresh sends new requests through a wrapper around it. */
    private final ResponsesManager.ItemsListListener<User> mItemsListener = responseItemsListListener;

    private void blinkUser(int userId) {
        // Success shows a localized confirmation; errors go to the inherited
        // responseErrorListener.
        mActivity.showProgress(true);
        ConnectionManager_Profile.getInstance().blinkUser(userId, new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {
                mActivity.showProgress(false);
                mActivity.showSuccessMessage(mActivity.getString(R.string.string_text_245));
            }
        }, responseErrorListener);
    }

    private void favoriteUser(int userId) {
        mActivity.showProgress(true);
        ConnectionManager_Profile.getInstance().favoriteUser(userId, new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {
                mActivity.showProgress(false);
                mActivity.showSuccessMessage(mActivity.getString(R.string.string_text_246));
            }
        }, responseErrorListener);
    }


    private void chatUser(int userId){

        // An expired subscription blocks chat unless the user has a present, in which case the
        // check falls through to opening the conversation.
        if(AppConfig.getInstance().isSubscriptionExpired() && !AppConfig.getInstance().getUser().isHave_present())
            showAlertSubscriptionExpired();
        else {

            // A chat with oneself is skipped without any message.
            if(userId != AppConfig.getInstance().getUser().getIdentifier())
                createConversation(userId);
        }
    }
    private void createConversation(int userId){
        mActivity.showProgress(true);
        // Unlike the match screen, this screen stays open after starting ChatActivity with the
        // conversation extra.
        ConnectionManager_Chat.getInstance().createConversation(userId, new Response.Listener<Conversation>() {
            @Override
            public void onResponse(Conversation conversation) {
                mActivity.showProgress(false);
                Intent intent = new Intent(mActivity, ChatActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("conversation", conversation);
                intent.putExtras(b);
                startActivity(intent);
            }
        }, responseErrorListener);
    }



}
