/*
 * Hosts the catalog screen. It has a toolbar with a search field, product and service tab buttons,
 * two sort buttons, shortcuts to the QR code and help screens, and a container that shows one of
 * two catalog fragments created once in onCreate. The fragments read mTextToSearch, mUserId and
 * the selected sort button whenever they build a request. For that reason each handler here
 * updates that state first and then calls refresh on the fragment in the container. A nonzero
 * userId extra limits the screen to services.
 */
package love.ouyuan.controller.catalog;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.controller.settings.SettingsActivity;
import love.ouyuan.controller.settings.helpDropDown.HelpDropDownActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedEditText;

public class CatalogActivity extends BaseActivity {

    /**
     * Created once and reused, so switching tabs reattaches the same instance, and the equals
     * checks below can recognise a catalog fragment in the container.
     */
    private BaseCatalogFragment mProductsCatalogFragment, mServicesCatalogFragment;

    private FontedEditText mSearchEditText;
    private FontedButton mProductsButton, mServicesButton;
    public FontedButton mSortByExpensivesButton, mSortByCheapsButton;
    /**
     * Null means no search. The search field sets it, and goToFragment resets it to null.
     */
    public String mTextToSearch;
    public int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);

        mProductsCatalogFragment = new ProductsCatalogFragment();
        mServicesCatalogFragment = new ServicesCatalogFragment();

        Window window = getWindow();
        // Setting the status bar colour below needs this flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.greeny_blue));

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mSearchEditText = (FontedEditText) findViewById(R.id.search_editText);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for IME actions that have no key event. The null test comes first,
                // so getKeyCode is never called on null. The action is reported as handled even
                // when the field is empty.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (mSearchEditText.getText().toString().length() > 0) {
                        // Stored before refresh because the fragment's getMoreItems reads it to
                        // choose the search request. Emptying the field afterwards does not end
                        // the search.
                        mTextToSearch = mSearchEditText.getText().toString();
                        mSearchEditText.setText("");

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

                        BaseCatalogFragment baseCatalogFragment = (BaseCatalogFragment) getFragmentManager().findFragmentById(R.id.content_catalog);
                        // Only a catalog fragment is refreshed, and it restarts from page 1 with
                        // the new text.
                        if (baseCatalogFragment != null && (baseCatalogFragment.equals(mProductsCatalogFragment) || baseCatalogFragment.equals(mServicesCatalogFragment))) {
                            baseCatalogFragment.refresh();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        mProductsButton = (FontedButton) findViewById(R.id.products_button);
        mProductsButton.setOnClickListener(mProductsOnClickListener);
        mServicesButton = (FontedButton) findViewById(R.id.services_button);
        mServicesButton.setOnClickListener(mServicesOnClickListener);
        mSortByExpensivesButton = (FontedButton) findViewById(R.id.sortByExpensives_button);
        mSortByExpensivesButton.setOnClickListener(mSortByExpensivesOnClickListener);
        mSortByCheapsButton = (FontedButton) findViewById(R.id.sortByCheaps_button);
        mSortByCheapsButton.setOnClickListener(mSortByCheapsOnClickListener);
        // Starts in descending order, since fragments send kDSC while this button is selected.
        mSortByExpensivesButton.setSelected(true);

        FontedButton myCodeQr_button = (FontedButton) findViewById(R.id.myCodeQr_button);
        myCodeQr_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(CatalogActivity.this, SettingsActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("MyQR", true);
                myIntent.putExtras(b);
                startActivity(myIntent);
            }
        });

        FontedButton helpButton = (FontedButton) findViewById(R.id.faqs_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(CatalogActivity.this, HelpDropDownActivity.class);
                Bundle b = new Bundle();
                b.putString("title", getString(R.string.string_text_78));
                b.putBoolean("faqs", true);
                myIntent.putExtras(b);
                startActivity(myIntent);
            }
        });

        // Without a userId extra the value is 0 and the products tab opens. Any other value
        // disables products and opens services, whose requests then include this id.
        mUserId = getIntent().getIntExtra("userId", 0);
        if (mUserId == 0) {
            mProductsButton.setEnabled(true);
            // performClick runs the tab listener, which calls goToFragment. The selected states
            // are then set again.
            mProductsButton.performClick();
            mProductsButton.setSelected(true);
            mServicesButton.setSelected(false);
        }
        else {
            mProductsButton.setEnabled(false);
            mServicesButton.performClick();
            mProductsButton.setSelected(false);
            mServicesButton.setSelected(true);
        }
    }

    @Override
    public void backAction() {
        finish();
    }

    @Override
    public void goToFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Each tab switch is pushed onto the fragment back stack.
        transaction.addToBackStack(null);
        transaction.replace(R.id.content_catalog, fragment, "content_catalog");
        transaction.commit();

        // Clearing the search after commit still reaches the new fragment. commit is scheduled
        // rather than run at once, so the fragment's onStart and first request see null and load
        // the unfiltered list.
        mTextToSearch = null;
    }

    private View.OnClickListener mProductsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mProductsButton.setSelected(true);
            mServicesButton.setSelected(false);
            goToFragment(mProductsCatalogFragment);
        }
    };

    private View.OnClickListener mServicesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mProductsButton.setSelected(false);
            mServicesButton.setSelected(true);
            goToFragment(mServicesCatalogFragment);
        }
    };

    private View.OnClickListener mSortByExpensivesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selection changes before refresh because getMoreItems picks kDSC or kASC from this
            // button's state.
            mSortByExpensivesButton.setSelected(true);
            mSortByCheapsButton.setSelected(false);

            BaseCatalogFragment baseCatalogFragment = (BaseCatalogFragment) getFragmentManager().findFragmentById(R.id.content_catalog);
            if (baseCatalogFragment != null && (baseCatalogFragment.equals(mProductsCatalogFragment) || baseCatalogFragment.equals(mServicesCatalogFragment))) {
                baseCatalogFragment.refresh();
            }
        }
    };

    private View.OnClickListener mSortByCheapsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirrors the handler above: refresh restarts the current tab at page 1 in ascending
            // order.
            mSortByExpensivesButton.setSelected(false);
            mSortByCheapsButton.setSelected(true);

            BaseCatalogFragment baseCatalogFragment = (BaseCatalogFragment) getFragmentManager().findFragmentById(R.id.content_catalog);
            if (baseCatalogFragment != null && (baseCatalogFragment.equals(mProductsCatalogFragment) || baseCatalogFragment.equals(mServicesCatalogFragment))) {
                baseCatalogFragment.refresh();
            }
        }
    };
}
