package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.launcher3.userevent.nano.LauncherLogProto.LauncherEvent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Counts the launches of each app, kept in its own preferences file by component.
 */
public class PredictedApps {
    public static final String PREFS_NAME = "com.mot.launcher3.predicted_apps";
    private static PredictedApps sInstance;

    private final Context mContext;
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    private PredictedApps(Context context) {
        mContext = context;
    }

    /** One instance for each application context. */
    public static synchronized PredictedApps getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PredictedApps(app);
        }
        return sInstance;
    }

    /** Adds one to the launched component's count, off the calling thread. */
    public void asyncRecordAppLaunchTimes(LauncherEvent ev, Intent intent) {
        final ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        mExecutor.execute(() -> {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String key = component.flattenToString();
            prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
        });
    }
}
