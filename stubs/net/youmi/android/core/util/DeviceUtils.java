package net.youmi.android.core.util;

import android.content.Context;

/**
 * Stand-in for the ad SDK's device-information setup. The ad server it would report to is not
 * rebuilt, and nothing here reads device information, so it keeps none.
 */
public final class DeviceUtils {

    public static void init(Context context) {
    }
}
