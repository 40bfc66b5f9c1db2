/*
 * Builds the settings screen hosted by SettingsActivity. onCreateView inflates the layout and
 * fills in the user's email, the incognito switch and whether the rate button shows. It then wires
 * each button to one of four targets: a sub-fragment via goToFragment, another activity through an
 * Intent with extras, a share intent, or a request on ConnectionManager_Settings. onAttach must
 * run before any handler fires, since all of them reach the host through mActivity. The ratedApp
 * preference links rateApp, which sets it after a successful rating, to onCreateView, which hides
 * the rate button once it is set.
 */
package love.ouyuan.controller.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Toast;

import java.util.List;

import love.ouyuan.MainApplication;
import love.ouyuan.R;
import love.ouyuan.controller.settings.blackList.BlackListFragment;
import love.ouyuan.controller.settings.changeFont.ChangeFontFragment;
import love.ouyuan.controller.settings.deleteAccount.DeleteAccountFragment;
import love.ouyuan.controller.settings.helpDropDown.HelpDropDownActivity;
import love.ouyuan.controller.settings.improvePlan.BaseImprovePlanFragment;
import love.ouyuan.controller.settings.improvePlan.ImprovePlanActivity;
import love.ouyuan.customViews.FontedButton;
import love.ouyuan.customViews.FontedTextView;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager;
import love.ouyuan.service.ConnectionManager_Settings;
import love.ouyuan.service.ResponsesManager;
import love.ouyuan.util.WeChatUtils;

import org.json.JSONObject;

/**
 * mCardTokens, getCardTokens, showCardTokenPicker, buySuscriptionPlan and responseErrorListener
 * are not declared here, so they come from BaseImprovePlanFragment; every server call below passes
 * that shared error listener.
 */
public class SettingsFragment extends BaseImprovePlanFragment {

    /**
     * Set in onAttach and used by every click handler to navigate, start activities and show
     * messages; it stays null until the fragment is attached.
     */
    private SettingsActivity mActivity;
    private ImageButton mUnblockImageButton;

