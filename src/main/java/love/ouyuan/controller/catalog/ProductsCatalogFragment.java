/*
 * Products tab. It shows the shared catalog list in a two-column grid and sends each page request
 * for products, either as a search with the activity's text or as the plain list, sorted by the
 * selected sort button. Tapping a cell opens the product detail screen with that product.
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
import love.ouyuan.service.ConnectionManager_Catalog;

public class ProductsCatalogFragment extends BaseCatalogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_catalog_product, container, false);

        // Two columns. The base scroll listener needs a GridLayoutManager.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);

        // Must exist before loadView, which attaches it to the RecyclerView.
        mAdapter = new CatalogProductsAdapter(mActivity, mItems, itemClickListener);

        //<editor-fold desc="// load view">
        loadView(rootView, layoutManager);

        //</editor-fold>

        return rootView;
    }

    @Override
    public void getMoreItems() {
        super.getMoreItems();

        // Read at request time. The sort buttons call refresh, so a change restarts from page 1
        // instead of mixing orders.
        String sortBy = mActivity.mSortByExpensivesButton.isSelected() ? BaseCatalogFragment.kDSC : BaseCatalogFragment.kASC;

        if (mActivity.mTextToSearch != null) {
            ConnectionManager_Catalog.getInstance().searchProducts(mPage, mActivity.mTextToSearch, sortBy, responseItemsListListener, responseErrorListener);
        }
        else {
            ConnectionManager_Catalog.getInstance().getProducts(mPage, sortBy, responseItemsListListener, responseErrorListener);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Position tag set on the row view by CatalogProductsAdapter.
            int itemPosition = (int) view.getTag();

            Product item = mItems.get(itemPosition);

            if (item != null) {
                Intent intent = new Intent(mActivity, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", item);
                // Passed as a boxed int; 0 when the activity got no userId extra.
                bundle.putSerializable("userId", mActivity.mUserId);
                intent.putExtras(bundle);

                mActivity.startActivity(intent);
            }
        }
    };
}
