package com.android.launcher3.util;

import android.content.pm.PackageManager;

public class PackageManagerHelper {

    /** False when the package is missing or disabled. */
    public static boolean isAppEnabled(PackageManager pm, String packageName) {
        try {
            return pm.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
