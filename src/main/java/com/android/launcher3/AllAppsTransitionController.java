package com.android.launcher3;

/**
 * This launcher has no all-apps screen, so it always stands shut.
 */
public class AllAppsTransitionController {

    /** 1 when all apps is shut, 0 when it is fully open. */
    public float getProgress() {
        return 1f;
    }
}
