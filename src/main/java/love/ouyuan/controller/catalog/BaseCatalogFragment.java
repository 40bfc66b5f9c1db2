/*
 * Base for the two catalog tabs. It keeps one product list that grows a page at a time as the user
 * scrolls, and wires up the SwipeRefreshLayout, RecyclerView and empty-state layout in loadView. A
 * subclass must create mAdapter over mItems in onCreateView and then call loadView. onStart then
 * calls refresh, which resets paging and calls getMoreItems; subclasses override that method to
 * send the request with responseItemsListListener. Each successful page advances mPage and appends
 * rows. The scroll listener asks for the next page until mPage passes the total page count the
 * server reported.
 */
package love.ouyuan.controller.catalog;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.model.Product;
import love.ouyuan.service.ResponsesManager;

public class BaseCatalogFragment extends BaseFragment {

    /**
     * Sort direction values sent with the catalog requests. Subclasses send kDSC while the
     * activity's sort-by-expensives button is selected and kASC otherwise.
     */
    public static final String kASC = "asc";
    public static final String kDSC = "desc";

    /**
     * Handed by reference to the adapters, so rows added or cleared here appear after
     * notifyDataSetChanged.
     */
    public ArrayList<Product> mItems = new ArrayList<>();
    public RecyclerView.Adapter mAdapter;
    public CatalogActivity mActivity;

    private LinearLayout mNothingLayout;

    public ResponsesManager.ItemsListListener<Product> responseItemsListListener = new ResponsesManager.ItemsListListener<Product>() {
        @Override
        public void onSuccess(List<Product> items, int totalPage) {
            // mPage holds the next page to request, so after page 1 arrives it becomes 2. The
            // total is taken again from each reply.
            mPage++;
            mTotalPage = totalPage;
            mItems.addAll(items);
            mAdapter.notifyDataSetChanged();
            mySwipeRefreshLayout.setRefreshing(false);
            mRequesting = false;
            // The empty-state layout shows only when the list is still empty after a reply.
            mNothingLayout.setVisibility(mItems.size() > 0 ? View.GONE : View.VISIBLE);
        }
    };
    /** The listener above; refresh sends new requests through a wrapper around it. */
    private final ResponsesManager.ItemsListListener<Product> mItemsListener = responseItemsListListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Because of this cast, the fragment can only be attached to a CatalogActivity. Subclasses
        // read its sort button, search text and user id through mActivity.
        mActivity = (CatalogActivity) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so mAdapter exists when refresh notifies it. Every start
        // reloads from page 1.
        refresh();
    }

    public void loadView(View view, RecyclerView.LayoutManager layoutManager) {
        mySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.item_recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(mOnScrollListener);
        recyclerView.setAdapter(mAdapter);

        mNothingLayout = (LinearLayout) view.findViewById(R.id.nothing_layout);
    }

    /**
     * The list is cleared and the adapter notified before the new request, so rows from the old
     * query or sort are not shown while it loads. The reply of a request still in flight is dropped.
     */
    public void refresh() {
        mPage = 1;
        mTotalPage = 0;
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        dropPendingPages();
        // Replaced before getMoreItems because subclasses pass responseItemsListListener to each
        // request, so the page requested below already uses the new wrapper.
        responseItemsListListener = sinceLastRefresh(mItemsListener);

        getMoreItems();
    }

    /**
     * Subclasses call this first and then send the request themselves.
     */
    public void getMoreItems() {
        if (mRequesting) {
            return;
        }
        // Cleared in onSuccess, on an error and by refresh.
        mRequesting = true;
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The cast needs a GridLayoutManager, and both subclasses pass one to loadView.
            GridLayoutManager lm = ((GridLayoutManager) recyclerView.getLayoutManager());
            int visibleItemCount = lm.getChildCount();
            int totalItemCount = lm.getItemCount();
            int pastVisiblesItems = lm.findFirstVisibleItemPosition();

            // load the next page when close to the end of the list
            if (!mRequesting) {
                // Example: with 20 rows and 6 visible from position 13, 6 + 13 = 19 >= 18, so the
                // next page is requested if mPage <= mTotalPage. After page 3 of 3, mPage is 4 and
                // loading stops.
                if ((visibleItemCount + pastVisiblesItems) >= mItems.size() - 2) {
                    if (mPage <= mTotalPage) {
                        getMoreItems();
                    }
                }
            }
        }
    };
}
