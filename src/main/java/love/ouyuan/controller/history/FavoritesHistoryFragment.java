package love.ouyuan.controller.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import love.ouyuan.R;
import love.ouyuan.model.User;
import love.ouyuan.service.ConnectionManager_History;
import love.ouyuan.service.ConnectionManager_Profile;
import love.ouyuan.service.ResponsesManager;

import org.json.JSONObject;

/**
 * Fragment for show a list of History Favorites.
 * This fragment use controls of BaseHistoryFragment
 */
public class FavoritesHistoryFragment extends BaseHistoryFragment {

    /**
     * Listener for remove a favorite user
     */
    public View.OnClickListener mRemoveFavoriteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's tag must be an Integer row position; the cast throws otherwise.
            int position = (Integer) v.getTag();

            User user = mItems.get(position);
            // A null entry at that position is ignored.
            if (user != null) {
                removeFavoriteUser(user.getIdentifier());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_history_favorites, container, false);

        mAdapter = new BaseHistoryAdapter(mActivity, R.layout.row_history_favorites_user, mItems);
        mAdapter.setOnRemoveFavClickListener(mRemoveFavoriteOnClickListener);

        loadView(view);

        return view;
    }

    @Override
    public void loadHisItems() {
        super.loadHisItems();

        // Hide remove button: only the user's own favorites can be removed.
        mAdapter.setShowRemoveButton(false);

        // The remove button is shown on the sent tab only. Received favorites load here; sent ones
        // load in loadMyItems.
        ConnectionManager_History.getInstance().getUsersFavoriteReceived(mPage, responseItemsListListener, responseErrorListener);
    }

    @Override
    public void loadMyItems() {
        super.loadMyItems();

        // Show remove button
        mAdapter.setShowRemoveButton(true);

        ConnectionManager_History.getInstance().getUsersFavoriteSent(mPage, responseItemsListListener, responseErrorListener);
    }

    //******* Methods call Web Service ***************//
    //************************************************//
    private void removeFavoriteUser(int idUserFav) {
        // Progress stays up until the delete answers. On success the whole list reloads from the
        // first page rather than dropping one row. Errors go to the shared responseErrorListener.
        mActivity.showProgress(true);

        ConnectionManager_Profile.getInstance().deleteFavoriteUser(idUserFav, new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {
                mActivity.showProgress(false);
                mActivity.showSuccessMessage(mActivity.getString(R.string.string_text_234));

                // Refresh list
                refresh();
            }
        }, responseErrorListener);
    }
}
