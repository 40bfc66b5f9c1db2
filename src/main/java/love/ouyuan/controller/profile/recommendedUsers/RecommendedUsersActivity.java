/*
 * Shows the members recommended at one level. onCreate reads the level, puts it in the title and
 * opens a RecommendedUsersFragment for it through goToFragment. Later fragments replace the
 * content the same way, and setTitleText lets them change the title.
 */
package love.ouyuan.controller.profile.recommendedUsers;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.customViews.FontedTextView;

/**
 * Shows the members recommended at one level, the int extra "level" (1 or 2), in a
 * RecommendedUsersFragment.
 */
public class RecommendedUsersActivity extends BaseActivity {

    private FontedTextView titleToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_users);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.greeny_blue));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A missing extra gives level 1. The value is not range-checked here and goes unchanged to
        // the title and the fragment.
        int level = getIntent().getIntExtra("level", 1);

        titleToolbar = (FontedTextView) findViewById(R.id.title_toolbar);
        // The level fills a format argument of recommended_users_title, so level 2 puts 2 into the
        // title text.
        titleToolbar.setText(getString(R.string.recommended_users_title, level));

        goToFragment(RecommendedUsersFragment.newInstance(level));
    }

    @Override
    public void goToFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        // Each replace is put on the back stack, so back undoes it. The tag lets the current
        // fragment be found by findFragmentByTag.
        fragmentTransaction.replace(R.id.content_recommended_users, fragment, "content_recommended_users");
        fragmentTransaction.commit();
    }

    @Override
    public void setTitleText(String title) {
        titleToolbar.setText(title);
    }
}
