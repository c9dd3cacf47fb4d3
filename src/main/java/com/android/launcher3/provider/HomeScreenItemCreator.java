package com.android.launcher3.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

/**
 * Create HomeScreen items : shortcuts, apps, folders information.
 */
abstract public class HomeScreenItemCreator {

    private static final String TAG = "HomeScreenItemCreator";

    Context mContext;
    PackageManager mPackageManager;

    public HomeScreenItemCreator(Context context) {
        // The application context is kept, so the creator never holds on to an activity context
        // passed in.
        this.mContext = context.getApplicationContext();
        this.mPackageManager = mContext.getPackageManager();
    }

    /**
     * Get the launch intent of input app.
     *
     * @param pkgName Package name of target application.
     * @return An intent to launch the specified application.
     */
    Intent getLaunchIntent(String pkgName) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity or is
        // not installed, and that null reaches the caller unchanged.
        Intent intent = mPackageManager.getLaunchIntentForPackage(pkgName);
        return intent;
    }

    /**
     * Get the launch intent of input activity.
     *
     * @param pkgName Package name of target application.
     * @param actClas Class name of activity.
     * @return An intent to launch the specified activity.
     */
    Intent getLaunchIntent(String pkgName, String actClas) {
        // Only the component is set, with no action, category or flags, so the intent targets
        // exactly this activity.
        ComponentName component = new ComponentName(pkgName, actClas);
        Intent intent = new Intent();
        intent.setComponent(component);
        return intent;
    }

    /**
     * Get the launch intent using component name.
     *
     * @param component ComponentName of target application.
     * @return An intent to launch the specified application using launcher .
     */
    public Intent makeLaunchIntent(ComponentName component) {
        // NEW_TASK allows starting from a non-activity context. RESET_TASK_IF_NEEDED brings an
        // existing task back to its launch state when it is brought forward.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(component).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * Get and return the application title.
     *
     * @param pkgName Package name of target application.
     * @return String of application title.
     */
    String getTitle(String pkgName) {
        // This stays null when the package is missing or any other lookup fails. Both failures are
        // logged rather than thrown, so callers must handle null.
        String lTitle = null;

        try {
            ApplicationInfo ai = mPackageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            lTitle = ai.loadLabel(mPackageManager).toString();
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "ERROR : " + ex.toString());
        } catch (Exception ex) {
            Log.e(TAG, "ERROR : " + ex.toString());
        }
        Log.d(TAG, "Application title: " + lTitle);
        return lTitle;
    }

    /**
     * Get and return the activity title.
     *
     * @param pkgName Package name of target application.
     * @param cls     Class of target activity.
     * @return String of activity title.
     */
    String getTitle(String pkgName, String cls) {
        String title = null;
        Intent intent = getLaunchIntent(pkgName, cls);
        // resolveActivity returns null when no activity matches the component, which leaves the
        // title null.
        ResolveInfo ri = mPackageManager.resolveActivity(intent, 0);
        if (ri != null) {
            title = ri.loadLabel(mPackageManager).toString();
        }
        return title;
    }

    /** The tag of this creator's log lines. */
    protected abstract String getTag();

    /** The launcher's items table. */
    protected abstract Uri getContentUri();

    /** The launcher's screens table. */
    protected abstract Uri getContentWorkspaceUri();
}
