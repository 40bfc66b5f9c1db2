/*
 * Lets the user review and edit their own profile: a fixed number of photo slots and six question
 * blocks, each shown with a completion percentage. Each time onStart runs, it requests the full
 * profile from ConnectionManager_Profile, and the response goes to loadFullProfile, which stores
 * it in mProfile, refills the photoItems list that the photo adapter reads, and fills each block
 * through loadQuestions. The buttons do nothing until mProfile is set, then open the public
 * profile, the camera screen or the detail editor. Deleting a photo goes through a confirm dialog
 * and a server call, then rebuilds the photo slots locally from mProfile.
 */
package love.ouyuan.controller.profile.editProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.volley.Response;
import com.github.guilhe.circularprogressview.CircularProgressView;

import java.util.ArrayList;

import love.ouyuan.BuildConfig;
import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.controller.profile.editProfile.editDetail.EditDetailActivity;
import love.ouyuan.controller.profile.editProfile.editProfileCamara.EditProfileCamaraActivity;
import love.ouyuan.controller.profile.publicProfile.PublicProfileActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.customViews.ouyuanModalPicker.OuyuanModalPickerActivity;
import love.ouyuan.model.PhotoItem;
import love.ouyuan.model.Profile;
import love.ouyuan.model.Question;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager_Profile;
import love.ouyuan.service.ResponsesManager;
import love.ouyuan.util.Utils;

