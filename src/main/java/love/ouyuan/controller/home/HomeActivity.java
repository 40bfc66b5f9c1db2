/*
 * Signs a member in by one of three routes: username and password, a Facebook token, or a WeChat
 * code with openid. Each route goes to ConnectionManager_Login with the same success listener and
 * the inherited error listener. onCreate wires the buttons, registers the Facebook callback and
 * registers the WeChat API. Facebook answers arrive through onActivityResult and the callback, and
 * WeChat answers through onResp. Each route shows the progress indicator before its request, and
 * the shared success listener hides it, opens MainActivity and finishes this screen. The
 * forgot-password button opens a dialog that checks an email before it sends the recovery request.
 */
package love.ouyuan.controller.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Arrays;

import love.ouyuan.BuildConfig;
import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.controller.home.scanQR.ScanQRActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedEditText;
import love.ouyuan.model.User;
import love.ouyuan.service.ConnectionManager_Login;
import love.ouyuan.util.MyLog;
import love.ouyuan.util.Utils;

import org.json.JSONObject;

/**
 * Login screen for members who are not signed in. They log in with username and password, with
 * Facebook or with WeChat, ask for a new password, or start registration (ScanQRActivity). A
 * successful login opens MainActivity.
 */
public class HomeActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String TAG = "HomeActivity";

    /**
     * Read only when the login button is pressed. The username is trimmed there and the password
     * is not, so spaces in the password are sent as typed.
     */
    private FontedEditText mUsernameEditText;
    private FontedEditText mPasswordEditText;

    private CallbackManager mFacebookCallbackManager;
    /**
     * Created and registered in onCreate. The WeChat button sends its auth request through it.
     */
    private IWXAPI mWeChatApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.blue_green));

        mUsernameEditText = (FontedEditText) findViewById(R.id.username_editText);
        mPasswordEditText = (FontedEditText) findViewById(R.id.password_editText);

        FontedButton loginButton = (FontedButton) findViewById(R.id.login_button);
        loginButton.setOnClickListener(mLoginOnClickListener);

        FontedButton forgotPasswordButton = (FontedButton) findViewById(R.id.forgotPassword_button);
        forgotPasswordButton.setOnClickListener(mForgotPasswordOnClickListener);

        FontedButton facebookButton = (FontedButton) findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(mFacebookOnClickListener);

        FontedButton weChatButton = (FontedButton) findViewById(R.id.wechat_button);
        weChatButton.setOnClickListener(mWeChatOnClickListener);

        FontedButton registerButton = (FontedButton) findViewById(R.id.register_button);
        registerButton.setOnClickListener(mRegisterOnClickListener);

        // Facebook answers through this callback, WeChat through onResp.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, mFacebookCallback);

        // The app id from the build config goes both to the factory and to registerApp, and this
        // runs before any sendReq from the WeChat button.
        mWeChatApi = WXAPIFactory.createWXAPI(this, BuildConfig.WeChatAppId, true);
        mWeChatApi.registerApp(BuildConfig.WeChatAppId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login screen returns here.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // LISTENERS

    private View.OnClickListener mLoginOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String username = mUsernameEditText.getText().toString().trim();
            String password = mPasswordEditText.getText().toString();

            // Blank input never reaches the server. A username of only spaces trims to an empty
            // string and, like an empty password, only brings up the fill-fields alert.
            if (username.length() == 0 || password.length() == 0) {
                showAlert(getString(R.string.home_login_fill_fields));
                return;
            }

            // Progress is shown before the request, and the success listener hides it.
            showProgress(true);
            ConnectionManager_Login.getInstance().loginWithUsername(username, password, mLoginSuccessListener, responseErrorListener);
        }
    };

    private View.OnClickListener mFacebookOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the Facebook login and asks for the public profile and email. The result
            // reaches mFacebookCallback through onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(HomeActivity.this, Arrays.asList("public_profile", "email"));
        }
    };

    private View.OnClickListener mWeChatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SendAuth.Req req = new SendAuth.Req();
            // Scope and state are fixed strings sent with every WeChat auth request.
            req.scope = "snsapi_userinfo";
            req.state = "ouyuan_login";
            mWeChatApi.sendReq(req);
        }
    };

    private View.OnClickListener mForgotPasswordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showRecoverPasswordDialog();
        }
    };

    private View.OnClickListener mRegisterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Registration begins with the QR scan; its back action opens this screen again.
            startActivity(new Intent(HomeActivity.this, ScanQRActivity.class));
            finish();
        }
    };

    /**
     * LoginUserResponse has already stored the user and marked the session as logged in.
     */
    private Response.Listener<User> mLoginSuccessListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User user) {
            // Used by the username, Facebook and WeChat logins, so hiding progress here matches
            // the showProgress(true) of whichever route ran.
            showProgress(false);
            MyLog.d(TAG, "login done");

            Intent intent = new Intent(HomeActivity.this, MainActivity.class);
            startActivity(intent);
            // Finishing removes the login screen, so back from MainActivity does not return to it.
            finish();
        }
    };

    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            MyLog.d(TAG, "facebook login done");
            // Only the token string is sent. The server login then uses the same success and error
            // listeners as the password route.
            showProgress(true);
            ConnectionManager_Login.getInstance().loginWithFacebookToken(loginResult.getAccessToken().getToken(), mLoginSuccessListener, responseErrorListener);
        }

        @Override
        public void onCancel() {
            // No progress was shown before the Facebook screen, so a cancel only logs.
            MyLog.d(TAG, "facebook login cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            // The SDK's localized message is shown unchanged in the alert.
            showAlert(error.getLocalizedMessage());
        }
    };

    // WECHAT

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * WeChat's answer to the login request: the account's token and openid. Cancelled or denied
     * logins are ignored.
     */
    @Override
    public void onResp(BaseResp resp) {
        // Both checks are needed: the cast below is valid only for SendAuth.Resp, and only ERR_OK
        // carries a usable code.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            MyLog.d(TAG, "wechat login done");
            showProgress(true);
            // The auth code goes to the server together with the openid taken from the base
            // response.
            ConnectionManager_Login.getInstance().loginWithWeChatToken(((SendAuth.Resp) resp).code, resp.openId, mLoginSuccessListener, responseErrorListener);
        }
    }

    // AUX METHODS

    /**
     * Asks for the account's email and sends the recovery request.
     */
    private void showRecoverPasswordDialog() {
        final EditText emailEditText = new EditText(this);
        // The input type brings up an email keyboard for the single field of the dialog.
        emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEditText.setHint(R.string.home_email_hint);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.home_recover_password_title);
        builder.setMessage(R.string.home_recover_password_message);
        builder.setView(emailEditText);
        builder.setPositiveButton(R.string.home_recover_password_send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String email = emailEditText.getText().toString().trim();
                // The dialog closes on either button. An invalid email therefore leaves only the
                // error alert, and the member must open the recovery dialog again.
                if (!Utils.isEmailValid(email)) {
                    showAlert(getString(R.string.string_text_49));
                    return;
                }

                showProgress(true);
                // On success only a message is shown, and the member stays on the login screen to
                // sign in.
                ConnectionManager_Login.getInstance().recoverPassword(email, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showProgress(false);
                        showSuccessMessage(getString(R.string.home_recover_password_sent));
                    }
                }, responseErrorListener);
            }
        });
        // A null listener on the negative button just closes the dialog.
        builder.setNegativeButton(R.string.string_text_46, null);
        builder.create().show();
    }

    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_text_19);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.string_text_22, null);
        // Not cancelable, so only the positive button closes the alert.
        builder.setCancelable(false);
        builder.create().show();
    }
}
