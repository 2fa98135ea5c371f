package net.youmi.android.sdk.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Stand-in for the ad SDK's page events of an ad web view.
 */
public interface PageEventListener {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
