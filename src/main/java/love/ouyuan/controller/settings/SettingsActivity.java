package love.ouyuan.controller.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.customViews.FontedTextView;

/**
 * Hosts the settings fragments in content_settings. It opens on SettingsFragment, or on
 * MyQRFragment when started with the boolean extra "MyQR". Each fragment sets the title.
 */
public class SettingsActivity extends BaseActivity {

    private FontedTextView titleToolbar;

    // INIT

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.greeny_blue));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleToolbar = (FontedTextView) findViewById(R.id.title_toolbar);

        // The first fragment is on the back stack too, so back from it finishes the activity.
        if (getIntent().getBooleanExtra("MyQR", false)) {
            goToFragment(new MyQRFragment());
        } else {
            goToFragment(new SettingsFragment());
        }
    }

    // FRAGMENT

    @Override
    public void goToFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.content_settings, fragment, "content_settings");
        fragmentTransaction.commit();
    }

    // AUX METHODS

    @Override
    public void setTitleText(String text) {
        titleToolbar.setText(text);
    }

}
