package net.youmi.android.ad.spot;

/**
 * Stand-in for the ad SDK's popup settings: the log tag only.
 */
public final class SpotConfig {
    public static final String LOG_TAG = "SpotAd";
}
