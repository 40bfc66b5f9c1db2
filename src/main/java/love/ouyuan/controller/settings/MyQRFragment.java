/*
 * Shows the logged-in user's profile card with a shareable QR code. It reads every value from the
 * user held by AppConfig when the view is created. Avatar and QR images are loaded with Picasso
 * only when their URLs are non-empty. Tapping the QR image opens a share chooser carrying the QR
 * URL as text.
 */
package love.ouyuan.controller.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.service.AppConfig;

/**
 * MyQRFragment
 * Mostrar código QR
 */

public class MyQRFragment extends BaseFragment {

    private SettingsActivity mActivity;

    /**
     * This starts empty, so the phrase view shows blank text when the user has no usable first
     * presentation answer.
     */
    private String presentationPhraseText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_my_qr, container, false);

        // User imaage
        CircleImageView avatarImageView = root.findViewById(R.id.avatar_imageView);
        // The image is requested only for a non-null, non-empty URL. Otherwise the avatar keeps
        // whatever the layout gives it.
        if (AppConfig.getInstance().getUser().getUrl_foto_principal() != null && AppConfig.getInstance().getUser().getUrl_foto_principal().length() > 0) {
            Picasso.get().load(AppConfig.getInstance().getUser().getUrl_foto_principal()).into(avatarImageView);
        }

        // User name
        FontedTextView nameTextView = root.findViewById(R.id.name_textView);
        nameTextView.setText(AppConfig.getInstance().getUser().getName());

        // Subtitle
        FontedTextView subtitleTextView = root.findViewById(R.id.subtitle_textView);
        // This joins the age, a localized word, a dash and the city. For example, age 30 and city
        // "Madrid" give "30 <word> - Madrid".
        subtitleTextView.setText(AppConfig.getInstance().getUser().getAge() + " " + mActivity.getString(R.string.string_text_113) + " - " + AppConfig.getInstance().getUser().getCity());

        // Online user status
        root.findViewById(R.id.online_view).setVisibility(AppConfig.getInstance().getUser().isOnline() ? View.VISIBLE : View.INVISIBLE);

        // QR image
        final ImageButton qrImageButton = root.findViewById(R.id.qr_imageButton);
        // The share listener is attached only when a QR URL exists, so without one the button
        // loads no image and does nothing when tapped.
        if (AppConfig.getInstance().getUser().getUrl_qrcode() != null && AppConfig.getInstance().getUser().getUrl_qrcode().length() > 0) {
            Picasso.get().load(AppConfig.getInstance().getUser().getUrl_qrcode()).into(qrImageButton);

            // On QR image clicked, share
            qrImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setType("text/plain");
                    intent.setAction(Intent.ACTION_SEND);
                    // What gets shared is the QR image's URL as plain text, not the image data.
                    intent.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().getUser().getUrl_qrcode());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, mActivity.getString(R.string.string_text_75)));
                }
            });
        }

        // Presentation phrase
        FontedTextView presentationPhraseTextView = root.findViewById(R.id.presentationPhrase_textView);
        // The checks short-circuit from left to right, so get(0) is reached only on a non-empty
        // list and getAnswer only on a non-null first element. Entries after the first are
        // ignored.
        if (AppConfig.getInstance().getUser().getPresentation_phrase() != null && AppConfig.getInstance().getUser().getPresentation_phrase().size() > 0 && AppConfig.getInstance().getUser().getPresentation_phrase().get(0) != null && AppConfig.getInstance().getUser().getPresentation_phrase().get(0).getAnswer() != null) {
            presentationPhraseText = AppConfig.getInstance().getUser().getPresentation_phrase().get(0).getAnswer();
        }
        presentationPhraseTextView.setText(presentationPhraseText);

        // Return view
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set title text
        mActivity.setTitleText(mActivity.getString(R.string.string_text_114));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (SettingsActivity) activity;
    }
}
