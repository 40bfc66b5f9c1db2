/*
 * Lists help entries that expand to show their answers. onCreate binds mItems to a
 * HelpDropDownAdapter, then loadItems fetches either the FAQ or the tips and refills that same
 * list. The adapter reads the list it was given, so updating it in place and calling
 * notifyDataSetChanged is what refreshes the screen.
 */
package love.ouyuan.controller.settings.helpDropDown;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Faq;
import love.ouyuan.service.ConnectionManager_Settings;

/**
 * Lists questions with their answers, which open under a question when it is tapped. The boolean
 * extra "faqs" picks the FAQ (true) or the tips (false); the String extra "title" is the title.
 */
public class HelpDropDownActivity extends BaseActivity {

    /**
     * The same instance is handed to the adapter. Reassigning the field instead of changing its
     * contents would leave the adapter on the old list.
     */
    private ArrayList<Faq> mItems = new ArrayList<Faq>();
    private HelpDropDownAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_drop_down);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.greeny_blue));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        FontedTextView titleToolbar = (FontedTextView) findViewById(R.id.title_toolbar);
        titleToolbar.setText(getIntent().getStringExtra("title"));

        ExpandableListView listView = (ExpandableListView) findViewById(R.id.items_listView);
        mAdapter = new HelpDropDownAdapter(this, mItems);
        listView.setAdapter(mAdapter);

        // A missing extra gives false, so the tips are loaded.
        loadItems(getIntent().getBooleanExtra("faqs", false));
    }

    private void loadItems(boolean faqs) {
        // One listener serves both requests, since both answer with a list of Faq.
        Response.Listener<List<Faq>> listener = new Response.Listener<List<Faq>>() {
            @Override
            public void onResponse(List<Faq> list) {
                showProgress(false);
                // The list is null when the answer had no data array.
                mItems.clear();
                if (list != null) {
                    mItems.addAll(list);
                }
                // Without this call the list would keep showing the old group count after the
                // refill.
                mAdapter.notifyDataSetChanged();
            }
        };

        // Progress is shown before either request and hidden in the listener on success.
        showProgress(true);
        if (faqs) {
            ConnectionManager_Settings.getInstance().getFaqs(listener, responseErrorListener);
        } else {
            ConnectionManager_Settings.getInstance().getTips(listener, responseErrorListener);
        }
    }
}
