package net.youmi.android.sdk.web;

import net.youmi.android.sdk.widget.web.UrlLoadingHandler;

/**
 * Stand-in for the ad SDK's page callback: hears the page events and is run on the main thread
 * once the page has finished loading.
 */
public interface PageCallback extends Runnable, PageEventListener, UrlLoadingHandler {
}
