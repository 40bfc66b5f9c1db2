/*
 * Feeds the gallery ViewPager one GalleryFragment per picture of the given User, and hands each
 * one the same scale type. A state pager adapter drops pages that go off screen and keeps only
 * their saved state. getItem is therefore called again to build a fresh fragment when a page
 * returns.
 */
package love.ouyuan.controller.profile.publicProfile.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.ImageView;

import love.ouyuan.model.User;

public class GallerySlidePagerAdapter extends FragmentStatePagerAdapter {

    // User
    private User mUser;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public GallerySlidePagerAdapter(FragmentManager fm, User user, ImageView.ScaleType scaleType) {
        super(fm);
        mUser = user;
        this.scaleType = scaleType;
    }

    @Override
    public Fragment getItem(int position) {
        return GalleryFragment.newInstance(mUser.getPictures().get(position), scaleType);
    }

    @Override
    public int getCount() {
        // Assumes getPictures() is non-null. GalleryActivity checks this before it creates the
        // adapter.
        return mUser.getPictures().size();

    }
}
