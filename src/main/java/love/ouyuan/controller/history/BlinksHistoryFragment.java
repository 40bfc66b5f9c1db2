/*
 * Blink history screen: it inflates its layout, gives the base class an adapter over the shared
 * mItems list, then requests received or sent matches for the current page depending on the
 * selected tab.
 */
package love.ouyuan.controller.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import love.ouyuan.R;
import love.ouyuan.service.ConnectionManager_History;

public class BlinksHistoryFragment extends BaseHistoryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_history_blinks, container, false);

        // The adapter is created before loadView, which hands it to the grid and whose refresh
        // notifies it.
        mAdapter = new BaseHistoryAdapter(mActivity, R.layout.row_history_blink_user, mItems);


        loadView(rootView);

        return rootView;
    }


    @Override
    public void loadHisItems() {
        super.loadHisItems();
        // super runs first to set the busy flag and the spinner. The request uses mPage and
        // replies through responseItemsListListener, which after a refresh is the wrapper built
        // there.
        ConnectionManager_History.getInstance().getUsersMatchReceived( mPage, responseItemsListListener, responseErrorListener);
    }

    @Override
    public void loadMyItems() {
        super.loadMyItems();
        // Same path for the other tab, asking for the matches this user sent.
        ConnectionManager_History.getInstance().getUsersMatchSent( mPage, responseItemsListListener, responseErrorListener);
    }


}
