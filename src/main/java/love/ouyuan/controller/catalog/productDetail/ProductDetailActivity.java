package love.ouyuan.controller.catalog.productDetail;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.controller.settings.improvePlan.CheckoutFinishFragment;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Product;

/**
 * Hosts the product detail, the redeem form and the finished checkout in content_product_detail.
 * Extras: "product" (Product), "userId" (Integer, the member a redeem is for; absent or 0 means
 * the member himself) and "checkoutFinished" (true opens straight on the finished checkout).
 */
public class ProductDetailActivity extends BaseActivity {

    /**
     * Read by RedeemProductFragment: a positive id redeems for that member.
     */
    public int userId;

    private FontedTextView titleToolbar;

    // INIT

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.greeny_blue));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleToolbar = (FontedTextView) findViewById(R.id.title_toolbar);

        Integer userIdExtra = (Integer) getIntent().getSerializableExtra("userId");
        if (userIdExtra != null) {
            userId = userIdExtra;
        }

        if (getIntent().getBooleanExtra("checkoutFinished", false)) {
            goToFragment(new CheckoutFinishFragment());
            setTitleText(getString(R.string.string_text_124));
        } else {
            Product product = (Product) getIntent().getSerializableExtra("product");
            goToFragment(ProductDetailFragment.newInstance(product));
        }
    }

    // FRAGMENT

    @Override
    public void goToFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.content_product_detail, fragment, "content_product_detail");
        fragmentTransaction.commit();
    }

    // AUX METHODS

    @Override
    public void setTitleText(String text) {
        titleToolbar.setText(text);
    }

}
