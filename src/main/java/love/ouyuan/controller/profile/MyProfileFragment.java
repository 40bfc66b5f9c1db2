/*
 * Shows the signed-in user's own profile and routes its buttons to other screens. onCreateView
 * binds the widgets, wires buttons that start other activities or switch MainActivity to a history
 * sub-tab, and fills the views from the user cached in AppConfig. Each onStart then fetches a
 * fresh profile and refills the same views through loadUser, which also stores mUser for the click
 * handlers. The video and matching features are gated on the cached user's subscription being 2. A
 * video upload runs from the video button through PhotoUtils.requestVideo, back through
 * onActivityResult, into videoSelected, which checks the duration, posts the file and refetches
 * the profile.
 */
package love.ouyuan.controller.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.Response;
import com.squareup.picasso.Picasso;

import love.ouyuan.BuildConfig;
import love.ouyuan.R;
import love.ouyuan.controller.MainActivity;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.controller.catalog.CatalogActivity;
import love.ouyuan.controller.profile.editProfile.EditProfileActivity;
import love.ouyuan.controller.profile.ranking.RankingActivity;
import love.ouyuan.controller.profile.recommendedUsers.RecommendedUsersActivity;
import love.ouyuan.controller.settings.SettingsActivity;
import love.ouyuan.controller.settings.improvePlan.ImprovePlanActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.model.User;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager_Profile;
import love.ouyuan.service.ResponsesManager;
import love.ouyuan.util.PhotoUtils;

import org.json.JSONObject;

public class MyProfileFragment extends BaseFragment {
    /**
     * Set in onAttach by casting the host, so this fragment only works inside MainActivity; any
     * other host throws ClassCastException on attach.
     */
    private MainActivity mActivity;

    private FontedTextView mNameTextView;
    private FontedTextView mSubTitleTextView;
    private FontedTextView mTagsTextView;
    private FontedTextView mNumMessagesTextView;
    private FontedTextView mNumFavoritesTextView;
    private FontedTextView mNumBlinksTextView;
    private FontedTextView mNumViewsTextView;
    private FontedTextView mMembersLevel1TextView;
    private FontedTextView mPointsLevel1TextView;
    private FontedTextView mMembersLevel2TextView;
    private FontedTextView mPointsLevel2TextView;

    private Button mActivateMatchServiceButton;

    private ImageButton mMembershipButton;
    private ImageButton mPlayVideoButton;
    private ImageView mPhotoImageView;
    private View mOnLieView;

    /**
     * Assigned only by loadUser when it gets a non-null user; the membership, video and matching
     * handlers read it to choose labels and state.
     */
    private User mUser;

    /**
     * One instance serves both starting the video request and turning the returned content Uri
     * into a file path in onActivityResult.
     */
    private PhotoUtils mPhotoUtils = new PhotoUtils();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = ((MainActivity) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_my_profile, container, false);

