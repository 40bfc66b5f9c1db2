/*
 * Services tab. It shows the shared list in one column with CatalogServicesAdapter and requests
 * pages of services, by search text or not, sorted by the selected button, adding the activity's
 * user id when it is positive. Its buy handler redeems an affordable service, either for that user
 * or without a user id. A progress indicator shows while the request runs, and on success the
 * detail screen opens in its checkout-finished state.
 */
package love.ouyuan.controller.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import love.ouyuan.R;
import love.ouyuan.controller.catalog.productDetail.ProductDetailActivity;
import love.ouyuan.model.Product;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager_Catalog;
import love.ouyuan.service.ResponsesManager;

import org.json.JSONObject;

public class ServicesCatalogFragment extends BaseCatalogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the products layout, so loadView finds the same view ids.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_catalog_product, container, false);

        // One column, but still a GridLayoutManager because the base scroll listener casts to it.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 1);

        // buyClickListener ends up only on buy buttons, not on whole rows.
        mAdapter = new CatalogServicesAdapter(mActivity, mItems, buyClickListener);

        //<editor-fold desc="// load view">
        loadView(rootView, layoutManager);

        //</editor-fold>

        return rootView;
    }

    @Override
    public void getMoreItems() {
        super.getMoreItems();

        String sortBy = mActivity.mSortByExpensivesButton.isSelected() ? BaseCatalogFragment.kDSC : BaseCatalogFragment.kASC;


        // There are four request forms: search or list, each with or without the user id. A
        // mUserId of 0 selects the forms without it.
        if (mActivity.mTextToSearch != null) {
            if (mActivity.mUserId > 0) {
                ConnectionManager_Catalog.getInstance().searchServices(mPage, mActivity.mTextToSearch, sortBy, mActivity.mUserId, responseItemsListListener, responseErrorListener);
            }
            else {
                ConnectionManager_Catalog.getInstance().searchServices(mPage, mActivity.mTextToSearch, sortBy, responseItemsListListener, responseErrorListener);
            }
        }
        else {
            if (mActivity.mUserId > 0) {
                ConnectionManager_Catalog.getInstance().getServices(mPage, sortBy, mActivity.mUserId, responseItemsListListener, responseErrorListener);
            } else {
                ConnectionManager_Catalog.getInstance().getServices(mPage, sortBy, responseItemsListListener, responseErrorListener);
            }
        }
    }

    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Position tag set on buyButton by CatalogServicesAdapter.
            int itemPosition = (int) view.getTag();
            Product item = mItems.get(itemPosition);

            if (item != null) {

                // Same affordability test as the adapter, checked again at tap time against the
                // current wallet value. When it fails, the tap does nothing.
                if (item.getPoints() <= AppConfig.getInstance().getUser().getWallet_type2()) {
                    if (mActivity.mUserId > 0) {
                        // Progress is shown before the request and hidden in onResponse. Failures
                        // go to responseErrorListener.
                        mActivity.showProgress(true);
                        ConnectionManager_Catalog.getInstance().redeemServiceWitIdToUserId(item.getIdentifier(), mActivity.mUserId, new ResponsesManager.SuccessResponse() {
                            @Override
                            public void onResponse(JSONObject response) {
                                mActivity.showProgress(false);

                                Intent intent = new Intent(mActivity, ProductDetailActivity.class);
                                Bundle bundle = new Bundle();
                                // Only the checkoutFinished flag is passed; no product goes with
                                // it.
                                bundle.putBoolean("checkoutFinished", true);
                                intent.putExtras(bundle);
                                mActivity.startActivity(intent);
                            }
                        }, responseErrorListener);
                    }
                    else {
                        mActivity.showProgress(true);
                        // Without a user id the redeem call carries just the service identifier.
                        ConnectionManager_Catalog.getInstance().redeemServiceWitId(item.getIdentifier(), new ResponsesManager.SuccessResponse() {
                            @Override
                            public void onResponse(JSONObject response) {
                                mActivity.showProgress(false);

                                Intent intent = new Intent(mActivity, ProductDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("checkoutFinished", true);
                                intent.putExtras(bundle);
                                mActivity.startActivity(intent);
                            }
                        }, responseErrorListener);
                    }
                }
            }
        }
    };
}
