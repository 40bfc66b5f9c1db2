/*
 * Shows the views history in BaseHistoryAdapter rows laid out with row_searcher_user, reusing the
 * base fragment's list, paging state, view setup and response listeners.
 */
package love.ouyuan.controller.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import love.ouyuan.R;
import love.ouyuan.service.ConnectionManager_History;

public class ViewsHistoryFragment extends BaseHistoryFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_history_views, container, false);
        // The adapter wraps the inherited mItems list and must exist before loadView runs.
        mAdapter = new BaseHistoryAdapter(mActivity, R.layout.row_searcher_user, mItems);

        loadView(rootView);

        return rootView;

    }

    @Override
    public void loadHisItems() {
        // The base step runs first, then page mPage is requested with the inherited listeners.
        super.loadHisItems();
        ConnectionManager_History.getInstance().getUsersViewsReceived(mPage, responseItemsListListener, responseErrorListener);
    }

    @Override
    public void loadMyItems() {
        super.loadMyItems();
        ConnectionManager_History.getInstance().getUsersViewsReceived(mPage, responseItemsListListener, responseErrorListener);
    }
}
