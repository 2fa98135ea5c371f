package net.youmi.android.sdk.widget.web;

import android.webkit.WebView;

/**
 * Stand-in for the ad SDK's handler of links opened in an ad web view.
 */
public interface UrlLoadingHandler {

    boolean shouldOverrideUrlLoading(WebView view, String url);
}
