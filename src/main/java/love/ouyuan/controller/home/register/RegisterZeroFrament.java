/*
 * Opens registration by letting the user choose an account type. The next button records user type
 * 0 and goes to RegisterOneFrament, while the cupide button records type 1 and skips ahead to
 * RegisterSevenFrament. The host RegisterActivity is stored in onAttach, before the click handlers
 * use it, and onStart clears the activity title.
 */
package love.ouyuan.controller.home.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.customViews.FontedButton;

public class RegisterZeroFrament extends BaseFragment {

    private RegisterActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_zero, container, false);
        // init
        FontedButton mNextButton = v.findViewById(R.id.next_button);
        // The listeners use mActivity only when clicked, by which time onAttach has set it.
        mNextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // set cupide user type to false
                        mActivity.setUserType(0);
                        // goToFragment next
                        mActivity.goToFragment(new RegisterOneFrament());
                    }
                }
        );

        FontedButton mCupideButton = v.findViewById(R.id.cupide_button);
        mCupideButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // set cupide user type to true
                        mActivity.setUserType(1);
                        // goToFragment next
                        mActivity.goToFragment(new RegisterSevenFrament());
                    }
                }
        );
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An empty title with the shared blue-green color, so no question text from another step
        // remains visible.
        mActivity.setTitleAndColor("", R.color.blue_green);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a RegisterActivity.
        mActivity = (RegisterActivity) activity;
    }
}
