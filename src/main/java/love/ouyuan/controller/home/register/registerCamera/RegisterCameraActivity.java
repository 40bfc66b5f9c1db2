/*
 * Runs the final registration step, in which the user takes one photo. onCreate reads the user
 * type passed in the intent, colors the status bar, sets up a toolbar without a home button, loads
 * the camera views and shows an instructions dialog. Back navigation pops a fragment when more
 * than one is stacked and otherwise returns to HomeActivity. dissmiss forwards the user type to
 * RegisterFinishActivity and closes this screen.
 */
package love.ouyuan.controller.home.register.registerCamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import love.ouyuan.R;
import love.ouyuan.controller.base.camera.BaseCameraActivity;
import love.ouyuan.controller.home.HomeActivity;
import love.ouyuan.controller.home.register.RegisterFinishActivity;
import love.ouyuan.customViews.FontedTextView;

public class RegisterCameraActivity extends BaseCameraActivity {

    private int userType;

    public RegisterCameraActivity(){
        // Set in the constructor so the limit of one photo is already in place before onCreate and
        // loadViews run.
        numMaxPhotos = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_camera);
        // Defaults to 0 when the extra is absent; the value is only passed on in dissmiss.
        userType = getIntent().getIntExtra("userType", 0);
        // set system bars color
        Window window = getWindow();
        // The status bar color set on the next line takes effect only when the window draws the
        // system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.blue_green));
        // toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is present for
        // these calls.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((FontedTextView) findViewById(R.id.title_toolbar)).setText(R.string.string_text_42);
        // load views
        loadViews();
        // show alert with instructions
        showWarningMsg();
    }

    private void showWarningMsg(){
        // alert msg
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.string_text_19);
        builder.setMessage(R.string.string_text_230);
        builder.setPositiveButton(R.string.string_text_22, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Not cancelable, so the instructions must be acknowledged with the button before the
        // camera can be used.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void backAction() {
        // The first fragment entry is the camera screen itself, so backing out of it leaves
        // registration instead of showing an empty container.
        if(getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            Intent returnIntent = new Intent(this, HomeActivity.class);
            startActivity(returnIntent);
            // Finishing removes this screen from the task, so back from HomeActivity does not
            // return to the camera.
            finish();
        }
    }

    @Override
    public void dissmiss() {
        // go to register finish screen
        Intent registerFinishIntent = new Intent(this, RegisterFinishActivity.class);
        Bundle mBundle = new Bundle();
        // Carries the type chosen at the start of registration through to the finish screen.
        mBundle.putInt("userType", userType);
        registerFinishIntent.putExtras(mBundle);
        startActivity(registerFinishIntent);
        finish();
    }
}
