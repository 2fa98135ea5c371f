package net.youmi.android.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the ad SDK's permission helper, through the context's own permission check.
 */
public final class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
