/*
 * Runs the last account step of registration: it collects a username, password, optional email and
 * phone, has a verification code sent, checks that code and then creates the account. Usernames
 * and emails are checked with the server when their fields lose focus, and when the server answers
 * with suggested usernames a picker lets the user take one. Next runs checkFields, then either
 * calls verifyCode, which calls saveData on success, or calls saveData directly when the same
 * phone was already verified. The requested and verified flags live on the host RegisterActivity,
 * so they outlast this fragment's view, while the verified phone is kept here. A successful
 * registration opens the camera step and finishes the activity.
 */
package love.ouyuan.controller.home.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.home.register.registerCamera.RegisterCameraActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedEditText;
import love.ouyuan.model.User;
import love.ouyuan.service.ConnectionManager_Login;
import love.ouyuan.service.ResponsesManager;
import love.ouyuan.util.MyLog;
import love.ouyuan.util.Utils;

import org.json.JSONObject;

public class RegisterSevenFrament extends BaseFragment {
    /*UI Reference*/
    private FontedEditText mUserNameEditText;
    private FontedEditText mPassEditText;
    private FontedEditText mEmailEditText;
    private FontedEditText mPhoneEditText;
    private FontedEditText mVerifyCodeEditText;
    private FontedButton mRequestCodeButton;

    private View mVerifyCodeView;
    /**
     * Phone number the server last accepted a code for. Next compares it with the current phone
     * text, so editing the phone after verifying forces a new code check.
     */
    private String mVerifiedPhone;
    private ImageButton showPasswordButton;

