/*
 * Lets the user report another user, received as the "reportUser" extra, by attaching a photo and
 * typing a reason. onCreate fills the header with that user's avatar, name, subtitle and online
 * marker, then wires three buttons. The photo button starts a pick through PhotoUtils, the delete
 * button drops the chosen photo, and the report button sends the report. The picked image returns
 * through onActivityResult, is decoded and passed to imageSelected, which stores it as mPhotoItem
 * and enables sending. doReportUser sends the identifier, reason and base64 photo, then closes the
 * screen on success.
 */
package love.ouyuan.controller.settings.blackList.reportUser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedEditText;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.PhotoItem;
import love.ouyuan.model.User;
import love.ouyuan.service.ConnectionManager_Settings;
import love.ouyuan.service.ResponsesManager;
import love.ouyuan.util.PhotoUtils;

import org.json.JSONObject;

public class ReportUserActivity extends BaseActivity {

    // Reported user and photo item
    private User mReportUser;
    private PhotoItem mPhotoItem;

    // UI
    private ImageButton deleteImageButton;
    private ImageButton reportImageButton;
    private FontedButton reportButton;
    private FontedEditText reportEditText;

    // Photo Utils
    private PhotoUtils mPhotoUtils = new PhotoUtils();

    // ON CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_user);

        mReportUser = (User) getIntent().getSerializableExtra("reportUser");

        // Without a user there is nothing to show or report, so the screen closes before any view
        // is set up. The return keeps the code below from reading a null user.
        if (mReportUser == null) {
            finish();
            return;
        }

        // Set status bar color
        Window window = ReportUserActivity.this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        window.setStatusBarColor(ReportUserActivity.this.getResources().getColor(R.color.blue_green));

        // Setup actionBar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The built-in title is hidden because the title_toolbar text view below shows the title
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Toolbar title textView
        FontedTextView titleTextView = (FontedTextView) findViewById(R.id.title_toolbar);
        titleTextView.setText(R.string.string_text_116);

        // Avatar imageview
        CircleImageView avatarImageView = (CircleImageView) findViewById(R.id.avatar_imageView);
        String avatarUrlString = mReportUser.getUrl_foto_principal();
        // With a null or empty URL, the avatar view keeps whatever the layout gives it.
        if (avatarUrlString != null && avatarUrlString.length() > 0) {
            Picasso.get().load(avatarUrlString).into(avatarImageView);
        }

        ((FontedTextView) findViewById(R.id.name_textView)).setText(mReportUser.getName());
        String subtitle = mReportUser.getAge() + " " + getString(R.string.string_text_113) + " - " + mReportUser.getCity();
        ((FontedTextView) findViewById(R.id.subtitle_textView)).setText(subtitle);
        // Online
        findViewById(R.id.online_view).setVisibility(mReportUser.isOnline() ? View.VISIBLE : View.INVISIBLE);

        // Gather UI
        reportEditText = (FontedEditText) findViewById(R.id.reason_editText);

        // Photo imageButton
        reportImageButton = (ImageButton) findViewById(R.id.report_imageButton);
        reportImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh PhotoUtils is made here and used again in onActivityResult to decode the
                // result; a screen re-created while the picker was open starts with its own.
                mPhotoUtils = new PhotoUtils();
                mPhotoUtils.requestPhoto(ReportUserActivity.this, null);
            }
        });

        // Delete photo button
        deleteImageButton = (ImageButton) findViewById(R.id.delete_imageButton);
        deleteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set image drawable
                reportImageButton.setImageDrawable(getResources().getDrawable(R.drawable.a_dir_foto_grande_blanca));

                // Hide delete button
                v.setVisibility(View.GONE);

                // Report button
                reportButton.setEnabled(false);
                // This disabled, greyed state is the reverse of what imageSelected sets. Clearing
                // mPhotoItem below also makes the report click handler refuse to send.
                reportButton.setBackgroundColor(getResources().getColor(R.color.greyish));

                // Remove photo item
                mPhotoItem = null;
            }
        });

        // Report button
        reportButton = (FontedButton) findViewById(R.id.report_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A report is sent only when a photo with a base64 form exists. The reason text is
                // sent as typed, even when empty.
                if (mPhotoItem != null && mPhotoItem.getBase64Photo() != null) {
                    doReportUser(mReportUser, reportEditText.getText().toString(), mPhotoItem.getBase64Photo());
                }
            }
        });

    }

    // Report user
    private void doReportUser(User reportedUser, String reason, String photoBase64) {
        // Only the success callback turns the progress indicator off; failures go to
        // responseErrorListener.
        showProgress(true);
        ConnectionManager_Settings.getInstance().reportUser(reportedUser.getIdentifier(), reason, photoBase64, new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {
                showProgress(false);
                showSuccessMessage(getString(R.string.string_text_234));
                // finish ends the report screen right after the success message is shown.
                finish();
            }
        }, responseErrorListener);
    }

    // Image Selected
    private void imageSelected(Bitmap croppedBitmap) {
        // A null bitmap leaves the current photo and the button state unchanged.
        if (croppedBitmap == null) return;

        // The new PhotoItem replaces any earlier one, so only the latest picked photo is sent.
        mPhotoItem = new PhotoItem(croppedBitmap);

        // Show delete button
        deleteImageButton.setVisibility(View.VISIBLE);

        // Put bitmap to UI
        reportImageButton.setImageBitmap(croppedBitmap);

        reportButton.setEnabled(true);
        reportButton.setBackgroundColor(getResources().getColor(R.color.blue_green));

    }

    // Activity Callbacks
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code PHOTO_KEY and RESULT_OK are decoded. Other results are
        // ignored.
        if (requestCode == PhotoUtils.PHOTO_KEY && resultCode == RESULT_OK) {
            // The decode uses mPhotoUtils, the instance the photo button handler created to start
            // the request.
            Bitmap selectedBitmap = mPhotoUtils.decodeBitmap(data);
            if (selectedBitmap != null) imageSelected(selectedBitmap);
        }
    }

    /**
     * requestCode, permissions and grantResults are not read here; the whole response is left to
     * PhotoUtils.checkPermissions with this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Call the verify method.
        PhotoUtils.checkPermissions(this);
    }

}
