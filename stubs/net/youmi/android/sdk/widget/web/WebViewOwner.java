package net.youmi.android.sdk.widget.web;

/**
 * Stand-in for the ad SDK's marker of the view that holds an ad web view.
 */
public interface WebViewOwner {
}
