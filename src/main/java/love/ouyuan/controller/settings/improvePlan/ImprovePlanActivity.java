/*
 * Hosts the plan-purchase flow. onCreate styles the toolbar and background for the VIP or regular
 * variant read from the "vip" intent extra, then shows the first ImprovePlanFragment. Fragments
 * navigate through goToFragment and set the toolbar caption through setTitleText.
 */
package love.ouyuan.controller.settings.improvePlan;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.customViews.FontedTextView;

public class ImprovePlanActivity extends BaseActivity {

    private FontedTextView titleToolbar;

    // INIT

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_plan);

        Window window = this.getWindow();
        // setStatusBarColor below only takes effect while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The built-in title is hidden; the titleToolbar view shows the caption that fragments
        // pass to setTitleText.
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleToolbar = (FontedTextView) findViewById(R.id.title_toolbar);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);

        // A missing extra counts as regular; the same flag is passed to the fragment, so its
        // layout and subscription id match these colors.
        boolean vip = getIntent().getBooleanExtra("vip", false);

        if (vip) {
            window.setStatusBarColor(getResources().getColor(R.color.darkish_pink));
            rootView.setBackgroundColor(getResources().getColor(R.color.darkish_pink));
        } else {
            window.setStatusBarColor(getResources().getColor(R.color.blue_green));
            rootView.setBackgroundColor(getResources().getColor(R.color.blue_green));
        }

        // A re-created screen keeps the fragment that Android restores.
        if (savedInstanceState == null) goToFragment(ImprovePlanFragment.newInstance(vip));
    }

    // FRAGMENT

    @Override
    public void goToFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Every navigation, including the first fragment, is pushed on the back stack, so the back
        // key returns to the screen shown before it.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.content_improve_plan, fragment, "content_improve_plan");
        fragmentTransaction.commit();
    }

    // AUX METHODS

    @Override
    public void setTitleText(String text) {
        titleToolbar.setText(text);
    }

}
