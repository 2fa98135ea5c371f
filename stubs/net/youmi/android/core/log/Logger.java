package net.youmi.android.core.log;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger: formats the message and hands it to android.util.Log.
 */
public final class Logger {

    public static void log(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
