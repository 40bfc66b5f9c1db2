/*
 * Shows a four-page introduction in a swipeable pager, with a tab strip of position dots and a
 * finish button only on the last page. The pager adapter builds one WizardFragment per page from
 * the parallel text and images arrays. Finishing stores "WizardFinished" in the package-named
 * shared preferences and replaces this activity with HomeActivity. Back steps to the previous page
 * until the first page is reached.
 */
package love.ouyuan.controller.home.wizard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import love.ouyuan.MainApplication;
import love.ouyuan.R;
import love.ouyuan.controller.home.HomeActivity;
import love.ouyuan.customViews.FontedButton;

public class WizardActivity extends FragmentActivity
{
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private FontedButton mFinishButton;

	/**
	 * The text and images arrays are read in parallel by index. getCount uses text.length, so
	 * images needs at least as many entries.
	 */
	private int[] text = new int[]
					{
							R.string.string_text_2,
							R.string.string_text_3,
							R.string.string_text_4,
							R.string.string_text_5
					};

	private int[] images = new int[]
					{
							R.drawable.ou1,
							R.drawable.ou2,
							R.drawable.ou3,
							R.drawable.ou4
					};

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					// The finish button shows only on the last page: with four texts, position 3
					// gives 3 + 1 == 4, and positions 0 to 2 hide it.
					if (position + 1 == text.length)
					{
						mFinishButton.setVisibility(View.VISIBLE);
					}
					else
					{
						mFinishButton.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

				@Override
				public void onPageScrollStateChanged(int state){}
			};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wizard);

		Window window = getWindow();

		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		window.setStatusBarColor(getResources().getColor(android.R.color.black));

		mFinishButton = (FontedButton) findViewById(R.id.finishButton);

		mFinishButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// write in the shared preferences
				SharedPreferences sharedPref = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();

				// The flag is written before HomeActivity starts, so it is in place once the
				// wizard is done.
				editor.putBoolean("WizardFinished", true);

				editor.commit();

				Intent intent = new Intent(WizardActivity.this, HomeActivity.class);

				startActivity(intent);

				finish();
			}
		});

		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.addOnPageChangeListener(mOnPageChangeListener);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

		// Passing true makes the tab strip refresh its tabs when the adapter's data changes.
		tabLayout.setupWithViewPager(mPager, true);
	}

	@Override
	public void onBackPressed()
	{
		if (mPager.getCurrentItem() == 0)
		{
			// If the user is currently looking at the first step, allow the system to handle the
			// Back button. This calls finish() on this activity and pops the back stack.
			super.onBackPressed();
		}
		else
		{
			// Otherwise, select the previous step.
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	}

	/**
	 * Being a state adapter, it may destroy off-screen page fragments and keep only their saved
	 * state, rebuilding them through getItem.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
	{
		public ScreenSlidePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Each page gets a new fragment built from the ids at the same index in both arrays.
			return WizardFragment.newInstance(text[position], images[position]);
		}

		@Override
		public int getCount()
		{
			return text.length;
		}
	}
}
