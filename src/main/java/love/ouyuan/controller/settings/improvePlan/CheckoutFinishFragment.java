/*
 * Final screen of the checkout flow, shown by CheckoutWebViewFragment after the success page
 * starts loading; its single button finishes the host activity, closing the whole plan-purchase
 * screen with it.
 */
package love.ouyuan.controller.settings.improvePlan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.customViews.FontedButton;

public class CheckoutFinishFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_checkout_finish, container, false);

        FontedButton finishButton = (FontedButton) view.findViewById(R.id.finish_button);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished rather than the back stack popped, so no earlier
                // payment screen is shown again.
                mActivity.finish();
            }
        });

        return view;
    }

}
