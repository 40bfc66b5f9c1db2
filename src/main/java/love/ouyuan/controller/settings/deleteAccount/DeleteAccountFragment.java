/*
 * Lets the member delete the account. onCreateView builds a single-choice list, loads the reasons
 * with deleteAccountReasons and fills mReasons and the adapter side by side. The delete button
 * needs a checked row, then confirmDelete asks again and deleteAccount sends the identifier of the
 * chosen reason. mActivity, the host SettingsActivity captured in onAttach, gives the context, the
 * progress indicator and the title.
 */
package love.ouyuan.controller.settings.deleteAccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.settings.SettingsActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.model.Reason;
import love.ouyuan.service.ConnectionManager_Settings;

import org.json.JSONObject;

/**
 * Deletes the account. The member picks a reason from the server's list and confirms; a
 * successful deletion logs out, which takes the app back to the splash.
 */
public class DeleteAccountFragment extends BaseFragment {

    private SettingsActivity mActivity;

    private ListView mReasonsListView;
    private ArrayAdapter<String> mReasonsAdapter;
    /**
     * Holds the Reason objects behind the rows. The adapter holds only their texts, in the same
     * order.
     */
    private ArrayList<Reason> mReasons = new ArrayList<Reason>();

    public DeleteAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_delete_account, container, false);

        // Rows follow the order of mReasons, so the checked position selects the reason.
        mReasonsListView = (ListView) root.findViewById(R.id.reasons_listView);
        mReasonsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mReasonsAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_single_choice);
        mReasonsListView.setAdapter(mReasonsAdapter);

        FontedButton deleteButton = (FontedButton) root.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked the list returns INVALID_POSITION. The size check also
                // covers a position past the loaded reasons.
                int position = mReasonsListView.getCheckedItemPosition();
                if (position == ListView.INVALID_POSITION || position >= mReasons.size()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.string_text_19);
                    builder.setMessage(R.string.delete_account_choose_reason);
                    builder.setPositiveButton(R.string.string_text_22, null);
                    builder.setCancelable(false);
                    builder.create().show();
                } else {
                    confirmDelete(mReasons.get(position));
                }
            }
        });

        // The request starts each time the view is created, and progress stays shown until the
        // answer arrives.
        mActivity.showProgress(true);
        ConnectionManager_Settings.getInstance().deleteAccountReasons(new Response.Listener<List<Reason>>() {
            @Override
            public void onResponse(List<Reason> reasons) {
                mActivity.showProgress(false);
                // The list is null when the answer had no data array.
                mReasons.clear();
                // Both lists are cleared together, so their lengths and order stay equal even when
                // the answer is empty.
                mReasonsAdapter.clear();
                if (reasons != null) {
                    mReasons.addAll(reasons);
                    for (Reason reason : reasons) {
                        mReasonsAdapter.add(reason.getReason());
                    }
                }
            }
        }, responseErrorListener);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so the title comes back when this fragment is shown again.
        mActivity.setTitleText(mActivity.getString(R.string.delete_account_title));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires the host to be a SettingsActivity.
        mActivity = (SettingsActivity) activity;
    }

    private void confirmDelete(final Reason reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.delete_account_title);
        builder.setMessage(R.string.delete_account_confirm_message);
        // The positive button goes on to deleteAccount with the reason picked before. The negative
        // button leaves the account unchanged.
        builder.setPositiveButton(R.string.string_text_45, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteAccount(reason);
            }
        });
        builder.setNegativeButton(R.string.string_text_46, null);
        // Not cancelable, so the member must answer with one of the two buttons.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * On success the session is already cleared, and its logout broadcast restarts the app at the
     * splash.
     */
    private void deleteAccount(Reason reason) {
        mActivity.showProgress(true);
        // Only the reason's identifier is sent, and its text serves only the list.
        ConnectionManager_Settings.getInstance().deleteAccountWithReasonId(reason.getIdentifier(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mActivity.showProgress(false);
            }
        }, responseErrorListener);
    }
}
