/*
 * Runs the registration flow as a series of fragments in one container, starting with
 * RegisterZeroFrament, and holds the state those fragments share: the downloaded form, the
 * collected responses, the user type and the code-request and verification flags. Fragments such
 * as RegisterFiveFrament call goToFragment to move forward, setTitleAndColor to restyle the screen
 * for their step, and downloadRegisterForm to fetch the form. backAction goes back one step, or
 * leaves for the QR scan screen when the first step is showing.
 */
package love.ouyuan.controller.home.register;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.controller.home.scanQR.ScanQRActivity;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.RegisterForm;
import love.ouyuan.model.RegisterFormResponses;
import love.ouyuan.service.ConnectionManager_Login;

public class RegisterActivity extends BaseActivity
{
    private FontedTextView titleToolbar;
    private View rootView;

    /**
     * Created up front so fragments can write answers into it before the form has downloaded; this
     * class never replaces it.
     */
    private RegisterFormResponses mRegisterFormResponses = new RegisterFormResponses();
    /**
     * Null until a download succeeds; once it is set, downloadRegisterForm returns at once without
     * asking the server again.
     */
    private RegisterForm mRegisterForm;

    private int userType;
    private boolean requestedCode;
    private boolean verifiedCode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        titleToolbar = (FontedTextView) findViewById(R.id.title_toolbar);
        rootView = findViewById(R.id.root_view);
        // goToFragment also puts this first step on the back stack, so a back-stack count of 1
        // means the first step is showing; backAction relies on this.
        goToFragment(new RegisterZeroFrament());
    }

    @Override
    public void goToFragment(Fragment fragment)
    {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        // Every step adds a back-stack entry, which is what lets backAction pop back to the
        // previous step.
        transaction.addToBackStack(null);
        transaction.replace(R.id.content_register, fragment, "content_register");
        transaction.commit();
    }

    /**
     * colorId is a color resource id, not a color value, and is resolved through getResources; a
     * null title clears the toolbar text.
     */
    public void setTitleAndColor(String title, int colorId)
    {
        if(title != null)
        {
            titleToolbar.setText(title);
        } else
        {
            titleToolbar.setText("");
        }
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(colorId));
        rootView.setBackgroundColor(this.getResources().getColor(colorId));
    }

    @Override
    public void backAction()
    {
        // The count must be above 1 because the first fragment is itself an entry; popping it
        // would leave the container empty, so at that point the user is sent to ScanQRActivity
        // instead.
        if(getFragmentManager().getBackStackEntryCount() > 1 )
        {
            getFragmentManager().popBackStack();
        } else
        {
            Intent intent = new Intent(this, ScanQRActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void downloadRegisterForm()
    {
        if(mRegisterForm != null)
        {
            return;
        }
        showProgress(true);
        ConnectionManager_Login.getInstance().downloadRegisterForm(new Response.Listener<RegisterForm>() {
            @Override
            public void onResponse(RegisterForm registerForm) {
                mRegisterForm = registerForm;
                showProgress(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                // The dialog cannot be cancelled and its only button calls this method again, so
                // the user stays on this dialog until a download succeeds.
                AlertDialog.Builder builder=new AlertDialog.Builder(RegisterActivity.this);
                builder.setTitle(RegisterActivity.this.getString(R.string.string_text_19));
                builder.setMessage(error.getLocalizedMessage());
                builder.setPositiveButton(RegisterActivity.this.getString(R.string.string_text_22), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadRegisterForm();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }
    
    public RegisterForm getRegisterForm()
    {
        return mRegisterForm;
    }

    public RegisterFormResponses getRegisterFormResponses()
    {
        return mRegisterFormResponses;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isRequestedCode() {
        return requestedCode;
    }

    public void setRequestedCode(boolean requestedCode) {
        this.requestedCode = requestedCode;
    }

    public boolean isVerifiedCode() {
        return verifiedCode;
    }

    public void setVerifiedCode(boolean verifiedCode) {
        this.verifiedCode = verifiedCode;
    }
}
