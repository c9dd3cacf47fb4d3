package com.android.launcher3;

import android.content.Context;

/**
 * The launcher's state shared by the whole application.
 */
public class LauncherAppState {
    private static volatile LauncherAppState sInstance;

    private final Context mContext;

    private LauncherAppState(Context context) {
        mContext = context;
    }

    /** One instance for each application context. */
    public static LauncherAppState getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new LauncherAppState(app);
        }
        return sInstance;
    }

    public static LauncherAppState getInstanceNoCreate() {
        return sInstance;
    }

    /** Built from the current settings, so a saved grid applies from the next use. */
    public InvariantDeviceProfile getInvariantDeviceProfile() {
        return new InvariantDeviceProfile(mContext);
    }

    public static boolean isRecordLaunchEnabled(Context context) {
        return Utilities.getPrefs(context).getBoolean("pref_record_launch", true);
    }

    public static boolean isLiveBlurWallpaperEnabled(Context context) {
        return Utilities.getPrefs(context).getBoolean("pref_live_blur_wallpaper", true);
    }

    public static boolean isDoubleTapBlurWallpaperEnabled(Context context) {
        return Utilities.getPrefs(context).getBoolean("pref_double_tap_blur_wallpaper", false);
    }
}
