/*
 * Shows another member's profile, fetched from the server by the integer id passed as "userId" in
 * the launching intent, and lets the viewer act on that member. onCreate binds the views and click
 * handlers and then calls getUser. When the response arrives, loadUser stores the User in mUser
 * and fills the header, the tags, six summary answers and several answer sections. Each answer
 * section first shows a two-answer preview, and its "more" button swaps in the full list through
 * loadQuestions. Every click handler, as well as the block, report and chat actions, reads the
 * shared mUser, so they rely on loadUser having run first. Network calls show the progress
 * indicator and send failures to the inherited responseErrorListener.
 */
package love.ouyuan.controller.profile.publicProfile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseActivity;
import love.ouyuan.controller.catalog.CatalogActivity;
import love.ouyuan.controller.chat.ChatActivity;
import love.ouyuan.controller.profile.publicProfile.gallery.GalleryActivity;
import love.ouyuan.controller.settings.blackList.reportUser.ReportUserActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.Answer;
import love.ouyuan.model.Conversation;
import love.ouyuan.model.User;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager_Chat;
import love.ouyuan.service.ConnectionManager_Profile;
import love.ouyuan.service.ConnectionManager_Settings;
import love.ouyuan.service.ResponsesManager;
import love.ouyuan.util.Utils;

import org.json.JSONObject;

public class PublicProfileActivity extends BaseActivity {

    //Views
    private ImageView mPhotoImageView;
    private FontedTextView mNameTextView;
    private FontedTextView mSubTitleTextView;
    private FontedTextView mTagsTextView;
    private View mOnLieView;
    private ImageButton mPlayVideoButton;
    private FontedButton mGalleryButton;
    private ImageButton mMembershipButton;

    private View mDataGeneralFirstItemsLayout;
    private FontedButton mQuestion1TextView;
    private FontedButton mQuestion2TextView;
    private FontedButton mQuestion3TextView;
    private FontedButton mQuestion4TextView;
    private FontedButton mQuestion5TextView;
    private FontedButton mQuestion6TextView;
    private ListView mPresentationPhraseListView;
    private ListView mDataGeneralListView;
    private ListView mThisILikeListView;
    private ListView mQuestionsAndDreamsListView;
    private ListView mHowIsThePersonIAmLookingForListView;
    private ListView mOnlyVipListView;

    private View mPresentationPhraseLayout;
    private View mThisILikeLayout;
    private View mQuestionsAndDreamsLayout;
    private View mHowIsThePersonIAmLookingForLayout;
    private View mOnlyVipLayout;

    //userData
    private User mUser;

