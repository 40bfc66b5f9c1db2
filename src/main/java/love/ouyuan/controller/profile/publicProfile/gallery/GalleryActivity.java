/*
 * Shows a full-screen, swipeable gallery of one user's pictures, with the user's name, age, city
 * and online dot above it. The User arrives as a serializable "user" intent extra. onCreate closes
 * the screen at once when the user has no pictures. Otherwise it builds a GallerySlidePagerAdapter
 * over that same User and ties a TabLayout to the pager. The back key, the system back action and
 * the toolbar home button all lead to backAction, which finishes the activity.
 */
package love.ouyuan.controller.profile.publicProfile.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toolbar;

import love.ouyuan.R;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.User;
import love.ouyuan.service.AppConfig;

public class GalleryActivity extends FragmentActivity {

    // User
    private User mUser;

    // UI
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private FontedTextView mNameTextView;
    private FontedTextView mSubTitleTextView;
    private View mOnLieView;

    // Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Intent intent = getIntent();
        mUser = (User)intent.getSerializableExtra("user");

        // A null user, a null picture list or an empty one ends the activity here. The return
        // matters because finish() does not stop this method, and the code below dereferences
        // mUser.
        if(mUser == null || mUser.getPictures() == null || mUser.getPictures().size() == 0) {
            this.finish();
            return;
        }

        Window window = getWindow();
        // let the window draw the status bar background
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // change the status bar color
        window.setStatusBarColor(getResources().getColor(android.R.color.black));

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The framework Toolbar is installed as the action bar, so the home button reaches
        // onOptionsItemSelected as android.R.id.home.
        this.setActionBar(toolbar);
        this.getActionBar().setHomeButtonEnabled(true);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setDisplayShowTitleEnabled(false);

        mNameTextView = (FontedTextView)this.findViewById(R.id.name_textView);
        mSubTitleTextView = (FontedTextView)this.findViewById(R.id.subtitle_textView);
        mOnLieView = this.findViewById(R.id.online_view);

        // User info
        mNameTextView.setText(mUser.getName());
        // Builds age, the localized string_text_113, then city: age 27 and city Lyon give "27 X -
        // Lyon", where X is that string.
        String subtitle = mUser.getAge() + " " + getString(R.string.string_text_113) + " - " + mUser.getCity();
        mSubTitleTextView.setText(subtitle);
        // INVISIBLE rather than GONE keeps the dot's layout space when the user is offline.
        mOnLieView.setVisibility(mUser.isOnline() ? View.VISIBLE : View.INVISIBLE);

        // Gallery
        mPager = (ViewPager) findViewById(R.id.pager);
        // CENTER is passed to every page, so it overrides the CENTER_CROP default that both the
        // adapter and GalleryFragment fall back to.
        mPagerAdapter = new GallerySlidePagerAdapter(getSupportFragmentManager(), mUser, ImageView.ScaleType.CENTER);
        mPager.setAdapter(mPagerAdapter);

        // Paging
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The TabLayout gets one tab per page and follows swipes. Passing true makes it rebuild
        // its tabs if the adapter reports a change.
        tabLayout.setupWithViewPager(mPager, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here sends it to backAction instead of the default key handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.backAction();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        this.backAction();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:{
                this.backAction();
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * This is the single exit point for all three back routes, so any extra work on leaving
     * belongs here.
     */
    public void backAction() {
        this.finish();
    }
}
