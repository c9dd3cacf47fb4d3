/*
 * Starts the launcher over one shortcut row and one folder row, then checks that both become
 * workspace children with the right tag types and that the shortcut at cell (2,3) is laid out at
 * that cell's share of the workspace size.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startShowsShortcutAndFolderFromItsProvider() {
        TestRows.shortcut("com.example.clock", -100, 1, 2, 3);
        TestRows.insert("itemType", 2, "container", -100, "screen", 1, "cellX", 0, "cellY", 0,
                "title", "Tools");

        Launcher launcher = TestRows.startLauncher();
        Workspace workspace = launcher.getWorkspace();

        assertEquals(2, workspace.getChildCount());
        View shortcut = TestRows.iconWithText(workspace, "com.example.clock");
        assertTrue(shortcut.getTag() instanceof ShortcutInfo);
        // The left edge is cellX times the width over 4 columns, and the top is cellY times the
        // height over 5 rows; for a width of 400, cell 2 starts at 2*400/4 = 200.
        assertEquals(2 * workspace.getWidth() / 4, shortcut.getLeft());
        assertEquals(3 * workspace.getHeight() / 5, shortcut.getTop());
        assertTrue(TestRows.iconWithText(workspace, "Tools").getTag() instanceof FolderInfo);
    }
}
