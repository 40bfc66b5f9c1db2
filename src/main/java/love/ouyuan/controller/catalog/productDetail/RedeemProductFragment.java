/*
 * Collects a shipping address for the product passed in through the arguments and asks the server
 * to redeem it with points. onCreateView shows the price, the wallet_type1 balance and what would
 * remain after buying, and keeps the four address fields in fields for later use. A tap on buy
 * runs checkFields, and buy runs only when that returns true. buy copies the fields into a
 * ShippingData and picks one of two catalog requests depending on the host activity's userId.
 * Success moves to CheckoutFinishFragment, and failures go to responseErrorListener.
 */
package love.ouyuan.controller.catalog.productDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.settings.improvePlan.CheckoutFinishFragment;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedEditText;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Product;
import love.ouyuan.model.ShippingData;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager_Catalog;
import love.ouyuan.service.ResponsesManager;

import org.json.JSONObject;

public class RedeemProductFragment extends BaseFragment {
    private ProductDetailActivity mActivity;
    private Product mProduct;

    /**
     * These are fields because checkFields and buy read them after the view is built; they are
     * null until onCreateView runs.
     */
    private FontedEditText mStreetEditText;
    private FontedEditText mCityEditText;
    private FontedEditText mZipcodeEditText;
    private FontedEditText mProvinceEditText;


    /**
     * Uses the same "param1" key that onCreate reads back, so the product survives fragment
     * recreation with its arguments.
     */
    public static RedeemProductFragment newInstance(Product product) {
        RedeemProductFragment fragment = new RedeemProductFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", product);

        fragment.setArguments(args);
        return fragment;
    }

    public RedeemProductFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mProduct = (Product) getArguments().getSerializable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_redeem_product, container, false);


        mStreetEditText = (FontedEditText) v.findViewById(R.id.street_editText);
        mCityEditText = (FontedEditText) v.findViewById(R.id.city_editText);
        mZipcodeEditText = (FontedEditText) v.findViewById(R.id.zipcode_editText);
        mProvinceEditText = (FontedEditText) v.findViewById(R.id.province_editText);

        FontedTextView price_textView = (FontedTextView) v.findViewById(R.id.price_textView);
        price_textView.setText(String.valueOf(mProduct.getPoints()));

        FontedTextView wallet_textView = (FontedTextView) v.findViewById(R.id.wallet_textView);
        wallet_textView.setText(String.valueOf(AppConfig.getInstance().getUser().getWallet_type1()));

        FontedTextView total_textView = (FontedTextView) v.findViewById(R.id.total_textView);
        // Shows the balance after the purchase: a wallet of 300 and a 120-point product show 180.
        // A price above the balance would give a negative value, but the buy button is hidden in
        // that case.
        total_textView.setText(String.valueOf(AppConfig.getInstance().getUser().getWallet_type1() - mProduct.getPoints()));

        FontedButton buy_button = (FontedButton) v.findViewById(R.id.buy_button);
        buy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation gates the request: an empty field shows a dialog and no request is
                // sent on that tap.
                if(checkFields()) {
                    buy();
                }
            }
        });

        // Same rule as on the detail screen: a balance equal to the price still allows buying.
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
        // Applied on every start so the title matches this screen whenever it becomes visible
        // again.
        mActivity.setTitleText(mActivity.getString(R.string.string_text_218));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ProductDetailActivity) activity;
    }

    /**
     * Checks city, street, province and zipcode in that order and stops at the first empty one, so
     * each tap shows at most one dialog. Every branch uses the same title, message and button, so
     * the dialog does not name the missing field. Whitespace-only input has a non-zero length and
     * passes.
     */
    private boolean checkFields() {

        if(mCityEditText.getText().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(R.string.string_text_36);
            builder.setPositiveButton(getString(R.string.string_text_22), null);
            // Not cancelable: the dialog closes only through its positive button. That button's
            // null listener still dismisses it, as AlertDialog buttons do by default.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();

            alert.show();
            return false;
        } else if(mStreetEditText.getText().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(R.string.string_text_36);
            builder.setPositiveButton(getString(R.string.string_text_22), null);
            builder.setCancelable(false);
            AlertDialog alert = builder.create();

            alert.show();
            return false;
        } else if(mProvinceEditText.getText().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(R.string.string_text_36);
            builder.setPositiveButton(getString(R.string.string_text_22), null);
            builder.setCancelable(false);
            AlertDialog alert = builder.create();

            alert.show();
            return false;
        } else if(mZipcodeEditText.getText().length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.string_text_19);
            builder.setMessage(R.string.string_text_36);
            builder.setPositiveButton(getString(R.string.string_text_22), null);
            builder.setCancelable(false);
            AlertDialog alert = builder.create();

            alert.show();
            return false;
        }

        return true;
    }

    private void buy(){
        // Text is copied exactly as typed, with no trimming, after checkFields has ensured that
        // none of it is empty.
        ShippingData data = new ShippingData();
        data.setCity(mCityEditText.getText().toString());
        data.setStreet_address(mStreetEditText.getText().toString());
        data.setProvince(mProvinceEditText.getText().toString());
        data.setPostcode(mZipcodeEditText.getText().toString());

        // A positive userId on the host activity selects the request that redeems the product for
        // that user id. Zero or a negative value uses the request without one. Both requests send
        // the product identifier and the same shipping data.
        if(mActivity.userId > 0) {
            // The progress indicator is shown before the request starts; the success callback
            // turns it off.
            mActivity.showProgress(true);
            ConnectionManager_Catalog.getInstance().redeemProductWitIdToUserId(mProduct.getIdentifier(), data, mActivity.userId, new ResponsesManager.SuccessResponse() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // The response body is not read: any success hides progress, moves to
                    // CheckoutFinishFragment and then sets the title, so the new screen's title is
                    // the one applied here.
                    mActivity.showProgress(false);
                    mActivity.goToFragment(new CheckoutFinishFragment());
                    mActivity.setTitleText(mActivity.getString(R.string.string_text_124));
                }
            }, responseErrorListener);
        } else {
            mActivity.showProgress(true);
            ConnectionManager_Catalog.getInstance().redeemProductWitId(mProduct.getIdentifier(), data, new ResponsesManager.SuccessResponse() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    mActivity.showProgress(false);
                    mActivity.goToFragment(new CheckoutFinishFragment());
                    mActivity.setTitleText(mActivity.getString(R.string.string_text_124));
                }
            }, responseErrorListener);
        }
    }
}
