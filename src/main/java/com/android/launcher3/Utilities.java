package com.android.launcher3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;

public final class Utilities {

    /** The launcher's preferences file, shared with the settings screen. */
    public static final String PREFS_NAME = "com.mot.launcher3.prefs";

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Scales {@code c} by {@code a / b}: the length that matches c when b is scaled to a.
     */
    public static int getScaleX(int a, int b, int c) {
        return (int) ((long) a * c / b);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveGridChange(Context context, String grid) {
        getPrefs(context).edit().putString("pref_grid", grid).apply();
    }
}
