/*
 * Shows the payment page for a PaymentData reply and watches its navigation for the outcome.
 * newInstance stores the data in the argument bundle, onCreate reads it back, and onCreateView
 * loads either its inline HTML or its URL into a WebView. MyAppWebViewClient compares each page
 * that starts loading with a fixed success URL and a fixed error URL: success marks the
 * subscription as not expired and moves to CheckoutFinishFragment, and error shows a dialog that
 * goes back.
 */
package love.ouyuan.controller.settings.improvePlan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;
import love.ouyuan.model.PaymentData;
import love.ouyuan.service.AppConfig;

public class CheckoutWebViewFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";

    private PaymentData mPaymentData;

    private WebView mWebView;

    public static CheckoutWebViewFragment newInstance(PaymentData paymentData) {
        CheckoutWebViewFragment fragment = new CheckoutWebViewFragment();
        Bundle args = new Bundle();
        // Keeping the data in the arguments lets it survive the fragment being recreated, since
        // onCreate reads it from there.
        args.putSerializable(ARG_PARAM1, paymentData);
        fragment.setArguments(args);
        return fragment;
    }

    public CheckoutWebViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPaymentData = (PaymentData) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_checkout_webview, container, false);

        mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.setWebViewClient(new MyAppWebViewClient());
        WebSettings webSettings = mWebView.getSettings();

        // JavaScript is enabled for the loaded page; overview mode together with a wide viewport
        // zooms out so that a page wider than the screen fits its width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Inline HTML takes priority; getUrl is loaded only when getHtml is null.
        if (mPaymentData.getHtml() != null) {
            mWebView.loadData(mPaymentData.getHtml(), "text/html", "UTF-8");
        } else {
            mWebView.loadUrl(mPaymentData.getUrl());
        }

        return view;
    }

    public class MyAppWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The match is exact string equality, so a redirect carrying a query string or a
            // trailing slash matches neither branch and the page simply stays shown.
            if (url.equals("https://payments.example/api/v1/payment/success")) {
                AppConfig.getInstance().setSubscriptionExpired(false);
                mActivity.goToFragment(new CheckoutFinishFragment());
                mActivity.setTitleText(mActivity.getString(R.string.string_text_124));
            } else if (url.equals("https://payments.example/api/v1/payment/error")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                alertDialog.setTitle(R.string.string_text_19);
                alertDialog.setPositiveButton(R.string.string_text_22, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.backAction();
                    }
                });
                // Not cancelable, so the only way out of the error state is the button's
                // backAction.
                alertDialog.setCancelable(false);
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setTitleText(mActivity.getString(R.string.string_text_74));
        mActivity.showProgress(false);
    }
}
