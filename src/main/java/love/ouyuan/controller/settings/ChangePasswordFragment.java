/*
 * Lets the user change their account password. Three text fields hold the current password, the
 * new password and its confirmation, and each field has its own button that shows or hides its
 * text. The send button first runs local checks that show a dialog on failure. If they pass, it
 * shows the activity's progress indicator and sends the current and new passwords through the
 * settings connection manager. On success the fragment hides the indicator, shows a success
 * message and pops itself off the back stack. Errors go to the inherited error listener.
 */
package love.ouyuan.controller.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedEditText;
import love.ouyuan.service.ConnectionManager_Settings;
import love.ouyuan.service.ResponsesManager;

import org.json.JSONObject;

/**
 * ChangePasswordFragment
 * Fragmento para cambiar la contraseña
 */

public class ChangePasswordFragment extends BaseFragment {
    /**
     * These are set in onCreateView and then read by the toggle listeners, the send handler and
     * checkFields, so they are only valid once the view has been inflated.
     */
    private FontedEditText actualPasswordEditText;
    private FontedEditText newPasswordEditText;
    private FontedEditText confirmPasswordEditText;

    /**
     * This is assigned in onAttach, which the framework calls before onCreateView and onStart, so
     * those methods and the listeners can use it without checking.
     */
    private SettingsActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_change_password, container, false);

        // Actual password
        actualPasswordEditText = root.findViewById(R.id.actualPassword_editText);

        // New password
        newPasswordEditText = root.findViewById(R.id.newPassword_editText);

        // Confirm password
        confirmPasswordEditText = root.findViewById(R.id.confirmPassword_editText);

        // Show actual password button
        final ImageButton showActualPasswordButton = root.findViewById(R.id.showActualPassword_button);
        // The button's selected state records whether the field is showing plain text. Each click
        // flips that state and swaps the field's input type to match, so the icon and the field
        // stay in step.
        showActualPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showActualPasswordButton.isSelected()) {
                    showActualPasswordButton.setSelected(false);
                    // Combining the text class with the password variation masks the characters.
                    // Using the plain text class alone, as in the else branch, shows them.
                    actualPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    showActualPasswordButton.setSelected(true);
                    actualPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        // Show new password button
        final ImageButton showNewPasswordButton = root.findViewById(R.id.showNewPassword_button);
        showNewPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showNewPasswordButton.isSelected()) {
                    showNewPasswordButton.setSelected(false);
                    newPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    showNewPasswordButton.setSelected(true);
                    newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        // Show confirm password button
        final ImageButton showConfirmPasswordButton = root.findViewById(R.id.showConfirmPassword_button);
        showConfirmPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showConfirmPasswordButton.isSelected()) {
                    showConfirmPasswordButton.setSelected(false);
                    confirmPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    showConfirmPasswordButton.setSelected(true);
                    confirmPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        // Send button
        FontedButton sendButton = root.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is sent when checkFields returns false; that method has already shown
                // the dialog explaining which check failed.
                if (checkFields()) {
                    // Displays a progress indicator
                    mActivity.showProgress(true);

                    // Both passwords are read as plain strings when the button is tapped. The
                    // confirmation field is not sent, because checkFields has already required it
                    // to equal the new password.
                    ConnectionManager_Settings.getInstance().changePassword(actualPasswordEditText.getText().toString(), newPasswordEditText.getText().toString(), new ResponsesManager.SuccessResponse() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Remove progress indicator
                            mActivity.showProgress(false);

                            // Show success message
                            mActivity.showSuccessMessage(mActivity.getString(R.string.string_text_234));

                            // Return to previous fragment
                            getFragmentManager().popBackStack();
                        }
                    }, responseErrorListener);
                }
            }
        });

        // Return view
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set title text
        mActivity.setTitleText(mActivity.getString(R.string.string_text_63));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws a ClassCastException if the fragment is attached to any activity other
        // than SettingsActivity.
        mActivity = (SettingsActivity) activity;
    }

    /**
     * checkFields
     * Comprobar que todos los campos estén correctos
     *
     * @return booleano indicando si los datos están correctos
     */
    private boolean checkFields() {
        // One builder is prepared with a title, a button that only dismisses the dialog, and no
        // cancel-on-outside-touch. Each failing check then sets its own message and shows the
        // dialog. Checks run in order and stop at the first failure, so at most one dialog appears
        // per tap.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.string_text_19);
        builder.setPositiveButton(getString(R.string.string_text_22), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);

        // The current and new passwords must each have at least 4 characters. For example, "abc"
        // (length 3) is rejected and "abcd" (length 4) passes.
        if (actualPasswordEditText.getText().length() < 4) {
            builder.setMessage(R.string.string_text_21);
            builder.create().show();
            return false;
        }

        if (newPasswordEditText.getText().length() < 4) {
            builder.setMessage(R.string.string_text_21);
            builder.create().show();
            return false;
        }

        // The comparison is exact and case-sensitive, so "Abcd" against "abcd" fails. It runs only
        // after the new password has passed its length check.
        if (!confirmPasswordEditText.getText().toString().equals(newPasswordEditText.getText().toString())) {
            builder.setMessage(R.string.string_text_101);
            builder.create().show();
            return false;
        }

        return true;
    }
}
