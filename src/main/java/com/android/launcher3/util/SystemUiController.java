package com.android.launcher3.util;

import android.view.View;
import android.view.Window;

/**
 * Keeps the status bar look asked for by each part of the launcher; the highest state that asks
 * for one wins.
 */
public class SystemUiController {
    /** Flags of a state: 1 a light status bar, 2 a dark one, 0 none. */
    public static final int FLAG_LIGHT_STATUS = 1;

    private final Window mWindow;
    private final int[] mStates = new int[5];

    public SystemUiController(Window window) {
        mWindow = window;
    }

    public void updateUiState(int uiState, int flags) {
        mStates[uiState] = flags;
        int active = 0;
        for (int stateFlags : mStates) {
            if (stateFlags != 0) {
                active = stateFlags;
            }
        }
        View decor = mWindow.getDecorView();
        int visibility = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if ((active & FLAG_LIGHT_STATUS) != 0) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(visibility);
    }
}
