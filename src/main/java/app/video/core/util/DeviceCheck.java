package app.video.core.util;

import android.os.Build;

public final class DeviceCheck {
    /** Storage permission is asked at run time from Android 6 (API 23) on. */
    public static boolean isPermissionNeeded() {
        // Below API 23 the grant at install covers storage.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
