/*
 * Hosts two ranking lists, global and last months, under a pair of toggle buttons, showing one
 * RankingFragment at a time in the content_ranking container. onCreate builds both fragments once
 * with their type keys. It then runs the global click handler directly, so the global list and its
 * selected button are the starting state. On the first visit only, it also opens
 * InformationTextActivity with an explanatory text and records that in SharedPreferences.
 */
package love.ouyuan.controller.profile.ranking;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.customViews.InformationTextActivity;

public class RankingActivity extends BaseActivity {

    /**
     * These are the type keys given to RankingFragment, which passes them to the ranking request.
     */
    private static final String kGLOBAL = "global";
    private static final String kLASTMONTH = "last_months";

    // UI
    private FontedTextView titleToolbar;
    private FontedButton mGlobalButton;
    private FontedButton mLastMounthButton;

    private RankingFragment mGlobalRankingFragment;
    private RankingFragment mLastMounthRankingFragment;

    // Click handlers

    private View.OnClickListener mGlobalOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The selected state of both buttons is set by hand here, so exactly one stays marked.
            mGlobalButton.setSelected(true);
            mLastMounthButton.setSelected(false);

            // The same fragment instance is reused on every switch. Its view is rebuilt when it is
            // shown again, and RankingFragment reloads its list from page 1 in onCreateView.
            RankingActivity.this.goToFragment(mGlobalRankingFragment);
        }
    };

    private View.OnClickListener mLastMounthOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mGlobalButton.setSelected(false);
            mLastMounthButton.setSelected(true);

            RankingActivity.this.goToFragment(mLastMounthRankingFragment);
        }
    };

    // Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        Window window = getWindow();
        // let the window draw the status bar background
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // change the status bar color
        window.setStatusBarColor(getResources().getColor(R.color.greeny_blue));

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleToolbar = (FontedTextView)this.findViewById(R.id.title_toolbar);
        titleToolbar.setText(R.string.string_text_160);

        // Buttons
        mGlobalButton = (FontedButton)this.findViewById(R.id.global_button);
        mGlobalButton.setOnClickListener(mGlobalOnClickListener);

        mLastMounthButton = (FontedButton)this.findViewById(R.id.lastMounth_button);
        mLastMounthButton.setOnClickListener(mLastMounthOnClickListener);

        // Fragments
        mGlobalRankingFragment = RankingFragment.newInstance(kGLOBAL);
        mLastMounthRankingFragment = RankingFragment.newInstance(kLASTMONTH);

        // This must run after both buttons and both fragments are assigned, because the listener
        // uses all of them.
        mGlobalOnClickListener.onClick(mGlobalButton);

        //Show information about the ranking.
        SharedPreferences settings = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        boolean rankingInformationTextShowed = settings.getBoolean("rankingInformationTextShowed", false);
        if(!rankingInformationTextShowed) {
            Intent intentTC = new Intent(this, InformationTextActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "");
            bundle.putString("text", this.getString(R.string.string_text_305));
            intentTC.putExtras(bundle);

            this.startActivity(intentTC);

            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("rankingInformationTextShowed", true);
            // commit() writes synchronously, so the flag is saved before onCreate returns.
            editor.commit();
        }
    }

    @Override
    public void goToFragment(Fragment fragment) {
        // Uses the framework FragmentManager, not the support one, so the fragments passed in must
        // be framework fragments.
        android.app.FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        // Each switch, including the first one made from onCreate, is pushed onto the back stack.
        fragmentTransaction.addToBackStack(null);
        // replace removes whatever fragment currently holds content_ranking, so only one list is
        // attached at a time.
        fragmentTransaction.replace(R.id.content_ranking, fragment, "content_ranking");
        fragmentTransaction.commit();
    }

    @Override
    public void setTitleText(String title) {
        // titleToolbar is assigned in onCreate, so this must not be called before that.
        titleToolbar.setText(title);
    }

    @Override
    public void backAction() {
        this.finish();
    }
}
