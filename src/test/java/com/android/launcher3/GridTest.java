/*
 * Robolectric tests of the grid chooser and its saved preference. The main test puts a desktop
 * shortcut in a paused launcher, opens the chooser from settings and picks each grid. For each
 * pick it checks the radio buttons, the preview image and the saved value. It then resumes the
 * launcher and checks that the icon follows the new column width. The other two tests check that
 * landscape saves without a preview, and that an unknown stored grid leaves both buttons unchecked
 * and the value untouched.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mot.launcher3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GridTest {
    /**
     * This is the same file the launcher and settings use, so the test reads exactly what the
     * chooser saves.
     */
    private final SharedPreferences mPrefs = Utilities.getPrefs(RuntimeEnvironment.getApplication());

    private static SettingGridChangeActivity openChooser() {
        SettingGridChangeActivity chooser = Robolectric.buildActivity(SettingGridChangeActivity.class)
                .setup().get();
        // Runs any work posted to the main thread before the chooser is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    private static int previewRes(SettingGridChangeActivity chooser) {
        // The resource id the preview drawable was created from, so the shown image can be
        // compared by id.
        return shadowOf(chooser.mPreViewImgView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void choosingGridFromSettingsSavesItAndRunningLauncherFollowsOnResume() {
        // -100 is the desktop container; the checks below expect the icon in column 3 of the first
        // page.
        TestRows.shortcut("com.example.mail", -100, 1, 3, 0);
        // The launcher stays paused so that the grid changes made meanwhile are checked only after
        // it resumes.
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup()
                .pause();
        Workspace workspace = launcher.get().getWorkspace();
        View icon = TestRows.iconWithText(workspace, "com.example.mail");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        // The first entry of the settings list opens the chooser.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(SettingGridChangeActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        SettingGridChangeActivity chooser = openChooser();
        // Nothing is saved yet, so neither grid starts checked.
        assertFalse(chooser.mRadioBtn4x5.isChecked() || chooser.mRadioBtn5x5.isChecked());
        chooser.mRelativeLayout5x5.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.mRadioBtn5x5.isChecked());
        assertEquals(R.drawable.grid_preview_5x5, previewRes(chooser));
        // The choice is saved as soon as its row is clicked.
        assertEquals("5x5", mPrefs.getString("pref_grid", null));

        // A fresh chooser reads the saved 5x5 back and checks it.
        SettingGridChangeActivity reopened = openChooser();
        assertTrue(reopened.mRadioBtn5x5.isChecked());
        reopened.mRadioBtn4x5.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reopened.mRadioBtn4x5.isChecked() && !reopened.mRadioBtn5x5.isChecked());
        assertEquals(R.drawable.grid_preview_4x5, previewRes(reopened));
        assertEquals("4x5", mPrefs.getString("pref_grid", null));

        reopened.mRadioBtn5x5.performClick();
        // A new settings screen shows the saved grid as its summary.
        assertEquals("5x5", Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findPreference("pref_grid").getSummary());
        launcher.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // With 5 columns the icon's left is 3 cells of width / 5, so 648 on a width of 1080.
        assertEquals(3 * workspace.getWidth() / 5, icon.getLeft());
        reopened.mRadioBtn4x5.performClick();
        // Pausing and resuming again picks up the 4x5 choice, so column 3 now starts at 3 * width
        // / 4.
        launcher.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3 * workspace.getWidth() / 4, icon.getLeft());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSavesWithoutPreview() {
        SettingGridChangeActivity chooser = openChooser();
        chooser.mRelativeLayout5x5.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The landscape layout has no preview view, and the choice is still saved.
        assertNull(chooser.mPreViewImgView);
        assertEquals("5x5", mPrefs.getString("pref_grid", null));
    }

    @Test
    public void unknownStoredGridChecksNothingAndSavesNothing() {
        // commit writes at once, so the chooser opened next reads 6x6.
        mPrefs.edit().putString("pref_grid", "6x6").commit();
        SettingGridChangeActivity chooser = openChooser();
        assertFalse(chooser.mRadioBtn4x5.isChecked() || chooser.mRadioBtn5x5.isChecked());
        // Opening the chooser leaves the unknown value as it was.
        assertEquals("6x6", mPrefs.getString("pref_grid", null));
    }
}