    //ONCREATE

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_profile);

        //get User param
        int userId = getIntent().getIntExtra("userId", 0);
        // getIntExtra returns the default 0 when the extra is absent, so 0 is treated as "no user
        // to show" and backAction is called.
        if(userId == 0)
            backAction();

        //setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //setup optionsButton
        ImageButton optionsButton = findViewById(R.id.options_button);
        optionsButton.setOnClickListener(optionsOnClickListener);
        // The options menu (block or report) is hidden when the viewer opens their own profile,
        // detected by comparing against the logged-in user held by AppConfig.
        if (userId == AppConfig.getInstance().getUser().getIdentifier())
            optionsButton.setVisibility(View.GONE);

        //setup views
        mPhotoImageView = findViewById(R.id.photo_imageView);
        mNameTextView = findViewById(R.id.name_textView);
        mSubTitleTextView = findViewById(R.id.subtitle_textView);
        mTagsTextView = findViewById(R.id.tags_textView);
        mOnLieView = findViewById(R.id.online_view);
        mPlayVideoButton = findViewById(R.id.playVideo_button);
        mPlayVideoButton.setOnClickListener(videoOnClickListener);
        mGalleryButton = findViewById(R.id.gallery_button);
        mGalleryButton.setOnClickListener(galleryOnClickListener);
        mMembershipButton = findViewById(R.id.membership_button);
        FontedButton messagesButton = findViewById(R.id.messages_button);
        messagesButton.setOnClickListener(openChatOnClickListener);
        FontedButton favoritesButton = findViewById(R.id.favorites_button);
        favoritesButton.setOnClickListener(favoriteOnClickListener);
        FontedButton blinksButton = findViewById(R.id.blinks_button);
        blinksButton.setOnClickListener(blinkOnClickListener);
        FontedButton viewsButton = findViewById(R.id.views_button);
        // The button with id views_button is wired to giftOnClickListener, so tapping it opens the
        // catalog rather than anything tied to views.
        viewsButton.setOnClickListener(giftOnClickListener);
        mDataGeneralFirstItemsLayout = findViewById(R.id.dataGeneralFirstItems_layout);
        mQuestion1TextView = findViewById(R.id.question1_textView);
        mQuestion2TextView = findViewById(R.id.question2_textView);
        mQuestion3TextView = findViewById(R.id.question3_textView);
        mQuestion4TextView = findViewById(R.id.question4_textView);
        mQuestion5TextView = findViewById(R.id.question5_textView);
        mQuestion6TextView = findViewById(R.id.question6_textView);
        mPresentationPhraseListView = findViewById(R.id.presentationPhrase_listView);
        mDataGeneralListView = findViewById(R.id.dataGeneral_listView);
        mThisILikeListView = findViewById(R.id.thisILike_listView);
        mQuestionsAndDreamsListView = findViewById(R.id.questionsAndDreams_listView);
        mHowIsThePersonIAmLookingForListView = findViewById(R.id.howIsThePersonIAmLookingFor_listView);
        mOnlyVipListView = findViewById(R.id.onlyVip_listView);

        mPresentationPhraseLayout = findViewById(R.id.presentationPhrase_layout);
        mThisILikeLayout = findViewById(R.id.thisILike_layout);
        mQuestionsAndDreamsLayout = findViewById(R.id.questionsAndDreams_layout);
        mHowIsThePersonIAmLookingForLayout = findViewById(R.id.howIsThePersonIAmLookingFor_layout);
        mOnlyVipLayout = findViewById(R.id.onlyVip_layout);

        FontedButton dataGeneralMoreButton = findViewById(R.id.dataGeneralMore_button);
        // Expanding general data hides this button and the six-answer summary, then removes the
        // summary from its parent so it no longer takes layout space. The full data_general list
        // is then shown in its own ListView. The removal means the summary cannot be shown again
        // without re-adding it.
        dataGeneralMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                mDataGeneralFirstItemsLayout.setVisibility(View.GONE);
                ((ViewGroup)mDataGeneralFirstItemsLayout.getParent()).removeView(mDataGeneralFirstItemsLayout);
                mDataGeneralListView.setVisibility(View.VISIBLE);
                loadQuestions(mUser.getData_general(),mDataGeneralListView);
            }
        });
        FontedButton thisILikeMoreButton = findViewById(R.id.thisILikeMore_button);
        // Each remaining "more" button hides itself and calls loadQuestions with the full list on
        // the same ListView, replacing the two-item preview that loadUser put there.
        thisILikeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                loadQuestions(mUser.getThis_i_like(),mThisILikeListView);
            }
        });
        FontedButton questionsAndDreamsMoreButton = findViewById(R.id.questionsAndDreamsMore_button);
        questionsAndDreamsMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                loadQuestions(mUser.getQuestions_and_dreams(),mQuestionsAndDreamsListView);
            }
        });
        FontedButton howIsThePersonIAmLookingForMoreButton = findViewById(R.id.howIsThePersonIAmLookingForMore_button);
        howIsThePersonIAmLookingForMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                loadQuestions(mUser.getHow_is_the_person_i_am_looking_for(),mHowIsThePersonIAmLookingForListView);
            }
        });
        FontedButton onlyVipMoreButton = findViewById(R.id.onlyVipMore_button);
        onlyVipMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                loadQuestions(mUser.getOnly_vips(),mOnlyVipListView);
            }
        });

        // The request is sent only after every view field is bound, because loadUser writes into
        // all of them when the response arrives.
        getUser(userId);
    }

    //API

    private void getUser(int userId) {
        // The progress indicator is hidden here only on success; the failure path goes through
        // responseErrorListener.
        showProgress(true);
        ConnectionManager_Profile.getInstance().getUser(userId, new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                loadUser(user);
                showProgress(false);
            }
        }, responseErrorListener);
    }

    //Lógica interna

    private void loadUser(User user) {
        // With no user to show, the screen is left at once and none of the fields are touched, so
        // mUser stays unset.
        if (user == null) {
            backAction();
            return;
        }

        mUser = user;

        // The old bitmap is cleared first so that a profile with no main photo URL shows an empty
        // image. Picasso then loads any non-empty URL asynchronously.
        mPhotoImageView.setImageBitmap(null);
        if (user.getUrl_foto_principal() != null && user.getUrl_foto_principal().length() > 0)
            Picasso.get().load(user.getUrl_foto_principal()).into(mPhotoImageView);

        // The gallery button shows the picture count, for example "4" for four pictures. With no
        // pictures its text is left as the layout set it.
        if (user.getPictures() != null && user.getPictures().size() > 0)
            mGalleryButton.setText(String.valueOf(user.getPictures().size()));

        mNameTextView.setText(user.getName());

        //set age and city
        String subtitle = user.getAge() + " " + getString(R.string.string_text_113) + " - " + user.getCity();
        mSubTitleTextView.setText(subtitle);

        // INVISIBLE rather than GONE keeps the online indicator's space in the layout, so the
        // header does not shift between online and offline users.
        mOnLieView.setVisibility(user.isOnline() ? View.VISIBLE : View.INVISIBLE);

        //Tags
        String tags = "";
        if (mUser.getTags() != null) {
            for (String tag : mUser.getTags())
                tags += tag + "- ";

            if (tags.length() > 2)
                tags = tags.substring(0, tags.length() - 2);
        }
        mTagsTextView.setText(tags);

        // The presentation section appears whenever its first entry is non-null, and it shows the
        // whole list, not a preview.
        if (mUser.getPresentation_phrase() != null && mUser.getPresentation_phrase().size() > 0 && mUser.getPresentation_phrase().get(0) != null) {
            loadQuestions(mUser.getPresentation_phrase(), mPresentationPhraseListView);
            mPresentationPhraseLayout.setVisibility(View.VISIBLE);
        }
        else
            mPresentationPhraseLayout.setVisibility(View.GONE);

        // Positions 0 to 5 of data_general_lite map to the six fixed summary buttons. A short
        // list, a null entry or a null answer leaves that button's existing text unchanged;
        // entries beyond the sixth are ignored.
        if (mUser.getData_general_lite() != null) {
            if (user.getData_general_lite().size() > 0 && user.getData_general_lite().get(0) != null && user.getData_general_lite().get(0).getAnswer() != null)
                mQuestion1TextView.setText(user.getData_general_lite().get(0).getAnswer());
            if (user.getData_general_lite().size() > 1 && user.getData_general_lite().get(1) != null && user.getData_general_lite().get(1).getAnswer() != null)
                mQuestion2TextView.setText(user.getData_general_lite().get(1).getAnswer());
            if (user.getData_general_lite().size() > 2 && user.getData_general_lite().get(2) != null && user.getData_general_lite().get(2).getAnswer() != null)
                mQuestion3TextView.setText(user.getData_general_lite().get(2).getAnswer());
            if (user.getData_general_lite().size() > 3 && user.getData_general_lite().get(3) != null && user.getData_general_lite().get(3).getAnswer() != null)
                mQuestion4TextView.setText(user.getData_general_lite().get(3).getAnswer());
            if (user.getData_general_lite().size() > 4 && user.getData_general_lite().get(4) != null && user.getData_general_lite().get(4).getAnswer() != null)
                mQuestion5TextView.setText(user.getData_general_lite().get(4).getAnswer());
            if (user.getData_general_lite().size() > 5 && user.getData_general_lite().get(5) != null && user.getData_general_lite().get(5).getAnswer() != null)
                mQuestion6TextView.setText(user.getData_general_lite().get(5).getAnswer());
        }


        // A preview needs at least two non-null leading answers. subList(0, 2) is a view over the
        // first two entries of the user's list. With fewer than two, the whole section, including
        // its "more" button, is hidden, so the full list cannot be opened from this screen.
        if (mUser.getThis_i_like() != null && mUser.getThis_i_like().size() > 1 && mUser.getThis_i_like().get(0) != null && mUser.getThis_i_like().get(1) != null) {
            loadQuestions(mUser.getThis_i_like().subList(0, 2), mThisILikeListView);
            mThisILikeLayout.setVisibility(View.VISIBLE);
        } else
            mThisILikeLayout.setVisibility(View.GONE);

        if (mUser.getQuestions_and_dreams() != null && mUser.getQuestions_and_dreams().size() > 1 && mUser.getQuestions_and_dreams().get(0) != null && mUser.getQuestions_and_dreams().get(1) != null) {
            loadQuestions(mUser.getQuestions_and_dreams().subList(0, 2), mQuestionsAndDreamsListView);
            mQuestionsAndDreamsLayout.setVisibility(View.VISIBLE);
        } else
            mQuestionsAndDreamsLayout.setVisibility(View.GONE);

        if (mUser.getHow_is_the_person_i_am_looking_for() != null && mUser.getHow_is_the_person_i_am_looking_for().size() > 1 && mUser.getHow_is_the_person_i_am_looking_for().get(0) != null && mUser.getHow_is_the_person_i_am_looking_for().get(1) != null) {
            loadQuestions(mUser.getHow_is_the_person_i_am_looking_for().subList(0, 2), mHowIsThePersonIAmLookingForListView);
            mHowIsThePersonIAmLookingForLayout.setVisibility(View.VISIBLE);
        } else
            mHowIsThePersonIAmLookingForLayout.setVisibility(View.GONE);

        if (mUser.getOnly_vips() != null && mUser.getOnly_vips().size() > 1 && mUser.getOnly_vips().get(0) != null && mUser.getOnly_vips().get(1) != null) {
            loadQuestions(mUser.getOnly_vips().subList(0, 2), mOnlyVipListView);
            mOnlyVipLayout.setVisibility(View.VISIBLE);
        } else
            mOnlyVipLayout.setVisibility(View.GONE);

        // Badge choice: an active subscription with level 2 shows the VIP label, and an active
        // subscription with any other level shows basic. An inactive subscription shows the
        // basiclimitado label whatever the level.
        if (mUser.isSubscription_status()) {
            if (mUser.getSubscription() == 2) {
                mMembershipButton.setImageDrawable(getResources().getDrawable(R.drawable.label_publicprofile_vip));
            } else {
                mMembershipButton.setImageDrawable(getResources().getDrawable(R.drawable.label_publicprofile_basic));
            }
        } else {
            mMembershipButton.setImageDrawable(getResources().getDrawable(R.drawable.label_publicprofile_basiclimitado));

        }
    }

    /**
     * A null list is replaced by an empty one, so the ListView gets an adapter with no rows
     * instead of keeping the previous one. Every call creates a new adapter, which replaces
     * whatever the list showed before. This is how the "more" buttons swap a preview for the full
     * list.
     */
    private void loadQuestions(List<Answer> questions, ListView listView) {
        if (questions == null)
            questions = new ArrayList<>();

        ProfileAnswerAdapter adapter = new ProfileAnswerAdapter(this, questions);
        listView.setAdapter(adapter);

        // After the adapter is set, the ListView height is recomputed from its content.
        // mDataGeneralListView uses Utils.setListViewHeightBasedOnItems, and every other list uses
        // Utils.setListViewHeightBasedOnChildren.
        if (listView.equals(mDataGeneralListView))
            Utils.setListViewHeightBasedOnItems(listView);
        else
            Utils.setListViewHeightBasedOnChildren(listView);

    }

    private View.OnClickListener videoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The video URL is handed to whatever app handles ACTION_VIEW for the "video/mp4"
            // type. A null or empty URL makes the tap do nothing.
            if (mUser.getUrl_video() != null && mUser.getUrl_video().length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(mUser.getUrl_video()), "video/mp4");
                startActivity(intent);
            }
        }
    };

    /**
     * The dialog offers three actions. Positive blocks mUser through blockUser, neutral opens the
     * report screen, and negative only dismisses because its listener is null.
     */
    private View.OnClickListener optionsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PublicProfileActivity.this);
            builder.setTitle(R.string.string_text_145);
            builder.setMessage(R.string.string_text_146);
            builder.setPositiveButton(R.string.string_text_147, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    blockUser(mUser.getIdentifier());
                }
            });
            builder.setNeutralButton(R.string.string_text_148, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportUser(mUser);
                }
            });
            builder.setNegativeButton(R.string.string_text_46, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    };

    private View.OnClickListener galleryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The gallery opens only if the user has at least one picture. The whole User is
            // passed serialized under "user", so GalleryActivity receives the pictures with it.
            if (mUser.getPictures() != null && mUser.getPictures().size() > 0) {
                Intent intent = new Intent(PublicProfileActivity.this, GalleryActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("user", mUser);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener openChatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Chat is refused with the expiry alert when the viewer's subscription has expired,
            // unless the logged-in user has the have_present flag. The viewer's own id never
            // starts a conversation, so that tap does nothing.
            if (AppConfig.getInstance().isSubscriptionExpired() && !AppConfig.getInstance().getUser().isHave_present()){
                showAlertSubscriptionExpired();
            }else if (mUser.getIdentifier() != AppConfig.getInstance().getUser().getIdentifier()) {
                createConversation(mUser.getIdentifier());
            }

        }
    };

    private View.OnClickListener favoriteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The favorite request only reports success with a message; nothing on this screen
            // changes state, so repeated taps send repeated requests.
            showProgress(true);

            ConnectionManager_Profile.getInstance().favoriteUser(mUser.getIdentifier(), new ResponsesManager.SuccessResponse() {
                @Override
                public void onResponse(JSONObject success) {
                    showProgress(false);
                    showSuccessMessage(getString(R.string.string_text_246));
                }
            }, responseErrorListener);
        }
    };
    private View.OnClickListener blinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgress(true);

            // Same flow as favorites: the progress indicator is shown, the request is sent, and on
            // success the indicator is hidden and the string_text_245 message is displayed.
            ConnectionManager_Profile.getInstance().blinkUser(mUser.getIdentifier(), new ResponsesManager.SuccessResponse() {
                @Override
                public void onResponse(JSONObject success) {
                    showProgress(false);
                    showSuccessMessage(getString(R.string.string_text_245));
                }
            }, responseErrorListener);
        }
    };
    private View.OnClickListener giftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The catalog opens only when the user has a main photo URL. The identifier goes in as
            // a Serializable under "userId", which boxes the int into an Integer.
            if (mUser.getUrl_foto_principal() != null && mUser.getUrl_foto_principal().length() > 0) {
                Intent intent = new Intent(PublicProfileActivity.this, CatalogActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("userId", mUser.getIdentifier());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    //Block user
    private void blockUser(int userId) {
        // Blocking reports success with a message but stays on this profile; the loaded data and
        // buttons are not refreshed.
        showProgress(true);

        ConnectionManager_Settings.getInstance().blockUser(userId, new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject success) {
                showProgress(false);
                showSuccessMessage(getString(R.string.string_text_234));
            }
        }, responseErrorListener);
    }

    //Activity
    private void reportUser(User user) {
        // The full User object is serialized under "reportUser" for ReportUserActivity. This
        // method makes no network call of its own.
        Intent intent = new Intent(PublicProfileActivity.this, ReportUserActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("reportUser", user);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    //Activity
    private void createConversation(int userId) {
        // The server returns the Conversation, which is serialized under "conversation" to open
        // ChatActivity. The progress indicator is hidden before the new screen starts. On failure,
        // responseErrorListener handles it and no chat opens.
        showProgress(true);

        ConnectionManager_Chat.getInstance().createConversation(userId, new Response.Listener<Conversation>() {
            @Override
            public void onResponse(final Conversation conversation) {
                showProgress(false);

                Intent intent = new Intent(PublicProfileActivity.this, ChatActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("conversation", conversation);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        }, responseErrorListener);
    }
}
