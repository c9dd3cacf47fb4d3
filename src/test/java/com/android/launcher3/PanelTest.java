/*
 * Checks the side panel chosen in settings: which choices the settings list offers, how the
 * launcher takes up a new choice on resume, and how a horizontal drag on the first page drives
 * both the panel's scroll calls and the workspace translation. The chosen panel writes its calls
 * to the log under the tag EvieApi, and evieCalls and progress read them back. chooseAppFlash must
 * run before the launcher starts, so that the panel is picked when the launcher is created. drag
 * feeds synthetic MotionEvents to any target given as a predicate, so the same gesture can go
 * through the activity window or straight to the workspace.
 */
package com.android.launcher3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private static final String APP_FLASH_PACKAGE = "com.discoveryscreen";

    /** The calls the App Flash stand-in got, by name. */
    private static List<String> evieCalls() {
        // Keeps only the first word of each message, the call name, so arguments don't affect
        // comparisons.
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvieApi")) {
            calls.add(item.msg.split(" ")[0]);
        }
        return calls;
    }

    private static void chooseAppFlash() {
        // The panel counts as ready only when its package is installed, which is why the package
        // is installed before the preference is set.
        TestRows.installApp(APP_FLASH_PACKAGE);
        Utilities.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString(Launcher.PANEL_PREF_KEY, "app_flash").commit();
    }

    /** The progress values the App Flash stand-in was sent. */
    private static List<Float> progress() {
        List<Float> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvieApi")) {
            // substring(13) skips the 13 characters of "updateScroll " and leaves the float
            // argument.
            if (item.msg.startsWith("updateScroll ")) {
                sent.add(Float.parseFloat(item.msg.substring(13)));
            }
        }
        return sent;
    }

    /** A slow horizontal drag in seven steps; the finger is lifted unless told not to. */
    private static void drag(Predicate<MotionEvent> target, float fromX, float toX,
            boolean release) {
        // The gesture is a down at y 100, then seven moves 500 ms apart, each a seventh further
        // along; for a drag from 0 to 700 the moves land at x 100, 200 and so on up to 700.
        target.test(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 7; i++) {
            target.test(MotionEvent.obtain(0, i * 500, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 7, 100, 0));
        }
        if (release) {
            target.test(MotionEvent.obtain(0, 4000, MotionEvent.ACTION_UP, toX, 100, 0));
        }
    }

    @Test
    public void settingsListReadyPanelsAndLauncherTakesTheChosenOneOnResume() {
        TestRows.installApp(APP_FLASH_PACKAGE);
        ListPreference choice = (ListPreference) Robolectric.buildActivity(SettingsActivity.class)
                .setup().get().findPreference(Launcher.PANEL_PREF_KEY);
        // With the panel package installed, the list offers two entries.
        assertArrayEquals(new CharSequence[]{"None", "App Flash"}, choice.getEntries());
        ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
        // The launcher started before any choice was made, so the panel has received no calls.
        assertTrue(evieCalls().isEmpty());

        choice.setValue("app_flash");
        // Pausing and resuming is enough for the launcher to pick up the new value; the new panel
        // is then created, attached and resumed in that order.
        launcher.pause().resume();

        assertEquals(List.of("created", "setLightStatusBar", "onAttachedToWindow", "onResume"),
                evieCalls());
    }

    @Test
    public void nothingReadyHidesTheChoiceAndUnknownKeyGivesEmptyPanel() {
        // No panel package is installed here, so no panel is valid and the settings screen drops
        // the preference entirely; an unknown key falls back to EmptyPanel.
        assertTrue(PanelCreator.getValidDefinedPanels(RuntimeEnvironment.getApplication()).isEmpty());
        assertNull(Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findPreference(Launcher.PANEL_PREF_KEY));
        assertTrue(PanelCreator.choosePanel(RuntimeEnvironment.getApplication(), "gone").panel()
                instanceof EmptyPanel);
    }

    @Test
    public void dragThroughTheWindowOnFirstPageMovesAppFlashPanelAndWorkspace() {
        chooseAppFlash();
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        Workspace workspace = launcher.getWorkspace();
        int width = workspace.getWidth();

        // touches come as the window delivers them, down through the drag layer
        drag(launcher::dispatchTouchEvent, 0, width * 0.3f, true);
        // A release at 30% of the width leaves the workspace at 0, so a drag that short does not
        // open the panel.
        assertEquals(0f, workspace.getTranslationX(), 0.01f);
        // This drag is not released, so the state in the middle of the gesture can be checked.
        drag(launcher::dispatchTouchEvent, 0, width * 0.7f, false);
        List<Float> sent = progress();
        // Progress is the finger's x as a fraction of the width: the moves reach 0.1 to 0.7, so
        // the last update is 0.7 and the fourth from last is 0.4.
        assertEquals(0.7f, sent.get(sent.size() - 1), 0.01f);
        assertEquals(0.4f, sent.get(sent.size() - 4), 0.01f);
        // The workspace is shifted by the same distance, 0.7 of the width, to within one pixel.
        assertEquals(width * 0.7f, workspace.getTranslationX(), 1f);
        launcher.dispatchTouchEvent(MotionEvent.obtain(0, 4000, MotionEvent.ACTION_UP,
                width * 0.7f, 100, 0));
        // the panel settles open and the workspace follows
        assertEquals(width, workspace.getTranslationX(), 0.01f);
        // The last gesture's scroll opens with startScroll, then has updateScroll calls, and ends
        // with endScroll as the final call after the release.
        List<String> calls = evieCalls();
        int start = calls.lastIndexOf("startScroll");
        assertTrue(start >= 0 && calls.lastIndexOf("updateScroll") > start);
        assertEquals("endScroll", calls.get(calls.size() - 1));

        // A launch made while the panel is open is passed to the panel as onAppLaunched.
        controller.get().startActivitySafely(workspace, TestRows.launchIntent("com.example.mail"));
        assertTrue(evieCalls().contains("onAppLaunched"));

        // After destroy, a further drag on the workspace no longer reaches the panel, so the call
        // count stays the same.
        controller.pause().stop().destroy();
        int before = evieCalls().size();
        drag(workspace::dispatchTouchEvent, 0, width * 0.7f, true);
        assertEquals(before, evieCalls().size());
    }

    @Test
    public void noScrollIsSentWhileDetachedNorWithoutAcceptedBegin() {
        chooseAppFlash();
        // Unlike setup(), this chain stops at resume, so the window is not attached. The workspace
        // is therefore measured and laid out by hand at 300x400 to give it a width.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).create().start().resume().get();
        Workspace workspace = launcher.getWorkspace();
        workspace.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        workspace.layout(0, 0, 300, 400);

        // This drag begins while the launcher is detached. Attaching it partway through must not
        // let the later move and up start a scroll, because the gesture's begin was never
        // accepted.
        drag(workspace::dispatchTouchEvent, 0, 100, false);
        launcher.onAttachedToWindow();
        workspace.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_MOVE, 200, 100, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 200, 100, 0));

        assertTrue(evieCalls().contains("onAttachedToWindow"));
        assertFalse(evieCalls().contains("startScroll"));
        assertFalse(evieCalls().contains("updateScroll"));
        assertFalse(evieCalls().contains("endScroll"));
        // The workspace never moved.
        assertEquals(0f, workspace.getTranslationX(), 0f);
    }
}
