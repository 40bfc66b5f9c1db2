/*
 * Shows a read-only text page. onCreate sets up the toolbar with back navigation, then copies the
 * String extras into the title and body views, and nothing changes them afterwards.
 */
package love.ouyuan.controller.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.customViews.FontedTextView;

/**
 * Shows a text under a title, both passed as the String extras "title" and "text" (legal terms,
 * who we are, a happy story).
 */
public class HelpTextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_text);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.greeny_blue));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        FontedTextView titleToolbar = (FontedTextView) findViewById(R.id.title_toolbar);
        // A missing extra gives null, which a TextView shows as empty text.
        titleToolbar.setText(getIntent().getStringExtra("title"));

        FontedTextView textTextView = (FontedTextView) findViewById(R.id.text_textView);
        // The body is set once from the extra, with no request or later update.
        textTextView.setText(getIntent().getStringExtra("text"));
    }
}
