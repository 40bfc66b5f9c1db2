/*
 * Shows a full web page from a URL kept in a string resource, in a WebView with JavaScript on.
 */
package love.ouyuan.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import love.ouyuan.R;
import love.ouyuan.controller.base.BaseFragment;

public class WebServiceFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with the wide viewport, this honors the page's layout width and zooms it out to
        // fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.loadUrl(mActivity.getString(R.string.string_text_279));
        return view;
    }
}
