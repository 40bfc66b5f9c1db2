/*
 * Hosts the history section: a navigation bar whose selection replaces the content_history
 * container with a new child fragment for messages, favorites, blinks, views or gifts, and tints
 * the checked item with that tab's colour. The starting tab is a menu item id passed through
 * newInstance and read in onCreate, and onCreateView selects it on the bar. setBadge adds, updates
 * or removes a numbered badge on one bar item, found by its child position.
 */
package love.ouyuan.controller.history;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.customViews.FontedTextView;

public class HistoryFragment extends BaseFragment {

    /**
     * Set in onAttach and used for resources and inflation.
     */
    private MainActivity mActivity;

    private BottomNavigationView mTopNavigationView;

    /**
     * Holds a menu item id, not a position; 0 means none was given.
     */
    private int mTab;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int colorRecource = 0;
            switch (item.getItemId()) {
                case R.id.navigation_menu_history_messages:
                    colorRecource = R.color.twilight;
                    goToFragment(new ConversationsHistoryFragment());
                    break;
                case R.id.navigation_menu_history_favorite:
                    colorRecource = R.color.darkish_pink;
                    goToFragment(new FavoritesHistoryFragment());
                    break;
                case R.id.navigation_menu_history_blinks:
                    colorRecource = R.color.blue_green;
                    goToFragment(new BlinksHistoryFragment());
                    break;
                case R.id.navigation_menu_history_views:
                    colorRecource = R.color.blush;
                    goToFragment(new ViewsHistoryFragment());
                    break;
                case R.id.navigation_menu_history_gifts:
                    colorRecource = R.color.blue_green_two;
                    goToFragment(new GiftsHistoryFragment());
                    break;
                default:
                    break;
            }

                    /* Tint the icon and label of the checked item*/
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{},
            };
            // The two colours pair with the states above in order: the tab's colour for the
            // checked item, and greyish for every other item, because the empty state set matches
            // anything not matched first.
            int[] colors = new int[]{
                    mActivity.getResources().getColor(colorRecource),
                    mActivity.getResources().getColor(R.color.greyish),
            };
            // The same list is applied to icons and labels and is rebuilt on each selection, so
            // the tint follows the newly chosen tab.
            ColorStateList navigationViewColorStateList = new ColorStateList(states, colors);
            mTopNavigationView.setItemIconTintList(navigationViewColorStateList);
            mTopNavigationView.setItemTextColor(navigationViewColorStateList);
            // Returning true lets the bar show the item as selected.
            return true;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    public static HistoryFragment newInstance(int tab) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        // Stored under param1, which onCreate reads back.
        args.putInt("param1", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTab = getArguments().getInt("param1");
        }

        // A missing argument reads as 0, and newInstance(0) also gives 0; both fall back to the
        // messages tab.
        if (mTab == 0) {
            mTab = R.id.navigation_menu_history_messages;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_history, container, false);

        mTopNavigationView = (BottomNavigationView) rootView.findViewById(R.id.navigation_menu_history);
        mTopNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Selecting the stored tab on the new bar runs the listener above, which is what shows the
        // first child fragment.
        goToTab(mTab);

        return rootView;
    }

    public void goToFragment(Fragment f) {
        FragmentTransaction mTransac = getFragmentManager().beginTransaction();
        // Each tab switch goes on the back stack, so Back returns to the previous child fragment.
        mTransac.addToBackStack(null);
        // A new fragment instance replaces whatever is in content_history, so a tab's content is
        // rebuilt each time it is shown.
        mTransac.replace(R.id.content_history, f, "content_history");
        mTransac.commit();
    }

    public void goToTab(int tab) {
        mTopNavigationView.setSelectedItemId(tab);
    }

    public void setBadge(int index, int count) {
        // The bar's first child is its menu view, whose children are the item views in menu order;
        // index picks one of them.
        BottomNavigationMenuView bottomNavigationMenuView = ((BottomNavigationMenuView) mTopNavigationView.getChildAt(0));
        BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(index);
        FontedTextView badge = (FontedTextView) itemView.findViewById(R.id.badge_textView);

        // With no badge yet, a badge is inflated only for a positive count, and a zero or negative
        // count leaves the item untouched.
        if (badge == null) {
            if (count > 0) {
                FontedTextView textView = (FontedTextView) LayoutInflater.from(mActivity).inflate(
                        R.layout.badge_textview,
                        bottomNavigationMenuView,
                        false);
                textView.setText(String.valueOf(count));
                // Indices 0 to 4 each get their own background drawable; any other index keeps the
                // background from the layout.
                switch (index) {
                    case 0:
                        textView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.icon_num_chat));
                        break;
                    case 1:
                        textView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.icon_num_favorites));
                        break;
                    case 2:
                        textView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.icon_num_blink));
                        break;
                    case 3:
                        textView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.icon_num_view));
                        break;
                    case 4:
                        textView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.icon_num_gifts));
                        break;
                }

                // For example, setBadge(2, 5) with no existing badge adds a badge reading 5 with
                // the blink background to the third item.
                itemView.addView(textView);
            }
        } else {
            if (badge != null) {
                // An existing badge is updated for a positive count and removed otherwise, so a
                // later positive count inflates a fresh one.
                if (count > 0) {
                    badge.setText(String.valueOf(count));
                } else {
                    itemView.removeView(badge);
                }

            }
        }
    }
}
