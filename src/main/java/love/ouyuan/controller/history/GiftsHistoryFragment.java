/*
 * Shows a paged list of gifts, switching between received and sent gifts with two toggle buttons,
 * and lets the user activate an inactive gift from its row. refresh resets paging, empties the
 * list and requests page 1 for whichever toggle is selected. Scrolling near the end requests
 * further pages, and each successful reply appends items, advances mPage and records the total
 * page count. mRequesting keeps at most one page request in flight, and activating a gift triggers
 * a full refresh.
 */
package love.ouyuan.controller.history;

import android.app.Activity;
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
import love.ouyuan.controller.MainActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.model.Gift;
import love.ouyuan.service.ConnectionManager_History;
import love.ouyuan.service.ResponsesManager;

import org.json.JSONObject;

public class GiftsHistoryFragment extends BaseHistoryFragment {

    private LinearLayout mNothingLayout;

    private FontedButton hisItemsButton;
    private FontedButton myItemsButton;

    public GiftsAdapter mAdapter;
    /**
     * The adapter is given this same list instance, so the list is changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    public ArrayList<Gift> mItems = new ArrayList<Gift>();

    public ResponsesManager.ItemsListListener<Gift> responseItemsListListener = new ResponsesManager.ItemsListListener<Gift>() {
        @Override
        public void onSuccess(List<Gift> itemList, int totalPage) {
            // Advancing the page here makes the next load ask for the following page: after page 1
            // of 3 arrives mPage becomes 2, and after page 3 it becomes 4, which stops further
            // scroll loads.
            mPage++;
            mTotalPage = totalPage;
            mItems.addAll(itemList);
            mAdapter.notifyDataSetChanged();

            mySwipeRefreshLayout.setRefreshing(false);
            // Clearing the flag lets the scroll listener or refresh start the next request.
            mRequesting = false;

            // The empty-state layout appears only when the list is still empty after a reply.
            mNothingLayout.setVisibility(mItems.size() > 0 ? View.GONE : View.VISIBLE);
        }
    };
    /** The listener above; refresh sends new requests through a wrapper around it. */
    private final ResponsesManager.ItemsListListener<Gift> mItemsListener = responseItemsListListener;

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Loads the next page when the last visible row is within two of the end; with 20
            // items, first visible 12 and 6 visible, 18 >= 18 triggers. Right after refresh
            // mTotalPage is 0 and mPage is 1, so no scroll load starts until the first reply sets
            // the total.
            if (!mRequesting && firstVisibleItem + visibleItemCount >= mItems.size() - 2 && mPage <= mTotalPage) {
                // The selected toggle decides whether the received or the sent list is paged.
                if (hisItemsButton.isSelected()) {
                    loadHisItems();
                } else {
                    loadMyItems();
                }
            }
        }
    };

    public View.OnClickListener mActiveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row view's tag must hold its position as an Integer, or this cast fails.
            int position = (Integer) v.getTag();
            Gift item = mItems.get(position);
            // Only gifts whose active value is 0 are sent for activation, and clicks on any other
            // row do nothing.
            if (item != null && item.getActive() == 0) {
                activeGift(item.getIdentifier());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_history_gifts, container, false);

        // The adapter must exist before loadView, because loadView binds it to the list and its
        // closing refresh notifies it.
        mAdapter = new GiftsAdapter(mActivity, mItems);
        // Starts in received mode to match the toggle that loadView selects by default.
        mAdapter.setMyGiftsReceived(true);

        loadView(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is set here, before onCreateView uses it to build the adapter.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void loadView(View view) {
        hisItemsButton = (FontedButton) view.findViewById(R.id.hisItems_button);
        // The received toggle is selected by default, so the first refresh loads received gifts.
        hisItemsButton.setSelected(true);
        hisItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hisItemsButton.setSelected(true);
                myItemsButton.setSelected(false);
                // Each toggle keeps the adapter's mode in step with the selected button before
                // reloading from page 1.
                mAdapter.setMyGiftsReceived(true);
                refresh();
            }
        });
        myItemsButton = (FontedButton) view.findViewById(R.id.myItems_button);
        myItemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hisItemsButton.setSelected(false);
                myItemsButton.setSelected(true);
                mAdapter.setMyGiftsReceived(false);
                refresh();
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
        ListView listView = (ListView) view.findViewById(R.id.items_listView);
        listView.setAdapter(mAdapter);
        mAdapter.setOnActiveOnClickListener(mActiveOnClickListener);
        listView.setOnScrollListener(mOnScrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        mNothingLayout = (LinearLayout) view.findViewById(R.id.nothing_layout);

        // Loads page 1 only once every view and listener is in place.
        refresh();
    }

    @Override
    public void refresh() {
        // Setting mTotalPage to 0 also blocks scroll loads until the first reply arrives.
        mPage = 1;
        mTotalPage = 0;

        mItems.clear();
        mAdapter.notifyDataSetChanged();
        // The reply of a request still in flight is dropped.
        dropPendingPages();
        // Each refresh wraps the original listener held in mItemsListener rather than the previous
        // wrapper, and the later loadHisItems and loadMyItems calls pass this new wrapper.
        responseItemsListListener = sinceLastRefresh(mItemsListener);

        if (hisItemsButton.isSelected()) {
            loadHisItems();
        } else {
            loadMyItems();
        }
    }

    @Override
    public void loadHisItems() {
        // Returns without doing anything while a request is pending; onSuccess clears the flag.
        if (mRequesting) return;
        mRequesting = true;

        mySwipeRefreshLayout.setRefreshing(true);
        // Requests page mPage of received gifts, and the reply goes to the listener set by the
        // latest refresh.
        ConnectionManager_History.getInstance().getUsersGiftReceived(mPage, responseItemsListListener, responseErrorListener);
    }

    @Override
    public void loadMyItems() {
        if (mRequesting) return;
        mRequesting = true;

        mySwipeRefreshLayout.setRefreshing(true);
        // Same as loadHisItems, but for sent gifts.
        ConnectionManager_History.getInstance().getUsersGiftSent(mPage, responseItemsListListener, responseErrorListener);
    }

    private void activeGift(int usersGiftId) {
        ConnectionManager_History.getInstance().activeGiftWithId(usersGiftId, new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {
                // On success the whole list is reloaded from page 1 before the confirmation
                // message is shown.
                refresh();
                mActivity.showSuccessMessage(mActivity.getString(R.string.string_text_234));
            }
        }, responseErrorListener);
    }
}
