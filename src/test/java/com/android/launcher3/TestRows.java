/*
 * Helpers shared by the tests: they insert favorites rows through the app's content resolver,
 * register installed apps with Robolectric's package manager, count rows, start the launcher and
 * find views by their text. Rows and apps exist only within the current Robolectric test, so each
 * test seeds what it needs before calling startLauncher, which reads them on start.
 */
package com.android.launcher3;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.View;

import com.android.launcher3.LauncherSettings.Favorites;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

/** Rows put into the launcher's own provider and apps put into the package manager, for tests. */
final class TestRows {

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Takes alternating column names and values, such as insert("itemType", 2, "title", "Folder").
     * Every value is stored as its String.valueOf text, and the new row id is parsed from the URI
     * the insert returns. An odd-length argument list throws on its last key.
     */
    static long insert(Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return ContentUris.parseId(resolver().insert(Favorites.CONTENT_URI, values));
    }

    static long shortcut(String pkg, long container, long screen, int x, int y) {
        // Builds a 1x1 item of type 0 whose title is the package and whose intent is the launch
        // intent as a URI string, so iconWithText can find it by package.
        return insert("itemType", 0, "container", container, "screen", screen, "cellX", x,
                "cellY", y, "spanX", 1, "spanY", 1, "title", pkg, "intent", launchIntent(pkg).toUri(0));
    }

    static Intent launchIntent(String pkg) {
        // The activity is always <pkg>.Main, the same component that installApp registers.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(pkg, pkg + ".Main"));
    }

    /** An installed, enabled app with a launcher activity labelled after its package. */
    static void installApp(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        pm.installPackage(info);
        ComponentName cn = launchIntent(pkg).getComponent();
        // The activity is labelled with its package and given a MAIN/LAUNCHER filter, so
        // launcher-intent queries find it.
        pm.addActivityIfNotPresent(cn).nonLocalizedLabel = pkg;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    static int count(String selection, String... args) {
        // A null selection counts every row.
        try (Cursor c = resolver().query(Favorites.CONTENT_URI, null, selection, args, null)) {
            return c.getCount();
        }
    }

    static Launcher startLauncher() {
        // setup() runs create, start, resume and visible, so the returned launcher has loaded any
        // rows inserted before the call.
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    static View iconWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is a case-insensitive substring match, so the first hit may carry a longer
        // text; the method returns null when nothing matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}
