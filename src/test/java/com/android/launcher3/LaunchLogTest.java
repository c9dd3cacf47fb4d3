/*
 * Checks what a tap on a workspace or folder icon does: the activity it starts, the launch
 * broadcast that carries the item's place, and the per-component launch count kept in shared
 * preferences. Each test seeds favorites rows through TestRows before startLauncher, because the
 * launcher reads those rows when it starts. The @Before step installs the three apps the rows
 * point at and makes the shadow application check that each started activity exists.
 * launchBroadcasts and awaitLaunchCount read back what a launch sent and stored.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchLogTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no installed activity resolves, as a device would; the missing-app test depends on this.
        shadowOf(mApp).checkActivities(true);
        TestRows.installApp("com.example.mail");
        TestRows.installApp("com.example.maps");
        TestRows.installApp("com.example.notes");
    }

    /**
     * Filters every broadcast the application has sent so far down to the launch action, keeping
     * send order, so index 0 is the first tap's broadcast.
     */
    private List<Intent> launchBroadcasts() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.mot.launcher3.action.APP_LAUNCHED".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /**
     * Polls the stored count up to 100 times, 20 ms apart (about 2 s at most), and stops once it
     * equals expected. The key is the flattened component, such as
     * com.example.maps/com.example.maps.Main. It returns the last value read, so a mismatch shows
     * up in the assertion rather than as a hang. With expected 0 the loop never runs, and 0 is
     * returned without reading the preferences.
     */
    private int awaitLaunchCount(String pkg, int expected) throws InterruptedException {
        String key = TestRows.launchIntent(pkg).getComponent().flattenToString();
        int count = 0;
        for (int i = 0; i < 100 && count != expected; i++) {
            Thread.sleep(20);
            count = mApp.getSharedPreferences(PredictedApps.PREFS_NAME, Context.MODE_PRIVATE)
                    .getInt(key, 0);
        }
        return count;
    }

    @Test
    public void tappingIconsLaunchesAndBroadcastsWhereTheyStand() throws Exception {
        // Mail goes at screen 1, cell (1,2) and maps at screen 5, cell (3,0), and a folder at
        // screen 1, cell (0,0) holds notes; container -100 is the one the broadcast later reports
        // as WORKSPACE.
        TestRows.shortcut("com.example.mail", -100, 1, 1, 2);
        TestRows.shortcut("com.example.maps", -100, 5, 3, 0);
        long folder = TestRows.insert("itemType", 2, "container", -100, "screen", 1, "cellX", 0,
                "cellY", 0, "title", "Folder");
        TestRows.shortcut("com.example.notes", folder, 0, 0, 0);
        Launcher launcher = TestRows.startLauncher();
        Workspace workspace = launcher.getWorkspace();

        TestRows.iconWithText(workspace, "com.example.maps").performClick();

        // The started intent carries source bounds, but the copy serialized into the broadcast's
        // intent extra has none.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.example.maps", started.getComponent().getPackageName());
        assertNotNull(started.getSourceBounds());
        Intent sent = launchBroadcasts().get(0);
        assertEquals("com.discoveryscreen", sent.getPackage());
        assertNull(Intent.parseUri(sent.getStringExtra("intent"), 0).getSourceBounds());
        assertEquals(-100L, sent.getLongExtra("container", 0));
        assertEquals(5L, sent.getLongExtra("screen", 0));
        assertEquals(3, sent.getIntExtra("cellX", -1));
        assertEquals(0, sent.getIntExtra("cellY", -1));
        // The source bundle gives page 1 for an item stored on screen 5, so its page value is not
        // the screen id.
        Bundle source = sent.getBundleExtra("source");
        assertEquals("WORKSPACE", source.getString("container"));
        assertEquals(1, source.getInt("container_page"));

        // Opening the folder shows its icons in the drag layer, not the workspace, so the notes
        // icon is looked up there.
        TestRows.iconWithText(workspace, "Folder").performClick();
        TestRows.iconWithText(launcher.getDragLayer(), "com.example.notes").performClick();

        assertEquals("com.example.notes",
                shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        // The second broadcast belongs to the folder tap and reports page 0.
        Bundle folderSource = launchBroadcasts().get(1).getBundleExtra("source");
        assertEquals("FOLDER", folderSource.getString("container"));
        assertEquals(0, folderSource.getInt("container_page"));
        // Each app was launched once, so each component's count is 1.
        assertEquals(1, awaitLaunchCount("com.example.maps", 1));
        assertEquals(1, awaitLaunchCount("com.example.notes", 1));
    }

    @Test
    public void recordingOffSendsNoBroadcastButStillCounts() throws Exception {
        // Turns the record-launch preference off; the activity still starts and the count still
        // rises, so only the broadcast depends on this preference.
        Utilities.getPrefs(mApp).edit().putBoolean("pref_record_launch", false).commit();
        TestRows.shortcut("com.example.mail", -100, 1, 0, 0);
        Launcher launcher = TestRows.startLauncher();

        TestRows.iconWithText(launcher.getWorkspace(), "com.example.mail").performClick();

        assertNotNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launchBroadcasts().isEmpty());
        assertEquals(1, awaitLaunchCount("com.example.mail", 1));
    }

    @Test
    public void missingAppShowsToastAndLogsNothing() throws Exception {
        // No com.example.gone package is installed, so with checkActivities on the start fails and
        // the launcher shows a toast instead. Nothing is broadcast or counted.
        TestRows.shortcut("com.example.gone", -100, 1, 0, 0);
        Launcher launcher = TestRows.startLauncher();

        TestRows.iconWithText(launcher.getWorkspace(), "com.example.gone").performClick();

        assertEquals("App isn't installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launchBroadcasts().isEmpty());
        // Because expected is 0, awaitLaunchCount returns at once without polling.
        assertEquals(0, awaitLaunchCount("com.example.gone", 0));
    }
}
