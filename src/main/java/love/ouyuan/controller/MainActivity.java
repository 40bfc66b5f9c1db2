/*
 * Hosts the signed-in user's main screen, a bottom navigation bar whose five items each swap a new
 * fragment into content_main. onCreate first sends users without registration or an auth token to
 * SplashActivity; otherwise it activates location and opens the profile tab. Tabs change only
 * through the bar's selected item, so goToTab and taps both reach the same listener. The History
 * tab reads the sub-mode left by the last goToTab(navId, sub).
 */
package love.ouyuan.controller;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.controller.discover.DiscoverFragment;
import love.ouyuan.controller.history.HistoryFragment;
import love.ouyuan.controller.profile.MyProfileFragment;
import love.ouyuan.controller.searcher.SearcherFragment;
import love.ouyuan.controller.stories.StoriesFragment;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.LocationService;

public class MainActivity extends BaseActivity {

    private BottomNavigationView mBottomNavigationView;
    /**
     * Sub-mode handed to HistoryFragment. It stays 0 until goToTab(navId, sub) sets it, and it
     * keeps that value for later taps.
     */
    private int mSubTabId;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            switch (item.getItemId()) {
                case R.id.navigation_discover:
                    goToFragment(new DiscoverFragment());
                    return true;
                case R.id.navigation_searcher:
                    goToFragment(new SearcherFragment());
                    return true;
                case R.id.navigation_stories:
                    goToFragment(new StoriesFragment());
                    return true;
                case R.id.navigation_history:
                    goToFragment(HistoryFragment.newInstance(mSubTabId));
                    return true;
                case R.id.navigation_profile:
                    goToFragment(new MyProfileFragment());
                    return true;
            }
            // Unknown ids return false, so the bar does not mark the item selected.
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!AppConfig.getInstance().isUserRegistered() ||
                AppConfig.getInstance().getAuthToken() == null || AppConfig.getInstance().getAuthToken().equals("")) {
            Intent i = new Intent(this, SplashActivity.class);
            startActivity(i);
            // finish and return stop the rest of onCreate, which would otherwise build the bar and
            // request location for a user who isn't signed in.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        mBottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        LocationService.getInstance().activate(this);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.greeny_blue));

        // Selecting the item fires the listener, which loads MyProfileFragment as the first
        // back-stack entry.
        goToTab(R.id.navigation_profile);

    }

    @Override
    public void goToFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Every swap is pushed, so BaseActivity.backAction pops while more than one entry exists.
        // After profile then discover, the count is 2 and back returns to profile; back again
        // finishes the activity.
        transaction.addToBackStack(null);
        transaction.replace(R.id.content_main, fragment, "content_main");

        transaction.commit();
    }

    public void goToTab(int navId) {
        mBottomNavigationView.setSelectedItemId(navId);
    }
    public void goToTab(int navId, int sub) {
        // Navigate to tab navId with option mode sub;
        mSubTabId = sub;
        // mSubTabId must be set before selecting, since the listener reads it when it builds
        // HistoryFragment.
        mBottomNavigationView.setSelectedItemId(navId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the location request is handled. Location is activated again only when the first
            // result was granted.
            case LocationService.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationService.getInstance().activate(this);
                }
                return;
            }
        }
    }

}
