/*
 * Shows and edits the user's push and email notification preferences as eight toggle buttons, each
 * button's selected state standing for one setting. When the view is created, the current settings
 * are downloaded and copied into the buttons. Taps only flip the buttons and set a dirty flag.
 * Nothing is sent until onStop, which rebuilds a NotificationSettings object from all eight
 * buttons and sends it when the flag is set, then clears the flag.
 */
package love.ouyuan.controller.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Response;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.model.NotificationSettings;
import love.ouyuan.service.ConnectionManager_Settings;
import love.ouyuan.service.ResponsesManager;

import org.json.JSONObject;

/**
 * NotificationsSettingsFragment
 * Fragmento de ajustes: notificaciones
 */

public class NotificationsSettingsFragment extends BaseFragment {
    /**
     * This is set by any toggle tap and cleared after a save in onStop. A stop with no taps since
     * the last save therefore sends nothing.
     */
    private boolean mHaveChanges;

    private Button pushPromoButton;
    private Button pushVisitButton;
    private Button pushActivityResumeButton;
    private Button pushMatchRecivedButton;
    private Button pushMessagesButton;
    private Button emailVisitButton;
    private Button emailMatchButton;
    private Button emailAddFavoriteButton;

    private SettingsActivity mActivity;

    /**
     * All eight buttons share this listener. It flips the tapped button's selected state, and any
     * tap marks the screen as changed, even a second tap that restores the original value.
     */
    private View.OnClickListener selectedOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            button.setSelected(!button.isSelected());
            mHaveChanges = true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_notifications_settings, container, false);

        // Push promo button
        pushPromoButton = root.findViewById(R.id.pushPromo_button);
        pushPromoButton.setOnClickListener(selectedOnClickListener);

        // Push visit button
        pushVisitButton = root.findViewById(R.id.pushVisit_button);
        pushVisitButton.setOnClickListener(selectedOnClickListener);

        // Push activity resume button
        pushActivityResumeButton = root.findViewById(R.id.pushActivityResume_button);
        pushActivityResumeButton.setOnClickListener(selectedOnClickListener);

        // Push match recived button
        pushMatchRecivedButton = root.findViewById(R.id.pushMatchRecived_button);
        pushMatchRecivedButton.setOnClickListener(selectedOnClickListener);

        // Push message button
        pushMessagesButton = root.findViewById(R.id.pushMessages_button);
        pushMessagesButton.setOnClickListener(selectedOnClickListener);

        // Email visit button
        emailVisitButton = root.findViewById(R.id.emailVisit_button);
        emailVisitButton.setOnClickListener(selectedOnClickListener);

        // Email match button
        emailMatchButton = root.findViewById(R.id.emailMatch_button);
        emailMatchButton.setOnClickListener(selectedOnClickListener);

        // Email add favorite button
        emailAddFavoriteButton = root.findViewById(R.id.emailAddFavorite_button);
        emailAddFavoriteButton.setOnClickListener(selectedOnClickListener);

        // Displays a progress indicator
        mActivity.showProgress(true);

        // Downloads the settings of the notices
        ConnectionManager_Settings.getInstance().downloadNotificationSettings(new Response.Listener<NotificationSettings>() {
            @Override
            public void onResponse(NotificationSettings notificationSettings) {
                // The loaded values are copied into the buttons before the progress indicator is
                // hidden. The buttons keep their layout defaults until this response arrives.
                loadNotificationSettings(notificationSettings);
                // Remove progress indicator
                mActivity.showProgress(false);
            }
        }, responseErrorListener);

        // Return view
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set title text
        mActivity.setTitleText(mActivity.getString(R.string.string_text_86));
    }

    @Override
    public void onStop() {
        super.onStop();
        // If there are changes, send them to the server
        if (mHaveChanges) {
            // Saving on stop lets any exit from the screen submit the toggles, with no separate
            // save button.
            saveNotificationSettings();
            // The flag is cleared right after the request is issued, not when it succeeds.
            mHaveChanges = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (SettingsActivity) activity;
    }

    /**
     * loadNotificationSettings
     * Cargar preferencias de notificaciones
     *
     * @param notificationSettings preferencias de notificaciones
     */
    private void loadNotificationSettings(NotificationSettings notificationSettings) {
        // Each button maps to one boolean field. Selected means enabled, and
        // saveNotificationSettings reads them back with the same mapping.
        pushPromoButton.setSelected(notificationSettings.isPush_promo());
        pushVisitButton.setSelected(notificationSettings.isPush_visit());
        pushActivityResumeButton.setSelected(notificationSettings.isPush_activty_resume());
        pushMatchRecivedButton.setSelected(notificationSettings.isPush_match_recived());
        pushMessagesButton.setSelected(notificationSettings.isPush_messages());
        emailVisitButton.setSelected(notificationSettings.isEmail_visits());
        emailMatchButton.setSelected(notificationSettings.isEmail_match_users());
        emailAddFavoriteButton.setSelected(notificationSettings.isEmail_add_favourite());
    }

    /**
     * saveNotificationSettings
     * Guardar preferencias de notificaciones
     */
    private void saveNotificationSettings() {
        // Displays a progress indicator
        mActivity.showProgress(true);

        // Proceeds to save the modification
        NotificationSettings notificationSettings = new NotificationSettings();
        // A fresh object is filled from every button, so the whole set of eight preferences is
        // sent, not just the ones that changed.
        notificationSettings.setPush_promo(pushPromoButton.isSelected());
        notificationSettings.setPush_visit(pushVisitButton.isSelected());
        notificationSettings.setPush_activty_resume(pushActivityResumeButton.isSelected());
        notificationSettings.setPush_match_recived(pushMatchRecivedButton.isSelected());
        notificationSettings.setPush_messages(pushMessagesButton.isSelected());
        notificationSettings.setEmail_visits(emailVisitButton.isSelected());
        notificationSettings.setEmail_match_users(emailMatchButton.isSelected());
        notificationSettings.setEmail_add_favourite(emailAddFavoriteButton.isSelected());

        ConnectionManager_Settings.getInstance().sendNotificationSettings(notificationSettings, new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {
                // The base SuccessResponse handler runs before the progress indicator is hidden
                // and the success message is shown.
                super.onResponse(response);
                // Remove progress indicator
                mActivity.showProgress(false);

                // Show success message
                mActivity.showSuccessMessage(mActivity.getString(R.string.string_text_234));
            }
        }, responseErrorListener);
    }
}
