/*
 * Exercises PartnerItemCreator, which writes shortcut, folder and widget rows into the launcher's
 * favorites provider and puts each item at the first free cell or at a forced cell. Tests check
 * the resulting rows by title through placeOf and TestRows.count, and some then start the launcher
 * to confirm it shows what was written. The @Before step installs five apps, com.example.a to e,
 * so their launch intents resolve. Packages outside that set stay uninstalled so the tests can
 * check that they are refused.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;

import com.android.launcher3.provider.PartnerItemCreator;
import com.android.launcher3.reflect.android.appwidget.AppWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartnerItemCreatorTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() {
        for (String app : new String[]{"a", "b", "c", "d", "e"}) {
            TestRows.installApp("com.example." + app);
        }
    }

    /**
     * Builds one JSON folder entry for com.example.<app>, with its Main class and itemType 1.
     */
    private static String folderItem(String app) {
        return "{\"package_name\":\"com.example." + app + "\",\"class_name\":\"com.example." + app
                + ".Main\",\"itemType\":1}";
    }

    /** Screen and cell of the row with this title, as "screen:x,y". */
    private static String placeOf(String title) {
        // Reads the first row with this title and returns null when there is none; a row at screen
        // 1, cell (2,0) gives "1:2,0".
        try (Cursor c = TestRows.resolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"screen", "cellX", "cellY"}, "title = ?", new String[]{title}, null)) {
            return c.moveToFirst() ? c.getInt(0) + ":" + c.getInt(1) + "," + c.getInt(2) : null;
        }
    }

    @Test
    public void partnerShortcutsAndFolderLandInFreeCellsAndShowOnLauncher() {
        PartnerItemCreator creator = new PartnerItemCreator(mContext);
        // The arguments after the package are cellX, cellY and screen index, as the forced call in
        // the next test shows; index 0 maps to screen id 1. Here a and b fill (0,0) and (1,0), the
        // second a is a duplicate and the missing package is not installed. Neither of those adds
        // a row, so Tools lands at (2,0) and three rows sit on the workspace.
        creator.createApplicationShortCut("com.example.a", 0, 0, 0, false);
        creator.createApplicationShortCut("com.example.b", 0, 0, 0, false);
        creator.createApplicationShortCut("com.example.a", 0, 0, 0, false);
        creator.createApplicationShortCut("com.example.missing", 0, 0, 0, false);
        assertTrue(creator.createFolder("Tools", 0, 0, 0,
                "[" + folderItem("c") + "," + folderItem("d") + "]", false));

        assertEquals("1:0,0", placeOf("com.example.a"));
        assertEquals("1:1,0", placeOf("com.example.b"));
        assertEquals("1:2,0", placeOf("Tools"));
        assertEquals(3, TestRows.count("container = ?", "-100"));
        // The subquery counts the folder's children: c and d sit under the Tools row's id.
        assertEquals(2, TestRows.count("container IN (SELECT _id FROM favorites WHERE title = ?)",
                "Tools"));
        // a screen index past the loaded screens lands on the one screen added
        creator.createApplicationShortCut("com.example.e", 1, 2, 3, false);
        // Screen index 3 is past the one loaded screen, so the row goes to the new screen 2, at
        // the requested cell (1,2).
        assertEquals("2:1,2", placeOf("com.example.e"));

        Workspace workspace = TestRows.startLauncher().getWorkspace();
        assertNotNull(TestRows.iconWithText(workspace, "com.example.b"));
        FolderInfo folder = (FolderInfo) TestRows.iconWithText(workspace, "Tools").getTag();
        // The launcher reads the folder back with both of its children.
        assertEquals(2, folder.contents.size());
    }

    @Test
    public void fourByFiveGridFillsRowsThenNewScreenAndForcedPositionReplaces() {
        // the default grid is 4 columns by 5 rows; all but (0,1) are taken on screen 1
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 5; y++) {
                if (x != 0 || y != 1) {
                    // The 20 cells minus the one left open give 19 existing shortcuts, each titled
                    // old<x><y>.
                    TestRows.shortcut("com.example.old" + x + y, -100, 1, x, y);
                }
            }
        }
        PartnerItemCreator creator = new PartnerItemCreator(mContext);
        // a takes the only free cell, (0,1). b finds screen 1 full and opens screen 2 at (0,0). c
        // is forced to (3,4) and replaces old34.
        creator.createApplicationShortCut("com.example.a", 0, 0, 0, false);
        creator.createApplicationShortCut("com.example.b", 0, 0, 0, false);
        creator.createApplicationShortCut("com.example.c", 3, 4, 0, true);

        assertEquals("1:0,1", placeOf("com.example.a"));
        assertEquals("2:0,0", placeOf("com.example.b"));
        assertEquals("1:3,4", placeOf("com.example.c"));
        // The replaced row is deleted, not moved elsewhere.
        assertEquals(0, TestRows.count("title = ?", "com.example.old34"));
        // the launcher shows no two items at the same place
        Workspace workspace = TestRows.startLauncher().getWorkspace();
        java.util.Set<String> places = new java.util.HashSet<>();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            places.add(workspace.getChildAt(i).getLeft() + "," + workspace.getChildAt(i).getTop());
        }
        // The workspace has 21 children: 18 remaining old rows plus a, b and c. There are also 21
        // distinct left,top pairs, so no two of them overlap.
        assertEquals(21, places.size());
    }

    @Test
    public void folderOfOneItemIsNotLeftBehind() {
        PartnerItemCreator creator = new PartnerItemCreator(mContext);
        // A folder with a single item is refused: the call returns false, and neither the folder
        // row nor its child row remains.
        assertFalse(creator.createFolder("Solo", 0, 0, 0, "[" + folderItem("c") + "]", false));
        assertEquals(0, TestRows.count("title = ?", "Solo"));
        assertEquals(0, TestRows.count("container <> ?", "-100"));
    }

    @Test
    public void componentShortcutUpdatesQueriesAndDeletes() {
        PartnerItemCreator creator = new PartnerItemCreator(mContext);
        // The shortcut is forced to cell (2,3) on screen index 0, which is screen id 1.
        creator.createComponentShortcut("com.example.c", "com.example.c.Main", 2, 3, 0, null, null,
                true, 1);
        int id = creator.queryForShortcutID("com.example.c", "com.example.c.Main");
        assertEquals("1:2,3", placeOf("com.example.c"));

        // Retargeting to e keeps the same row id, which is now found by the package alone.
        creator.updateShortcutAddTarget("com.example.c", "com.example.c.Main", "com.example.e");
        assertEquals(id, creator.queryForShortcutID("com.example.e"));

        // Converting to an application shortcut for d keeps the id and gives the row itemType 0
        // and d's Main class.
        creator.updateToApplicationShortcut("com.example.c", "com.example.c.Main", "com.example.d");
        assertEquals(id, creator.queryForShortcutID("com.example.d", "com.example.d.Main"));
        assertEquals(1, TestRows.count("itemType = ?", "0"));
        // a target with no launch intent leaves the row as it was
        creator.updateToApplicationShortcut(id, "com.example.missing");
        assertEquals(id, creator.queryForShortcutID("com.example.d", "com.example.d.Main"));

        // A delete that names cell (2,2) leaves the row at (2,3) alone; the same call with (2,3)
        // removes it.
        creator.deleteComponentShortcut("com.example.d", "com.example.d.Main", 2, 2, 1);
        assertEquals(1, TestRows.count(null));
        creator.deleteComponentShortcut("com.example.d", "com.example.d.Main", 2, 3, 1);
        assertEquals(0, TestRows.count(null));
        creator.createApplicationShortCut("com.example.a", 0, 0, 0, false);
        // The two-argument delete matches on package and class alone.
        creator.deleteComponentShortcut("com.example.a", "com.example.a.Main");
        assertEquals(0, TestRows.count(null));
    }

    @Test
    public void widgetIsPlacedOnceAndHostIdsAreRead() {
        // The widget provider is registered with the shadow AppWidgetManager so the creator can
        // find it.
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.e", "com.example.e.Widget");
        shadowOf(AppWidgetManager.getInstance(mContext)).addInstalledProvider(provider);
        // Takes cell (0,4), in the last row of screen 1.
        TestRows.shortcut("com.example.a", -100, 1, 0, 4);
        PartnerItemCreator creator = new PartnerItemCreator(mContext);

        // the fixed region reaches the taken cell in the last row, so it moves to a new screen
        creator.createAppWidget("com.example.e", "com.example.e.Widget", 0, 3, 0, 2, 2);
        // The second, identical call adds nothing, so exactly one matching row exists.
        creator.createAppWidget("com.example.e", "com.example.e.Widget", 0, 3, 0, 2, 2);

        // The query fixes the placement: screen 2, cellY 3 and spanX 2.
        assertEquals(1, TestRows.count("appWidgetProvider = ? AND itemType = ? AND spanX = ?"
                + " AND screen = ? AND cellY = ?", "com.example.e/com.example.e.Widget", "4", "2",
                "2", "3"));
        // the widget's cells count as taken for the next shortcut
        creator.createApplicationShortCut("com.example.b", 0, 3, 1, false);
        // b asks for (0,3) on screen index 1, which is the widget's screen, and moves along to
        // (2,3), the first cell to the right of the two-column widget.
        assertEquals("2:2,3", placeOf("com.example.b"));
        // A host built with id 1024 returns a non-null id array.
        assertNotNull(new AppWidgetHost(mContext, 1024).getAppWidgetIds());
    }
}
