package love.ouyuan.customViews;

import android.os.Bundle;
import android.view.View;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;

/**
 * Informational screen with a title and a text, the String extras "title" and "text". The close
 * button and back both close it.
 */
public class InformationTextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_text);

        FontedTextView titleTextView = (FontedTextView) findViewById(R.id.title_textView);
        String title = getIntent().getStringExtra("title");
        // An empty title leaves the whole screen to the text.
        if (title == null || title.length() == 0) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(title);
        }

        FontedTextView textTextView = (FontedTextView) findViewById(R.id.text_textView);
        textTextView.setText(getIntent().getStringExtra("text"));

        FontedButton closeButton = (FontedButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(finishOnClickListener);
    }
}
