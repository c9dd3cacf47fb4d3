/*
 * Checks the sheet that offers apps to add to a folder. Tapping a suggestion toggles it in and out
 * of the folder and its provider rows, the add button and the title swap visibility, and ignore or
 * back slides the sheet away. The @Before step installs five apps, seeds a folder holding a and b,
 * starts the launcher and builds a Folder over that folder's FolderInfo. show then opens a sheet
 * of suggestions for it, and settle runs the main looper one second ahead so animations finish.
 * folderOptions and lightStatusBar read back the stored folder options and the status bar flag.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.android.launcher3.folder.Folder;
import com.android.launcher3.suggestapps.SuggestAppsSheet;
import com.mot.launcher3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuggestAppsSheetTest {
    private Launcher mLauncher;
    private FolderInfo mFolderInfo;
    private Folder mFolder;
    private String mFolderId;

    @Before
    public void startWithFolderOfTwo() {
        for (String app : new String[]{"a", "b", "c", "d", "e"}) {
            TestRows.installApp("com.example." + app);
        }
        // The id is kept as a string because the provider queries take string arguments.
        mFolderId = Long.toString(TestRows.insert("itemType", 2, "container", -100, "screen", 1,
                "cellX", 0, "cellY", 0, "title", "Folder", "options", 536870912 | 1));
        TestRows.shortcut("com.example.a", Long.parseLong(mFolderId), 0, 0, 0);
        TestRows.shortcut("com.example.b", Long.parseLong(mFolderId), 0, 0, 0);
        mLauncher = TestRows.startLauncher();
        // Takes the tag from the workspace icon, so the sheet changes the same FolderInfo the
        // launcher shows.
        mFolderInfo = (FolderInfo) TestRows.iconWithText(mLauncher.getWorkspace(), "Folder").getTag();
        mFolder = new Folder(mLauncher, mFolderInfo);
    }

    private SuggestAppsSheet show(String... packages) {
        ArrayList<ShortcutInfo> infos = new ArrayList<>();
        for (String pkg : packages) {
            // Each suggestion is a bare ShortcutInfo with only a title and a launch intent.
            ShortcutInfo info = new ShortcutInfo();
            info.title = pkg;
            info.intent = TestRows.launchIntent(pkg);
            infos.add(info);
        }
        SuggestAppsSheet sheet = SuggestAppsSheet.showForSuggestApps(mLauncher, infos, mFolderInfo,
                mFolder);
        settle();
        return sheet;
    }

    private static void settle() {
        // Idles the main looper for one second of simulated time, which runs posted work and any
        // timed animation due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View cell(SuggestAppsSheet sheet, int index) {
        // Suggestion cells are the children of the cell list, in the order they were passed to
        // show.
        return ((ViewGroup) sheet.findViewById(R.id.suggestapps_cell_list)).getChildAt(index);
    }

    private int folderOptions() {
        try (Cursor c = TestRows.resolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"options"}, "_id = ?", new String[]{mFolderId}, null)) {
            // Assumes the folder row exists; if it didn't, the cursor would be empty and getInt
            // would fail.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private boolean lightStatusBar() {
        return (mLauncher.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    @Test
    public void tappedSuggestionsJoinTheFolderAndIgnoreSlidesTheSheetAway() {
        SuggestAppsSheet sheet = show("com.example.c", "com.example.d", "com.example.e");
        View add = sheet.findViewById(R.id.btn_suggestapps_add);
        View title = sheet.findViewById(R.id.txt_suggestapps_title);
        assertTrue(mFolder.isOpen());
        // Once the sheet is shown, the stored options change from the seeded value to 1.
        assertEquals(1, folderOptions());
        assertTrue(lightStatusBar());
        assertSame(sheet, SuggestAppsSheet.getOpen(mLauncher));
        int bottom = sheet.getPaddingBottom();
        // A bottom inset of 48 dispatched through the drag layer is added to the sheet's bottom
        // padding.
        mLauncher.getDragLayer().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 0, 0, 48)).build());
        assertEquals(bottom + 48, sheet.getPaddingBottom());

        // The first tap selects c. Its icon dims to alpha 63, the add button replaces the title,
        // and c joins the folder at once, so contents and rows go from 2 to 3.
        cell(sheet, 0).performClick();
        BubbleTextView icon = cell(sheet, 0).findViewById(R.id.suggestapp_icon);
        assertEquals(63, icon.getIcon().getAlpha());
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.INVISIBLE, title.getVisibility());
        assertEquals(3, mFolderInfo.contents.size());
        assertEquals(3, TestRows.count("container = ?", mFolderId));

        // A second tap on the same cell undoes this: alpha goes back to 255, the title returns and
        // the rows drop back to 2.
        cell(sheet, 0).performClick();
        assertEquals(255, icon.getIcon().getAlpha());
        assertEquals(View.INVISIBLE, add.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(2, TestRows.count("container = ?", mFolderId));

        // After d is tapped in, pressing add brings the folder to five, so c and e join as well,
        // although only d was tapped.
        cell(sheet, 1).performClick();
        add.performClick();
        assertEquals(5, mFolderInfo.contents.size());
        assertEquals(5, TestRows.count("container = ?", mFolderId));

        // Ignore closes the sheet; after settling, the sheet is detached and the light status bar
        // flag is cleared again.
        sheet.findViewById(R.id.btn_suggestapps_ignore).performClick();
        settle();
        assertNull(sheet.getParent());
        assertFalse(lightStatusBar());
    }

    @Test
    public void closedFolderStaysShutAndStillSavesTapsAndSecondSheetIsRefused() {
        // Opening the folder and then pressing back destroys this Folder view before the sheet
        // appears.
        mFolder.animateOpen();
        mLauncher.onBackPressed();
        assertTrue(mFolder.isDestroyed());

        SuggestAppsSheet sheet = show("com.example.c");

        // The sheet does not reopen a destroyed folder, yet taps still write rows.
        assertNull(mFolder.getParent());
        cell(sheet, 0).performClick();
        assertEquals(1, TestRows.count("container = ? AND title = ?", mFolderId, "com.example.c"));
        // A fresh launcher start reads three children from the provider.
        assertEquals(3, ((FolderInfo) TestRows.iconWithText(TestRows.startLauncher().getWorkspace(),
                "Folder").getTag()).contents.size());
        cell(sheet, 0).performClick();
        assertEquals(2, TestRows.count("container = ?", mFolderId));
        // While one sheet is open, a second show returns null.
        assertNull(show("com.example.d"));
        // Back closes the open sheet.
        mLauncher.onBackPressed();
        settle();
        assertNull(sheet.getParent());
    }
}
