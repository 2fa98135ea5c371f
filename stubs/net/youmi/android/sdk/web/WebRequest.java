package net.youmi.android.sdk.web;

/**
 * Stand-in for the ad SDK's web request: the address of the ad page.
 */
public final class WebRequest {
    private String url;

    public void prepare() {
        url = null;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
