/*
 * Wraps a framework android.appwidget.AppWidgetHost and reaches its getAppWidgetIds method through
 * reflection. The static block looks the method up once when the class loads and records success
 * in sInitialized. Each instance then invokes that cached Method on its own host, and returns null
 * when the lookup failed or the call threw.
 */
package com.android.launcher3.reflect.android.appwidget;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppWidgetHost {
    private static final String TAG = "reflect.AppWidgetHost";

    private static Method sMethodGetAppWidgetIds;
    private static boolean sInitialized = false;

    private final android.appwidget.AppWidgetHost mAppWidgetHost;

    static {
        try {
            Class<?> appWidgetHostClass = Class.forName("android.appwidget.AppWidgetHost");
            sMethodGetAppWidgetIds = appWidgetHostClass.getMethod("getAppWidgetIds");
            sInitialized = true;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.e(TAG, "Unable to obtain framework method via reflection", e);
        }
    }

    public AppWidgetHost(Context context, int hostId) {
        mAppWidgetHost = new android.appwidget.AppWidgetHost(context, hostId);
    }

    public int[] getAppWidgetIds() {
        // Null is the only failure signal, so callers must check for it rather than expect an
        // empty array.
        if (sInitialized && sMethodGetAppWidgetIds != null && mAppWidgetHost != null) {
            try {
                return (int[]) sMethodGetAppWidgetIds.invoke(mAppWidgetHost);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Log.w(TAG, "Unable to getAppWidgetIds");
            }
        }
        return null;
    }
}