        FontedButton profileButton = root.findViewById(R.id.profile_button);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mActivity, EditProfileActivity.class);
                mActivity.startActivity(mIntent);
            }
        });

        FontedButton settingsButton = root.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mActivity, SettingsActivity.class);
                mActivity.startActivity(mIntent);
            }
        });

        mPhotoImageView = root.findViewById(R.id.photo_imageView);
        mNameTextView = root.findViewById(R.id.name_textView);
        mSubTitleTextView = root.findViewById(R.id.subtitle_textView);
        mTagsTextView = root.findViewById(R.id.tags_textView);
        mNumMessagesTextView = root.findViewById(R.id.numMessages_textView);
        mNumFavoritesTextView = root.findViewById(R.id.numFavorites_textView);
        mNumBlinksTextView = root.findViewById(R.id.numBlinks_textView);
        mNumViewsTextView = root.findViewById(R.id.numViews_textView);
        mMembersLevel1TextView = root.findViewById(R.id.membersLevel1_textView);
        mPointsLevel1TextView = root.findViewById(R.id.pointsLevel1_textView);
        mMembersLevel2TextView = root.findViewById(R.id.membersLevel2_textView);
        mPointsLevel2TextView = root.findViewById(R.id.pointsLevel2_textView);
        mOnLieView = root.findViewById(R.id.online_view);

        mPlayVideoButton = root.findViewById(R.id.playVideo_button);
        mPlayVideoButton.setOnClickListener(videoOnClickListener);

        mMembershipButton = root.findViewById(R.id.membership_button);
        mMembershipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mActivity, ImprovePlanActivity.class);
                Bundle mBundle = new Bundle();
                // The "vip" extra is true only when a user has been loaded and its subscription
                // equals 2; before loadUser has run it is false.
                mBundle.putBoolean("vip", (mUser != null && mUser.getSubscription() == 2));
                mIntent.putExtras(mBundle);
                mActivity.startActivity(mIntent);
            }
        });
        mActivateMatchServiceButton = root.findViewById(R.id.activateMatchService_button);
        mActivateMatchServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateMatchSystem();
            }
        });

        FontedButton messagesButton = root.findViewById(R.id.messages_button);
        messagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each history button passes a menu item id, and MainActivity.goToTab opens the
                // history tab on that sub-fragment.
                loadFirstTabWithFragment(R.id.navigation_menu_history_messages);
            }
        });
        FontedButton favoritesButton = root.findViewById(R.id.favorites_button);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFirstTabWithFragment(R.id.navigation_menu_history_favorite);
            }
        });
        FontedButton blinksButton = root.findViewById(R.id.blinks_button);
        blinksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFirstTabWithFragment(R.id.navigation_menu_history_blinks);
            }
        });
        FontedButton viewsButton = root.findViewById(R.id.views_button);
        viewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFirstTabWithFragment(R.id.navigation_menu_history_views);
            }
        });

        Button pointsLevel1Button = root.findViewById(R.id.pointsLevel1_button);
        pointsLevel1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mActivity, RecommendedUsersActivity.class);
                Bundle mBundle = new Bundle();
                // Sends 1 as the "level" extra; the level-2 button below starts the same activity
                // with 2.
                mBundle.putInt("level", 1);
                mIntent.putExtras(mBundle);
                mActivity.startActivity(mIntent);
            }
        });
        Button pointsLevel2Button = root.findViewById(R.id.pointsLevel2_button);
        pointsLevel2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mActivity, RecommendedUsersActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("level", 2);
                mIntent.putExtras(mBundle);
                mActivity.startActivity(mIntent);
            }
        });
        Button catalogButton = root.findViewById(R.id.catalog_button);
        catalogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mActivity, CatalogActivity.class);
                mActivity.startActivity(mIntent);
            }
        });
        Button rankingButton = root.findViewById(R.id.ranking_button);
        rankingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mActivity, RankingActivity.class);
                mActivity.startActivity(mIntent);
            }
        });

        // Fills the views from the cached user at once, so the screen has content while the
        // network fetch in onStart is pending; a null cached user leaves the widgets unfilled.
        loadUser(AppConfig.getInstance().getUser());

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetches on every start, so changes made in the activities launched from here show up
        // when the user comes back.
        getUser();
    }

    private void getUser() {
        ConnectionManager_Profile.getInstance().getProfile(new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                // A null response is ignored and the current content stays; request errors go to
                // responseErrorListener from BaseFragment.
                if (user != null) {
                    loadUser(user);
                }
            }
        }, responseErrorListener);
    }

    private void loadUser(User user) {
        if (user == null) {
            return;
        }
        mUser = user;

        // Label choice: with subscription_status false the "basiclimitado" label wins whatever the
        // subscription; with it true, subscription 2 gives "vip" and any other value gives
        // "basic".
        if (user.isSubscription_status()) {
            if (user.getSubscription() == 2) {
                mMembershipButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.label_publicprofile_vip));
            } else {
                mMembershipButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.label_publicprofile_basic));
            }
        } else {
            mMembershipButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.label_publicprofile_basiclimitado));
        }

        // Only nullness is checked, so an empty video URL still gets the has-video icon.
        if (user.getUrl_video() != null) {
            mPlayVideoButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icono_presentaci_n_de_v_deo));
        } else {
            mPlayVideoButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_publicprofile_video));
        }

        // Clears the old bitmap first, so a user without a photo URL does not keep showing the
        // previous image.
        mPhotoImageView.setImageBitmap(null);
        if (user.getUrl_foto_principal() != null && user.getUrl_foto_principal().length() > 0) {
            Picasso.get().load(user.getUrl_foto_principal()).into(mPhotoImageView);
        }
        mNameTextView.setText(user.getName());

        // For age 30 and city "Lima" this gives "30 <string_text_113> - Lima".
        String subtitle = user.getAge() + " " + mActivity.getString(R.string.string_text_113) + " - " + user.getCity();
        mSubTitleTextView.setText(subtitle);

        // The online dot reads AppConfig's cached user, not the user passed in; INVISIBLE keeps
        // its layout space.
        mOnLieView.setVisibility(AppConfig.getInstance().getUser().isOnline() ? View.VISIBLE : View.INVISIBLE);

        // Joins tags with "- " and then drops the trailing two characters: ["a","b"] builds "a- b-
        // " and ends as "a- b". An empty list stays "" because the length check skips the
        // substring.
        String tags = "";
        if (user.getTags() != null) {
            for (String tag:user.getTags()) {
                tags += tag + "- ";
            }
            if (tags.length() > 2) {
                tags = tags.substring(0, tags.length() - 2);
            }
        }
        mTagsTextView.setText(tags);

        mNumMessagesTextView.setText(String.valueOf(user.getNmessages()));
        // Each counter is hidden with GONE when its value is zero or below, so no "0" badge shows.
        mNumMessagesTextView.setVisibility(user.getNmessages() > 0 ? View.VISIBLE : View.GONE);
        mNumFavoritesTextView.setText(String.valueOf(user.getNfavourites()));
        mNumFavoritesTextView.setVisibility(user.getNfavourites() > 0 ? View.VISIBLE : View.GONE);
        mNumBlinksTextView.setText(String.valueOf(user.getNblinks()));
        mNumBlinksTextView.setVisibility(user.getNblinks() > 0 ? View.VISIBLE : View.GONE);
        mNumViewsTextView.setText(String.valueOf(user.getNvisits()));
        mNumViewsTextView.setVisibility(user.getNvisits() > 0 ? View.VISIBLE : View.GONE);

        mMembersLevel1TextView.setText(user.getNfriends1() + " " + mActivity.getString(R.string.string_text_156));
        mPointsLevel1TextView.setText(user.getNpoints1() + " " + mActivity.getString(R.string.string_text_157));

        mMembersLevel2TextView.setText(user.getNfriends2() + " " + mActivity.getString(R.string.string_text_156));
        mPointsLevel2TextView.setText(user.getNpoints2() + " " + mActivity.getString(R.string.string_text_157));

        // mUser is the same object as user here, so the button shows the matching state just
        // loaded.
        mActivateMatchServiceButton.setText(mUser.isMatching() ? R.string.string_text_269 : R.string.string_text_159);
        mActivateMatchServiceButton.setBackgroundColor(mUser.isMatching() ? getResources().getColor(R.color.light_neon_green) : getResources().getColor(R.color.blue_green_two));
    }

    private void loadFirstTabWithFragment(int fragmentId) {
        mActivity.goToTab(R.id.navigation_history, fragmentId);
    }

    private View.OnClickListener videoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The gate reads AppConfig's user. With subscription 2 and a video present, a dialog
            // offers play, replace or cancel; with no video it goes straight to picking one. Any
            // other subscription gets a non-cancelable dialog whose only button just closes it.
            if(AppConfig.getInstance().getUser().getSubscription() == 2) {
                if (mUser.getUrl_video() != null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                    dialog.setPositiveButton(R.string.string_text_227, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Hands the remote URL to any app that can view video/mp4;
                            // startActivity is the fragment's own.
                            intent.setDataAndType(Uri.parse(mUser.getUrl_video()), "video/mp4");
                            startActivity(intent);
                        }
                    });
                    dialog.setNeutralButton(R.string.string_text_228, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes this fragment to requestVideo; the chosen video is handled in
                            // onActivityResult under VIDEO_KEY.
                            mPhotoUtils.requestVideo(mActivity, MyProfileFragment.this);
                        }
                    });
                    dialog.setNegativeButton(R.string.string_text_22, null);
                    dialog.create().show();
                } else {
                    mPhotoUtils.requestVideo(mActivity, MyProfileFragment.this);
                }
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                dialog.setTitle(R.string.string_text_274);
                dialog.setNegativeButton(R.string.string_text_22, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.setCancelable(false);
                dialog.create().show();
            }
        }
    };

    private void videoSelected(String url) {
        // The cast binds before the division, so the millisecond value is cast and then
        // integer-divided: 15999 ms gives 15 s, and anything under 1000 ms gives 0, which the
        // check below rejects.
        int durationSeconds = (int)PhotoUtils.getFileDuration(url) / 1000;
        // Accepts only 1 to kVideoLenght seconds inclusive; longer, zero or negative durations
        // fall to the error dialog.
        if (durationSeconds <= BuildConfig.kVideoLenght.intValue() && durationSeconds > 0) {
            mActivity.showProgress(true);
            ConnectionManager_Profile.getInstance().postProfileVideo(url, new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    // After a successful upload the profile is fetched again, so the new video URL
                    // and the has-video icon are loaded through loadUser.
                    getUser();
                    mActivity.showProgress(false);
                    mActivity.showSuccessMessage(mActivity.getString(R.string.string_text_234));
                }
            }, responseErrorListener);
        } else {
            // Shown for a duration outside the allowed range; it must be closed with its button
            // because it is not cancelable.
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setTitle(R.string.string_text_19);
            dialog.setMessage(R.string.string_text_247);
            dialog.setPositiveButton(R.string.string_text_22, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.setCancelable(false);
            dialog.create().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code PHOTO_KEY does nothing. Only VIDEO_KEY with RESULT_OK and non-null data is
        // handled.
        if (requestCode == PhotoUtils.PHOTO_KEY) {

        } else if (requestCode == PhotoUtils.VIDEO_KEY) {
            // Cancelled picks and null data are ignored; if getPath cannot resolve the Uri to a
            // path, nothing is uploaded.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String url = mPhotoUtils.getPath(mActivity, data.getData());
                if(url != null)
                    videoSelected(url);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whatever the request code or grant results, this issues the video request again.
        mPhotoUtils.requestVideo(mActivity, MyProfileFragment.this);
    }


    private void activateMatchSystem()
    {
        if(AppConfig.getInstance().getUser().getSubscription() == 2) {
            // Flips the local flag first, so the request below sends the new state; the button
            // text and color are updated right after the request starts, without waiting for the
            // reply.
            mUser.setMatching(!mUser.isMatching());
            mActivity.showProgress(true);
            ConnectionManager_Profile.getInstance().activateMatchSystem(mUser.isMatching(), new ResponsesManager.SuccessResponse() {
                @Override
                public void onResponse(JSONObject response) {
                    // On success this only hides progress and shows a message; the local matching
                    // flag was already set before the call.
                    mActivity.showProgress(false);
                    mActivity.showSuccessMessage(mActivity.getString(R.string.string_text_234));
                }
            }, responseErrorListener);

            mActivateMatchServiceButton.setText(mUser.isMatching() ? R.string.string_text_269 : R.string.string_text_159);
            mActivateMatchServiceButton.setBackgroundColor(mUser.isMatching() ? getResources().getColor(R.color.light_neon_green) : getResources().getColor(R.color.blue_green_two));
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
            dialog.setTitle(R.string.string_text_274);
            dialog.setNegativeButton(R.string.string_text_22, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.setCancelable(false);
            dialog.create().show();
        }
    }

}