    /*Variables*/
    private RegisterActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_register_seven, container, false);

        mUserNameEditText = (FontedEditText) view.findViewById(R.id.username_editText);
        // Username availability is checked with the server as soon as the field loses focus,
        // skipping an empty field, so a taken name is reported before Next is pressed.
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus){
                if (!hasFocus && mUserNameEditText.getText().toString().length() > 0){
                    validateUsername(mUserNameEditText.getText().toString());
                }
            }
        });
        mPassEditText = (FontedEditText) view.findViewById(R.id.password_editText);
        mEmailEditText = (FontedEditText) view.findViewById(R.id.email_editText);
        // Same blur check for email; an empty email is not checked because email is optional.
        mEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus){
                if (!hasFocus && mEmailEditText.getText().toString().length() > 0){
                    validateEmail(mEmailEditText.getText().toString());
                }
            }
        });
        mPhoneEditText = (FontedEditText) view.findViewById(R.id.phone_editText);
        mVerifyCodeEditText = (FontedEditText) view.findViewById(R.id.verifyCode_editText);

        showPasswordButton = (ImageButton) view.findViewById(R.id.showPassword_button);
        showPasswordButton.setOnClickListener(showPasswordOnClickListener);
        mRequestCodeButton = (FontedButton) view.findViewById(R.id.requestCode_button);
        mRequestCodeButton.setOnClickListener(requestCodeOnClickListener);
        mVerifyCodeView = view.findViewById(R.id.verifyCode_layout);

        FontedButton nextButton = (FontedButton) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(nextOnClickListener);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart rebuilds the code UI from the activity's flag because a recreated view starts
        // from the layout defaults, while the activity keeps whether a code was already requested.
        mActivity.setTitleAndColor(mActivity.getString(R.string.string_text_12), R.color.blue_green);
        // Once a code was requested, the button switches to its second label and the code field is
        // shown; otherwise the field stays hidden (GONE, taking no space).
        if (mActivity.isRequestedCode()){
            mRequestCodeButton.setText(R.string.string_text_287);
            mVerifyCodeView.setVisibility(View.VISIBLE);
        }else{
            mRequestCodeButton.setText(R.string.string_text_286);
            mVerifyCodeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a RegisterActivity, or this cast throws. onAttach runs before
        // onCreateView and onStart, so mActivity is set by the time they use it.
        mActivity = (RegisterActivity) activity;
    }

    /**
     * Checks the rules in a fixed order and shows a dialog only for the first one that fails,
     * returning false; true means every rule passed and no dialog was shown.
     */
    private boolean checkFields(){
        boolean validate = true;
        if (mUserNameEditText.getText().length() == 0){
            validate = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(R.string.string_text_20);
            builder.setPositiveButton(getString(R.string.string_text_22), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Not cancelable, so the dialog closes only through its button; the empty handler just
            // lets the button dismiss it.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }else if (mPassEditText.getText().length() < 4){
            // Reached when the password has fewer than 4 characters, so "abc" (length 3) fails and
            // "abcd" passes.
            validate = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(R.string.string_text_21);
            builder.setPositiveButton(getString(R.string.string_text_22), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }else if (mEmailEditText.getText().length() > 0 && !Utils.isEmailValid(mEmailEditText.getText().toString())){
            // Email is optional: an empty field skips this rule, but any typed text must pass
            // Utils.isEmailValid.
            validate = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(R.string.string_text_49);
            builder.setPositiveButton(getString(R.string.string_text_22), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }else if (mPhoneEditText.getText().length() == 0){
            // Phone is required because the verification code is tied to it.
            validate = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(R.string.string_text_20);
            builder.setPositiveButton(getString(R.string.string_text_22), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        return validate;
    }

    private void requestCode(String email, String phone){
        mActivity.showProgress(true);
        // Clearing the verified flag before asking for a new code means even the same phone must
        // have the new code checked before registering.
        mActivity.setVerifiedCode(false);

        // Failures go to the shared responseErrorListener inherited from BaseFragment; the success
        // branch is the only place here that hides the progress.
        ConnectionManager_Login.getInstance().requestValidateCode(phone, email, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyLog.d("validateCode", response.toString());
                mActivity.showProgress(false);
                // Stored on the activity so onStart shows the code field again if this view is
                // rebuilt.
                mActivity.setRequestedCode(true);
                mRequestCodeButton.setText(R.string.string_text_287);
                mVerifyCodeView.setVisibility(View.VISIBLE);
                // Focus moves to the now visible code field so the user can type the received code
                // right away.
                mVerifyCodeEditText.requestFocus();
                Toast.makeText(mActivity, R.string.string_text_287, Toast.LENGTH_LONG).show();
            }
        }, responseErrorListener);
    }

    private void verifyCode(String code, String phone){
        mActivity.showProgress(true);

        ConnectionManager_Login.getInstance().validateCode(phone, code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Marked verified, for this phone, before registering, so if registration fails,
                // Next goes straight to saveData without checking the code again while the phone
                // stays the same. The progress stays on because saveData shows it again.
                mActivity.setVerifiedCode(true);
                mVerifiedPhone = phone;
                saveData();
            }
        }, responseErrorListener);
    }

    private void saveData(){
        mActivity.showProgress(true);

        // All field texts are read at send time; Next only reaches here after verifying the
        // current phone, so the phone sent matches mVerifiedPhone.
        ConnectionManager_Login.getInstance().registerUser(
                mUserNameEditText.getText().toString(),
                mPassEditText.getText().toString(),
                mEmailEditText.getText().toString(),
                mPhoneEditText.getText().toString(),
                mActivity.getUserType(),
                new Response.Listener<User>() {
                    @Override
                    public void onResponse(User response) {
                        mActivity.showProgress(false);

                        Intent intent = new Intent(mActivity, RegisterCameraActivity.class);
                        Bundle bundle = new Bundle();
                        // The user type is passed on so the camera step knows which kind of
                        // account was made.
                        bundle.putInt("userType", mActivity.getUserType());
                        intent.putExtras(bundle);
                        mActivity.startActivity(intent);
                        // Finishing the activity removes the registration screens from the back
                        // stack once the account exists.
                        mActivity.finish();
                    }
                }, new ResponsesManager.ErrorListenerRegister() {
                    @Override
                    public void onErrorResponseRegister(VolleyError error, List<String> usernameList) {
                        mActivity.showProgress(false);
                        // When the server offers alternative usernames, the picker is shown with
                        // the error text as its title; otherwise only the error message is shown.
                        if (usernameList != null && usernameList.size() > 0){
                            showUsernamePicker(usernameList, error.getLocalizedMessage());
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle(R.string.string_text_19);
                            builder.setMessage(error.getLocalizedMessage());
                            builder.setPositiveButton(R.string.string_text_22, null);
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                });
    }

    private void validateUsername(String username){
        // Success goes to the inherited responseSuccessListener; no progress is shown because this
        // runs quietly on focus loss.
        ConnectionManager_Login.getInstance().validateUsername(username, responseSuccessListener, new ResponsesManager.ErrorListenerRegister() {
            @Override
            public void onErrorResponseRegister(VolleyError error, List<String> listUsernames) {
                if (listUsernames != null && listUsernames.size() > 0){
                    showUsernamePicker(listUsernames, error.getLocalizedMessage());
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.string_text_19);
                    builder.setMessage(error.getLocalizedMessage());
                    builder.setPositiveButton(R.string.string_text_22, null);
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    private void validateEmail(String email){
        // Format is checked locally first, so only well formed addresses reach the server.
        if (Utils.isEmailValid(email)){
            ConnectionManager_Login.getInstance().validateEmail(
                    email,
                    responseSuccessListener,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mActivity.showProgress(false);
                            // Also stops a pull to refresh spinner if the base class has one
                            // running.
                            if (mySwipeRefreshLayout != null && mySwipeRefreshLayout.isRefreshing()){
                                mySwipeRefreshLayout.setRefreshing(false);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setTitle(R.string.string_text_19);
                            builder.setMessage(error.getLocalizedMessage());
                            builder.setPositiveButton(R.string.string_text_22, null);
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            // Clearing the rejected address and refocusing keeps it from being
                            // submitted; since email is optional, an empty field then passes
                            // checkFields.
                            mEmailEditText.setText("");
                            mEmailEditText.requestFocus();
                        }
                    }
            );
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(R.string.string_text_49);
            builder.setPositiveButton(getString(R.string.string_text_22), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void showUsernamePicker(final List<String> usernameList, String title){
        // setItems takes an array, so the list is copied in order; index i in the dialog is index
        // i in usernameList.
        CharSequence[] options = new CharSequence[usernameList.size()];
        int i = 0;
        for (String username : usernameList){
            options[i] = username;
            i++;
        }

        // Cancelable, unlike the error dialogs, so the user can dismiss it and keep typing their
        // own name.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setCancelable(true)
                .setItems(options, new DialogInterface.OnClickListener() {
                    // The choice is the clicked row's position, which maps straight back into
                    // usernameList.
                    public void onClick(DialogInterface dialog, int choice) {
                        // Fill in the suggested username that was picked
                        mUserNameEditText.setText(usernameList.get(choice));
                    }
                });
        // Create the dialog and show it
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Listeners
     */
    private View.OnClickListener showPasswordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's selected state records whether the password is shown: selected means
            // plain text, not selected means masked.
            if (showPasswordButton.isSelected()){
                showPasswordButton.setSelected(false);
                // setInputType replaces the whole type, so both the text class and the password
                // variation must be given to mask again.
                mPassEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }else{
                showPasswordButton.setSelected(true);
                mPassEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    };

    private View.OnClickListener requestCodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The code is only sent once all fields pass, so it goes to the phone and email that
            // registration will use.
            if (checkFields()){
                requestCode(mEmailEditText.getText().toString(), mPhoneEditText.getText().toString());
            }
        }
    };

    private View.OnClickListener nextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkFields()){
                // There are three paths. If the code is already verified for this phone, the user
                // is registered directly. If a code was typed, it is checked first and registration
                // follows. Otherwise the user is asked to enter the code.
                if (mActivity.isVerifiedCode() && mPhoneEditText.getText().toString().equals(mVerifiedPhone)){
                    saveData();
                }else if (mVerifyCodeEditText.getText().length() > 0){
                    verifyCode(mVerifyCodeEditText.getText().toString(), mPhoneEditText.getText().toString());
                }else{
                    // No verified phone match and no typed code: the user is told to enter the
                    // code and nothing is sent.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.string_text_19);
                    builder.setMessage(R.string.string_text_300);
                    builder.setPositiveButton(getString(R.string.string_text_22), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    };
}
