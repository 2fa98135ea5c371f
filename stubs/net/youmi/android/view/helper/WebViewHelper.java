package net.youmi.android.view.helper;

/**
 * Stand-in for the ad SDK's web view helper; the stand-in web view needs none of its work.
 */
public final class WebViewHelper {
}
