/*
 * Shows one product passed in through the fragment arguments: its localized name and description,
 * an image pager with a linked tab strip, its point price against the signed-in user's
 * wallet_type1 balance, and a buy button that opens a RedeemProductFragment for the same product.
 * newInstance stores the product under "param1", and onCreate reads it back before onCreateView
 * uses it. onAttach keeps the host ProductDetailActivity, which the pager adapter, the click
 * handler and onStart all depend on.
 */
package love.ouyuan.controller.catalog.productDetail;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.profile.publicProfile.gallery.GallerySlidePagerAdapter;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Product;
import love.ouyuan.model.User;
import love.ouyuan.service.AppConfig;

public class ProductDetailFragment extends BaseFragment {

    private ProductDetailActivity mActivity;
    private Product mProduct;

    /**
     * The product travels as a Serializable under "param1", the same key onCreate reads. Android
     * keeps fragment arguments when it recreates the fragment, so the product can be restored.
     */
    public static ProductDetailFragment newInstance(Product product) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", product);

        fragment.setArguments(args);
        return fragment;
    }

    public ProductDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mProduct is only set when arguments exist, and onCreateView reads it without a check, so
        // the fragment is meant to be created through newInstance.
        if (getArguments() != null) {
            mProduct = (Product) getArguments().getSerializable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_product_detail, container, false);

        FontedTextView title_textView = (FontedTextView) v.findViewById(R.id.title_textView);
        FontedTextView description_textView = (FontedTextView) v.findViewById(R.id.description_textView);

        // Name and description come from the product's language entry. When that entry is absent,
        // both text views keep whatever the layout gives them.
        if(mProduct.getLang() != null) {
            title_textView.setText(mProduct.getLang().getName());
            description_textView.setText(mProduct.getLang().getDescriptionText());
        }

        // The gallery adapter works on a user, so wrap the product images in one
        User user = new User();
        user.setPictures(mProduct.getImages());

        ViewPager pager = (ViewPager) v.findViewById(R.id.pager);

        // The pages are managed by the host activity's fragment manager, which onAttach made
        // available before this view is built.
        GallerySlidePagerAdapter adapter = new GallerySlidePagerAdapter(mActivity.getSupportFragmentManager(), user, ImageView.ScaleType.FIT_CENTER);
        pager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        // Passing true keeps the tabs in step when the adapter's contents change.
        tabLayout.setupWithViewPager(pager, true);

        FontedTextView price_textView = (FontedTextView) v.findViewById(R.id.price_textView);
        price_textView.setText(String.valueOf(mProduct.getPoints()));

        FontedTextView wallet_textView = (FontedTextView) v.findViewById(R.id.wallet_textView);
        wallet_textView.setText(String.valueOf(AppConfig.getInstance().getUser().getWallet_type1()));

        FontedButton buy_button = (FontedButton) v.findViewById(R.id.buy_button);
        buy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.goToFragment(RedeemProductFragment.newInstance(mProduct));
            }
        });

        // The button shows only when the balance covers the price. For example, 500 points against
        // a balance of 300 hides it, while 300 against 300 keeps it visible.
        if(mProduct.getPoints() > AppConfig.getInstance().getUser().getWallet_type1()){
            buy_button.setVisibility(View.GONE);
        } else{
            buy_button.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setting the title in onStart, not in onCreateView, applies it again each time the
        // fragment starts.
        mActivity.setTitleText(mActivity.getString(R.string.string_text_154));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException under any other activity type; the fragment needs
        // ProductDetailActivity for navigation, the title and its fragment manager.
        mActivity = (ProductDetailActivity) activity;
    }
}
