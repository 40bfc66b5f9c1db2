package love.ouyuan.controller.profile.editProfile.editProfileCamara;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import love.ouyuan.R;
import love.ouyuan.controller.base.camera.BaseCameraActivity;
import love.ouyuan.customViews.FontedTextView;

/**
 * Photo screen of the profile editor. BaseCameraActivity reads the profile's pictures from the
 * extra "photoItems" and uploads the changes; then this screen returns RESULT_OK to
 * EditProfileActivity.
 */
public class EditProfileCamaraActivity extends BaseCameraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same views as the registration photo step.
        setContentView(R.layout.activity_register_camera);
        // set system bars color
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.blue_green));
        // toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((FontedTextView) findViewById(R.id.title_toolbar)).setText(R.string.edit_photos_title);
        // load views
        loadViews();
    }

    @Override
    public void dissmiss() {
        setResult(RESULT_OK);
        finish();
    }
}
