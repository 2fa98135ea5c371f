package net.youmi.android.browser.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.youmi.android.sdk.web.PageCallback;
import net.youmi.android.sdk.web.WebRequest;

/**
 * Stand-in for the ad SDK's popup web client: hands the page events to the callback, and runs the
 * callback on the main thread once the page has finished loading.
 */
public final class SpotWebViewClient extends WebViewClient {
    private final PageCallback callback;

    public SpotWebViewClient(Context context, PageCallback callback, WebRequest request) {
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        callback.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        callback.onPageFinished(view, url);
        new Handler(Looper.getMainLooper()).post(callback);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        callback.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return callback.shouldOverrideUrlLoading(view, url);
    }
}