import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity {

    private FontedTextView mPhotoCountTextView;
    private EditProfilePhotosAdapter mAdapter;
    /**
     * This is the same list object the photo adapter holds, so it is changed in place and then
     * announced with notifyDataSetChanged. It holds the real pictures first, then blank PhotoItem
     * placeholders up to BuildConfig.kNumMaxPhotos.
     */
    private ArrayList<PhotoItem> photoItems = new ArrayList<>();

    private ListView mPresentationPhraseListView;
    private CircularProgressView mPresentationPhraseProgressBar;
    private FontedTextView mPresentationPhraseProgressTextView;

    private ListView mDataGeneralListView;
    private CircularProgressView mDataGeneralProgressBar;
    private FontedTextView mDataGeneralProgressTextView;

    private ListView mThisILikeListView;
    private CircularProgressView mThisILikeProgressBar;
    private FontedTextView mThisILikeProgressTextView;

    private ListView mQuestionsAndDreamsListView;
    private CircularProgressView mQuestionsAndDreamsProgressBar;
    private FontedTextView mQuestionsAndDreamsProgressTextView;

    private ListView mHowIsThePersonIAmLookingForListView;
    private CircularProgressView mHowIsThePersonIAmLookingForProgressBar;
    private FontedTextView mHowIsThePersonIAmLookingForProgressTextView;

    private ListView mOnlyVipListView;
    private CircularProgressView mOnlyVipProgressBar;
    private FontedTextView mOnlyVipProgressTextView;

    /**
     * Stays null until the first successful profile response, which is why every button handler
     * checks it first. It is replaced on each reload.
     */
    private Profile mProfile;

    /**
     * Request codes passed to startActivityForResult for the detail editor and the camera screen.
     * onActivityResult in this class does not test either of them.
     */
    public static final int OUYUAN_EDIT_DETAIL_ACTIVITY = 9029;
    private static final int OUYUAN_EDIT_CAMERA_ACTIVITY = 9030;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Window window = this.getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so this flag must be added before the colour is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.blue_green));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called with
        // the toolbar just above.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        FontedButton seePublicProfileButton = (FontedButton) findViewById(R.id.seePublicProfile_button);
        seePublicProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditProfileActivity.this, PublicProfileActivity.class);
                Bundle bundle = new Bundle();
                // Until the first profile response arrives, mProfile is null and tapping this
                // button, or any block's edit button, does nothing.
                if (mProfile != null) {
                    // The public profile screen receives only the profile identifier, under the
                    // key "userId", not the Profile object itself.
                    bundle.putInt("userId", mProfile.getIdentifier());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });


        //Fotos
        mPhotoCountTextView = (FontedTextView) findViewById(R.id.photoCount_textView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.photo_recyclerView);
        // The adapter gets the photoItems list itself and itemClickListener. It attaches that
        // listener to every delete button, and the button's tag carries the row position.
        mAdapter = new EditProfilePhotosAdapter(this, photoItems, itemClickListener);
        recyclerView.setAdapter(mAdapter);

        FontedButton addPhotoButton = (FontedButton) findViewById(R.id.addPhotos_button);
        addPhotoButton.setOnClickListener(addPhotosClickListener);

        //Stats
        mPresentationPhraseProgressBar = (CircularProgressView) findViewById(R.id.presentationPhrase_progressBar);
        mPresentationPhraseProgressTextView = (FontedTextView) findViewById(R.id.presentationPhraseProgress_textView);
        mPresentationPhraseListView = (ListView) findViewById(R.id.presentationPhrase_listView);

        FontedButton presentationPhraseEditButton = (FontedButton) findViewById(R.id.presentationPhraseEdit_button);
        presentationPhraseEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProfile == null) return;
                //abrir para edicion
                Intent intent = new Intent(EditProfileActivity.this, EditDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("questionBlock", mProfile.getPresentation_phrase());
                bundle.putString("questionBlockName", "presentation_phrase");
                bundle.putString("title", getString(R.string.string_text_281));
                intent.putExtras(bundle);
                startActivityForResult(intent, OUYUAN_EDIT_DETAIL_ACTIVITY);
            }
        });

        mDataGeneralProgressBar = (CircularProgressView) findViewById(R.id.dataGeneral_progressBar);
        mDataGeneralProgressTextView = (FontedTextView) findViewById(R.id.dataGeneralProgress_textView);
        mDataGeneralListView = (ListView) findViewById(R.id.dataGeneral_listView);

        FontedButton dataGeneralEditButton = (FontedButton) findViewById(R.id.dataGeneralEdit_button);
        dataGeneralEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProfile == null) return;
                //abrir para edicion
                Intent intent = new Intent(EditProfileActivity.this, EditDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("questionBlock", mProfile.getData_general());
                bundle.putString("questionBlockName", "data_general");
                bundle.putString("title", getString(R.string.string_text_135));
                intent.putExtras(bundle);
                startActivityForResult(intent, OUYUAN_EDIT_DETAIL_ACTIVITY);
            }
        });

        mThisILikeProgressBar = (CircularProgressView) findViewById(R.id.thisILike_progressBar);
        mThisILikeProgressTextView = (FontedTextView) findViewById(R.id.thisILikeProgress_textView);
        mThisILikeListView = (ListView) findViewById(R.id.thisILikeProgress_listView);

        FontedButton thisILikeEditButton = (FontedButton) findViewById(R.id.thisILikeEdit_button);
        thisILikeEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProfile == null) return;
                //abrir para edicion
                Intent intent = new Intent(EditProfileActivity.this, EditDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("questionBlock", mProfile.getThis_i_like());
                bundle.putString("questionBlockName", "this_i_like");
                bundle.putString("title", getString(R.string.string_text_137));
                intent.putExtras(bundle);
                startActivityForResult(intent, OUYUAN_EDIT_DETAIL_ACTIVITY);
            }
        });

        mQuestionsAndDreamsProgressBar = (CircularProgressView) findViewById(R.id.questionsAndDreams_progressBar);
        mQuestionsAndDreamsProgressTextView = (FontedTextView) findViewById(R.id.questionsAndDreamsProgress_textView);
        mQuestionsAndDreamsListView = (ListView) findViewById(R.id.questionsAndDreams_listView);

        FontedButton questionsAndDreamsEditButton = (FontedButton) findViewById(R.id.questionsAndDreamsEdit_button);
        questionsAndDreamsEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProfile == null) return;
                //abrir para edicion
                Intent intent = new Intent(EditProfileActivity.this, EditDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("questionBlock", mProfile.getQuestions_and_dreams());
                bundle.putString("questionBlockName", "questions_and_dreams");
                bundle.putString("title", getString(R.string.string_text_138));
                intent.putExtras(bundle);
                startActivityForResult(intent, OUYUAN_EDIT_DETAIL_ACTIVITY);
            }
        });

        mHowIsThePersonIAmLookingForProgressBar = (CircularProgressView) findViewById(R.id.howIsThePersonIAmLookingFor_progressBar);
        mHowIsThePersonIAmLookingForProgressTextView = (FontedTextView) findViewById(R.id.howIsThePersonIAmLookingForProgress_textView);
        mHowIsThePersonIAmLookingForListView = (ListView) findViewById(R.id.howIsThePersonIAmLookingFor_listView);

        FontedButton howIsThePersonIAmLookingForEditButton = (FontedButton) findViewById(R.id.howIsThePersonIAmLookingForEdit_button);
        howIsThePersonIAmLookingForEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProfile == null) return;
                //abrir para edicion
                Intent intent = new Intent(EditProfileActivity.this, EditDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("questionBlock", mProfile.getHow_is_the_person_i_am_looking_for());
                bundle.putString("questionBlockName", "how_is_the_person_i_am_looking_for");
                bundle.putString("title", getString(R.string.string_text_139));
                intent.putExtras(bundle);
                startActivityForResult(intent, OUYUAN_EDIT_DETAIL_ACTIVITY);
            }
        });

        mOnlyVipProgressBar = (CircularProgressView) findViewById(R.id.onlyVipProgress_progressBar);
        mOnlyVipProgressTextView = (FontedTextView) findViewById(R.id.onlyVipProgress_textView);
        mOnlyVipListView = (ListView) findViewById(R.id.onlyVip_listView);

        FontedButton onlyVipProgressButton = (FontedButton) findViewById(R.id.onlyVipProgressEdit_button);
        onlyVipProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProfile == null) return;
                //abrir para edicion
                Intent intent = new Intent(EditProfileActivity.this, EditDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("questionBlock", mProfile.getOnly_vips());
                bundle.putString("questionBlockName", "only_vips");
                bundle.putString("title", getString(R.string.string_text_136));
                intent.putExtras(bundle);
                startActivityForResult(intent, OUYUAN_EDIT_DETAIL_ACTIVITY);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();

        // Fetching in onStart rather than onCreate means the profile is loaded again whenever the
        // activity becomes visible, for example after returning from an editor that covered it.
        getFullProfile();
    }


    private void getFullProfile() {
        // On success the listener below hides the progress indicator. On failure only
        // responseErrorListener runs, and this code does not call showProgress(false) on that
        // path.
        showProgress(true);

        ConnectionManager_Profile.getInstance().getFullProfile(new Response.Listener<Profile>() {
            @Override
            public void onResponse(Profile response) {
                // Runs before showProgress(false), so the views are already filled when the
                // indicator goes away.
                loadFullProfile(response);

                showProgress(false);
            }
        }, responseErrorListener);
    }


    private void loadFullProfile(Profile profile) {
        this.mProfile = profile;

        photoItems.clear();
        // getPictures() must not be null here, and photoItems is cleared first so a reload does
        // not append duplicates.
        photoItems.addAll(profile.getPictures());
        // The count is taken before padding, so it shows only real photos, not the empty slots
        // added below.
        mPhotoCountTextView.setText(photoItems.size() + " " + getString(R.string.string_text_167));

        // Pads up to the maximum with blank items so each free slot shows the placeholder image.
        // If kNumMaxPhotos were 6 and the profile had 2 pictures, 4 blanks would be added and the
        // list would hold 6 items. If there are already as many pictures as the maximum or more,
        // nothing is added and none are removed.
        if (photoItems.size() < BuildConfig.kNumMaxPhotos.intValue()) {
            for(int i = photoItems.size(); i < BuildConfig.kNumMaxPhotos.intValue(); i++) {
                PhotoItem photoItem = new PhotoItem();
                photoItems.add(photoItem);
            }
        }

        // A single full refresh is used because the whole list was rebuilt.
        mAdapter.notifyDataSetChanged();

        // Each block is filled independently; a null or empty block is skipped inside
        // loadQuestions.
        loadQuestions(profile.getPresentation_phrase(), mPresentationPhraseListView,
                mPresentationPhraseProgressBar, mPresentationPhraseProgressTextView);

        loadQuestions(profile.getData_general(), mDataGeneralListView,
                mDataGeneralProgressBar, mDataGeneralProgressTextView);

        loadQuestions(profile.getThis_i_like(), mThisILikeListView,
                mThisILikeProgressBar, mThisILikeProgressTextView);

        loadQuestions(profile.getQuestions_and_dreams(), mQuestionsAndDreamsListView,
                mQuestionsAndDreamsProgressBar, mQuestionsAndDreamsProgressTextView);

        loadQuestions(profile.getHow_is_the_person_i_am_looking_for(), mHowIsThePersonIAmLookingForListView,
                mHowIsThePersonIAmLookingForProgressBar, mHowIsThePersonIAmLookingForProgressTextView);

        loadQuestions(profile.getOnly_vips(), mOnlyVipListView,
                mOnlyVipProgressBar, mOnlyVipProgressTextView);
    }


    /**
     * Binds one question block to its list view and sets the percentage of answered questions on
     * its circular bar and label.
     */
    private void loadQuestions(ArrayList<Question> questions, ListView listView, CircularProgressView progressBar, FontedTextView progressTextView) {

        // Returning on null or empty input avoids the division by zero at the percentage step. It
        // also leaves that block's list, bar and label exactly as they were before.
        if (questions == null || questions.size() == 0) return;

        EditProfileQuestionAdapter adapter = new EditProfileQuestionAdapter(this, questions);
        listView.setAdapter(adapter);
        // The list height is set from its children, as this helper's name says, after the new
        // adapter is attached.
        Utils.setListViewHeightBasedOnChildren(listView);

        int contestadas = 0;
        for (Question item : questions) {
            if (item.isAnswered()) contestadas++;
        }

        // Integer division truncates. For example, 2 of 3 answered gives 200 / 3 = 66, so the
        // label reads "66%". The result stays within 0 to 100 as long as no more questions are
        // answered than exist.
        int progreso = (contestadas * 100) / questions.size();
        progressTextView.setText(progreso + "%");
        progressBar.setProgress(progreso);
    }


    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the adapter position written in onBindViewHolder. Delete buttons are
            // visible only on items that have a URL, so a blank slot is not reached through a
            // visible button.
            int position = (int) v.getTag();
            // The item is captured now, so the dialog deletes this object even if the list is
            // rebuilt while the dialog is open.
            final PhotoItem photoItem = mAdapter.getItem(position);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditProfileActivity.this);
            alertDialogBuilder.setTitle(R.string.string_text_44);
            alertDialogBuilder.setPositiveButton(R.string.string_text_45, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deletePhotoItem(photoItem);
                }
            });

            // The negative button has no listener; it just dismisses the dialog without deleting
            // anything.
            alertDialogBuilder.setNegativeButton(R.string.string_text_46, null);

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
    };


    private View.OnClickListener addPhotosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unless the subscription equals 2, adding is allowed only while the profile has no
            // pictures yet. Otherwise the VIP alert is shown. Nothing happens before the profile.
            if (mProfile == null) return;
            if (AppConfig.getInstance().getUser().getSubscription() != 2 && !mProfile.getPictures().isEmpty()) {
                showAlertNeedVIP();
            } else {

                Intent intent = new Intent(EditProfileActivity.this, EditProfileCamaraActivity.class);
                Bundle bundle = new Bundle();
                // The camera screen receives the current picture list, without the blank
                // placeholders.
                bundle.putSerializable("photoItems", mProfile.getPictures());
                intent.putExtras(bundle);
                startActivityForResult(intent, OUYUAN_EDIT_CAMERA_ACTIVITY);
            }
        }
    };


    /**
     * Deletes one photo on the server, then updates the local state only after a success response.
     * On failure mProfile and the grid are left unchanged.
     */
    private void deletePhotoItem(final PhotoItem photoItem) {
        showProgress(true);

        ConnectionManager_Profile.getInstance().deletePhoto(photoItem.getIdentifier(), new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {
                // remove(Object) drops the first element equal to photoItem. The slots are then
                // rebuilt from mProfile the same way loadFullProfile does, so the count label and
                // the padding stay consistent.
                mProfile.getPictures().remove(photoItem);
                photoItems.clear();
                photoItems.addAll(mProfile.getPictures());
                mPhotoCountTextView.setText(photoItems.size() + " " + getString(R.string.string_text_167));

                if (photoItems.size() < BuildConfig.kNumMaxPhotos.intValue()) {
                    for(int i = photoItems.size(); i < BuildConfig.kNumMaxPhotos.intValue(); i++) {
                        PhotoItem emptyItem = new PhotoItem();
                        photoItems.add(emptyItem);
                    }
                }

                mAdapter.notifyDataSetChanged();
                showProgress(false);
            }
        }, responseErrorListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result from the modal picker enters this branch. Results for the
        // detail and camera request codes do not match it; in those cases onStart refetches the
        // profile when this screen becomes visible again.
        if (requestCode == OuyuanModalPickerActivity.OUYUAN_MODAL_PICKER_ACTIVITY && resultCode == Activity.RESULT_OK) {
            //volviende de elegir un valor

            ArrayList itemsSelected = (ArrayList) intent.getSerializableExtra("itemsSelected");
            String responseText = intent.getStringExtra("responseText");
            int editTextTag = intent.getIntExtra("editTextTag", 0);
        }
    }


}
