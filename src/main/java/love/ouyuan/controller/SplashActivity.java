/*
 * Gates app entry on a successful init call and then routes the user. Each onStart runs getInit,
 * and its success calls checkAuthToken. For a registered user that loads the profile before
 * opening MainActivity; otherwise it opens HomeActivity or WizardActivity by a saved preference.
 * Every failure shows a non-cancelable alert whose button repeats the failed step, so the screen
 * stays until a call succeeds.
 */
package love.ouyuan.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import love.ouyuan.R;
import love.ouyuan.controller.home.HomeActivity;
import love.ouyuan.controller.home.wizard.WizardActivity;
import love.ouyuan.model.User;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager;
import love.ouyuan.service.ConnectionManager_Profile;
import love.ouyuan.service.ResponsesManager;

import org.json.JSONObject;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Runs the init call on each start, including a return to this activity from the background,
     * not only on first creation.
     */
    protected void onStart() {
        super.onStart();
        getInit();
    }

    private void getInit() {

        ConnectionManager.getInstance().getInit(new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {
                // The init reply body is not read here; only its success moves the flow on.
                checkAuthToken();
            }
        }, new ResponsesManager.ErrorResponse() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle(getString(R.string.string_text_19));
                builder.setMessage(error.getLocalizedMessage());
                builder.setPositiveButton(getString(R.string.string_text_22), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getInit();
                    }
                });
                // Back or outside taps can't close the alert, so the retry button is the only way
                // out.
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }

    private void checkAuthToken() {
        // Registration state alone picks the branch; the auth token is not checked here, unlike in
        // MainActivity.
        if (AppConfig.getInstance().isUserRegistered()) {
            ConnectionManager_Profile.getInstance().getProfile(new Response.Listener<User>() {
                @Override
                public void onResponse(User response) {
                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(i);
                    // Finishing removes the splash from the back stack, so back from MainActivity
                    // doesn't return here.
                    SplashActivity.this.finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setTitle(getString(R.string.string_text_19));
                    builder.setMessage(error.getLocalizedMessage());
                    builder.setPositiveButton(getString(R.string.string_text_22), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Retries only the profile load, not the init call that already
                            // succeeded.
                            checkAuthToken();
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                }
            });
        } else {
            // Preferences file named after the package, private to this app.
            SharedPreferences userDetails = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // True leads to HomeActivity. The default false shows the wizard.
            boolean wizardFinished = userDetails.getBoolean("WizardFinished",false);
            if (wizardFinished) {
                Intent i = new Intent(this, HomeActivity.class);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(this, WizardActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

}