    /**
     * Kept as a field, unlike the other buttons, because rateApp hides it after the view has been
     * built.
     */
    private FontedButton rateButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup parentView = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);

        mUnblockImageButton = parentView.findViewById(R.id.unblock_button);
        // Opens the plan screen with "vip" set to true, the same extras the improvePlanVip button
        // sends.
        mUnblockImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, ImprovePlanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("vip", true);
                i.putExtras(bundle);
                mActivity.startActivity(i);
            }
        });


        // The email is shown only when both the user and the email are non-null; otherwise the
        // layout's own text stays.
        final FontedTextView email_textView = parentView.findViewById(R.id.email_textView);
        if (AppConfig.getInstance().getUser() != null && AppConfig.getInstance().getUser().getEmail() != null)
            email_textView.setText(AppConfig.getInstance().getUser().getEmail());

        FontedButton changePassword_button = parentView.findViewById(R.id.changePassword_button);
        changePassword_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.goToFragment(new ChangePasswordFragment());
            }
        });

        FontedButton notifications_button = parentView.findViewById(R.id.notifications_button);
        notifications_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.goToFragment(new NotificationsSettingsFragment());
            }
        });

        FontedButton blackList_button = parentView.findViewById(R.id.blackList_button);
        blackList_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.goToFragment(new BlackListFragment());
            }
        });

        FontedButton myQRCode_button = parentView.findViewById(R.id.myQRCode_button);
        myQRCode_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.goToFragment(new MyQRFragment());
            }
        });

        FontedButton changeFont_button = parentView.findViewById(R.id.changeFont_button);
        changeFont_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The font screen opens only when the subscription value equals 2. Any other value
                // shows a cancelable-false dialog whose single negative button does nothing beyond
                // closing it. This assumes getUser() returns a user at click time.
                if (AppConfig.getInstance().getUser().getSubscription() == 2) {
                    mActivity.goToFragment(new ChangeFontFragment());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.string_text_274);
                    builder.setNegativeButton(R.string.string_text_22, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();

                }
            }
        });

        // Final so the anonymous listener can read and flip the switch's selected state.
        final ImageButton switchButton = parentView.findViewById(R.id.incognite_button);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same subscription check as the font button. The selected state is flipped
                // locally first, and then the new value is sent through modeIncognite. For
                // example, tapping an unselected switch selects it and sends true.
                if (AppConfig.getInstance().getUser().getSubscription() == 2 ) {
                    if (switchButton.isSelected()) {
                        switchButton.setSelected(false);
                        modeIncognite(false);
                    } else {
                        switchButton.setSelected(true);
                        modeIncognite(true);
                    }
                } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(R.string.string_text_274);
                        builder.setNegativeButton(R.string.string_text_22, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();

                }
            }
        });
        // The initial switch state mirrors the user's incognito flag; with no user the switch
        // keeps its layout default.
        if(AppConfig.getInstance().getUser() != null)
            switchButton.setSelected(AppConfig.getInstance().getUser().isIncognito());
        
        FontedButton deleteAccount_button = parentView.findViewById(R.id.deleteAccount_button);
        deleteAccount_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.goToFragment(new DeleteAccountFragment());

            }
        });

        FontedButton logout_button = parentView.findViewById(R.id.logout_button);
        logout_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out needs confirmation. Only the positive button calls logout, and the
                // dialog cannot be dismissed by back or an outside touch.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.string_text_44);
                builder.setPositiveButton(R.string.string_text_85, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        logout();
                    }
                });
                builder.setNegativeButton(R.string.string_text_46, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.setCancelable(false);
                builder.create().show();

            }
        });

        // The basic and VIP plan buttons open the same activity and differ only in the "vip"
        // extra, false here and true below.
        FontedButton improvePlanBasic_button = parentView.findViewById(R.id.improvePlanBasic_button);
        improvePlanBasic_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity,  ImprovePlanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("vip", false);
                i.putExtras(bundle);
                mActivity.startActivity(i);
            }
        });

        FontedButton improvePlanVip_button = parentView.findViewById(R.id.improvePlanVip_button);
        improvePlanVip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity,  ImprovePlanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("vip", true);
                i.putExtras(bundle);
                mActivity.startActivity(i);
            }
        });

        ImageButton wechatShare_button = parentView.findViewById(R.id.wechatShare_button);
        wechatShare_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareByWeChat();
                // Each share button calls printKpi after starting its share, with 10 and a
                // per-channel number: WeChat 1, Facebook 2, WhatsApp 3.
                ConnectionManager.getInstance().printKpi(10,1);

            }
        });

        ImageButton whatsappShare_button = parentView.findViewById(R.id.whatsappShare_button);
        whatsappShare_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareByWhatsapp();
                ConnectionManager.getInstance().printKpi(10,3);

            }
        });

        ImageButton facebookShare_button = parentView.findViewById(R.id.facebookShare_button);
        facebookShare_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareByFacebook();
                ConnectionManager.getInstance().printKpi(10,2);

            }
        });


        // The legal terms and who-are-we buttons both open HelpTextActivity, passing the page
        // title and body as string extras read from resources.
        FontedButton legal_terms_button = parentView.findViewById(R.id.legal_terms_button);
        legal_terms_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, HelpTextActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.string_text_77));
                bundle.putString("text", getString(R.string.string_text_119));
                i.putExtras(bundle);
                mActivity.startActivity(i);
            }
        });

        // FAQs and tips share HelpDropDownActivity; the "faqs" boolean selects which content it
        // shows, true here and false for tips.
        FontedButton faqs_button = parentView.findViewById(R.id.faqs_button);
        faqs_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, HelpDropDownActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.string_text_78));
                bundle.putBoolean("faqs", true);
                i.putExtras(bundle);
                mActivity.startActivity(i);
            }
        });

        FontedButton tips_button = parentView.findViewById(R.id.tips_button);
        tips_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, HelpDropDownActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.string_text_79));
                bundle.putBoolean("faqs", false);
                i.putExtras(bundle);
                mActivity.startActivity(i);
            }
        });

        FontedButton whoAre_button = parentView.findViewById(R.id.whoAre_button);
        whoAre_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, HelpTextActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.string_text_80));
                bundle.putString("text", getString(R.string.string_text_120));
                i.putExtras(bundle);
                mActivity.startActivity(i);
            }
        });

        FontedButton visitWeb_button = parentView.findViewById(R.id.visitWeb_button);
        visitWeb_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.app-home.example/"));
                mActivity.startActivity(i);
            }
        });


        // rate_button is used twice: here it is looked up in the fragment layout, and inside the
        // dialog the same id is looked up in the dialog's own layout.
        rateButton = parentView.findViewById(R.id.rate_button);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, so the rating bar starts fresh each time.
                final Dialog rankDialog = new Dialog(mActivity, R.style.FullHeightDialog);
                rankDialog.setContentView(R.layout.dialog_rate_app);
                rankDialog.setCancelable(true);
                final RatingBar ratingBar = rankDialog.findViewById(R.id.dialog_ratingbar);
                FontedButton dismiss_button = rankDialog.findViewById(R.id.close_button);
                dismiss_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rankDialog.dismiss();
                    }
                });
                // This finds the dialog's submit button, not the fragment field, because
                // findViewById is called on rankDialog.
                FontedButton submit_button = rankDialog.findViewById(R.id.rate_button);
                submit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the rating bar's current progress value, then closes the dialog
                        // whatever the request's outcome.
                        rateApp(ratingBar.getProgress());
                        rankDialog.dismiss();
                    }
                });

                rankDialog.show();
            }
        });

        FontedTextView version_textView = parentView.findViewById(R.id.version_textView);
        version_textView.setText("1.1.96 (57)");

        // Reads the same private preferences file, named after the package, that rateApp writes.
        // The button stays hidden across later visits once a rating has been recorded.
        SharedPreferences prefs = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE);
        boolean ratedApp = prefs.getBoolean("ratedApp", false);
        rateButton.setVisibility(ratedApp ? View.GONE : View.VISIBLE);

        ImageButton promotion_imageButton = parentView.findViewById(R.id.promotion_imageButton);
        promotion_imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token list is checked at click time, not when the view is built. Cached
                // tokens go to the picker, an empty or null list buys directly, and both paths
                // pass plan number 44.
                if (mCardTokens != null && mCardTokens.size() > 0)
                    showCardTokenPicker(mCardTokens, 44);
                else
                    buySuscriptionPlan(44, "redsys");
            }
        });

        // Called once per view creation, after all listeners are wired.
        getCardTokens();

        return parentView;
    }

    /**
     * The title is set on each start rather than once in onCreateView, so it is applied again
     * whenever the fragment restarts.
     */
    @Override
    public void onStart() {
        super.onStart();
        mActivity.setTitleText(mActivity.getString(R.string.string_text_59));
    }

    /**
     * The cast throws ClassCastException if the host is not a SettingsActivity, since every
     * handler depends on that type's goToFragment, setTitleText and message methods.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (SettingsActivity) activity;

    }

    /**
     * Sends the requested incognito state and shows a success message when the server responds.
     * Failures go to the inherited error listener.
     */
    private void modeIncognite(boolean incognite) {
        ConnectionManager_Settings.getInstance().enableIncognitoMode(incognite, new ResponsesManager.SuccessResponse() {
        @Override
        public void onResponse(JSONObject response) {
            mActivity.showSuccessMessage(mActivity.getString(R.string.string_text_234));

        }
    }, responseErrorListener);
}

    /**
     * The progress indicator is turned on before the request and turned off only in the success
     * callback; failures are handled by responseErrorListener.
     */
    private void logout(){
        mActivity.showProgress(true);
        ConnectionManager_Settings.getInstance().logout(new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {
                mActivity.showProgress(false);
            }
        }, responseErrorListener);
    }


    private void shareByWeChat() {
        // The WeChat text joins the message and the store links with spaces, while the WhatsApp
        // and Facebook texts use newlines.
        String textToShare = mActivity.getString(R.string.string_text_83) + " https://play.google.com/store/apps/details?id=love.ouyuan&gl=ES https://apps.apple.com/us/app/d-a/id1461789315?l=es&ls=1";
        // The share itself is delegated to WeChatUtils, built around the host activity.
        WeChatUtils weChatHelper = new WeChatUtils(mActivity);
        weChatHelper.shareText(textToShare);
    }

    private void shareByWhatsapp() {
        PackageManager pm=mActivity.getPackageManager();
        try {
            String textToShare = mActivity.getString(R.string.string_text_83) + "\nhttps://play.google.com/store/apps/details?id=love.ouyuan&gl=ES\nhttps://apps.apple.com/us/app/d-a/id1461789315?l=es&ls=1";
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            // The return value is ignored. The call is made only because it throws
            // NameNotFoundException when WhatsApp is missing, which skips to the toast in the
            // catch block.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");

            waIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
            // The intent is pinned to the WhatsApp package, so the chooser is titled "Share with"
            // but only that package's targets can match.
            mActivity.startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(mActivity, R.string.string_text_84, Toast.LENGTH_LONG).show();
        }

    }

    private void shareByFacebook() {
        String textToShare = mActivity.getString(R.string.string_text_83) + "\nhttps://play.google.com/store/apps/details?id=love.ouyuan&gl=ES\nhttps://apps.apple.com/us/app/d-a/id1461789315?l=es&ls=1";
        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
        facebookIntent.setType("text/plain");
        facebookIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        PackageManager pm = mActivity.getPackageManager();
        // Lists the activities that can take a plain-text send, then picks the first whose
        // lowercased package name starts with the Facebook app's package.
        List<ResolveInfo> activityList = pm.queryIntentActivities(facebookIntent, 0);
        boolean facebookApp = false;
        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.packageName).toLowerCase().startsWith("com.facebook.katana")) {
                facebookApp = true;
                // Pinning the package makes the send go straight to the Facebook app instead of
                // showing a chooser.
                facebookIntent.setPackage(app.activityInfo.packageName);
                break;
            }
        }
        if (!facebookApp) {
            // With no matching app, the send intent is replaced by a view intent on the web sharer
            // page. The EXTRA_TEXT is dropped, so the text travels only as the Uri.encode'd query
            // parameter.
            final String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(textToShare);
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        // Both branches end here: the pinned send intent or the browser view intent.
        mActivity.startActivity(facebookIntent);
    }

    private void rateApp(int rate){
        // The button is hidden right away, before the server answers, so it cannot be tapped again
        // in this view.
        rateButton.setVisibility(View.GONE);
        ConnectionManager_Settings.getInstance().sendRating(rate, new ResponsesManager.SuccessResponse() {
            @Override
            public void onResponse(JSONObject response) {
                // The ratedApp flag is stored only on success, so a failed request leaves the
                // button visible the next time onCreateView runs.
                SharedPreferences.Editor editor = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE).edit();
                editor.putBoolean("ratedApp", true);
                // commit writes synchronously and returns a result that is ignored here.
                editor.commit();
            }
        }, responseErrorListener);

    }
}
