package net.youmi.android.sdk.widget.web;

import android.webkit.WebViewClient;

import net.youmi.android.sdk.web.PageEventListener;

/**
 * Stand-in for the ad SDK's web view settings; AdWebView takes its client from here.
 */
public final class WebViewConfig {
    private int type;
    private String title;
    private WebViewClient webViewClient;
    private PageEventListener pageEventListener;
    private UrlLoadingHandler urlLoadingHandler;

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setPageEventListener(PageEventListener pageEventListener) {
        this.pageEventListener = pageEventListener;
    }

    public void setUrlLoadingHandler(UrlLoadingHandler urlLoadingHandler) {
        this.urlLoadingHandler = urlLoadingHandler;
    }
}
