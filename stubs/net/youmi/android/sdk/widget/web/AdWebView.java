package net.youmi.android.sdk.widget.web;

import android.content.Context;
import android.webkit.WebView;

import net.youmi.android.view.helper.WebViewHelper;

/**
 * Stand-in for the ad SDK's web view: a plain WebView that reports to the client of its settings.
 */
public class AdWebView extends WebView {

    public AdWebView(Context context, WebViewConfig config, WebViewHelper helper, WebViewOwner owner) {
        super(context);
        setWebViewClient(config.getWebViewClient());
    }
}
