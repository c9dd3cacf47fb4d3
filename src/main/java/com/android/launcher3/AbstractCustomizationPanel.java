/*
 * Base for the left panels: onCreate resolves and stores the hosting launcher, and the getters
 * hand it and its workspace to subclasses. Every other hook is empty, so a subclass overrides only
 * the ones it uses.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the launcher that created the panel; the other hooks do nothing unless a panel needs them.
 */
abstract class AbstractCustomizationPanel implements ICustomizationPanel {
    private Launcher mLauncher;

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        mLauncher = Launcher.getLauncher(context);
    }

    Launcher getLauncher() {
        return mLauncher;
    }

    Workspace getWorkspace() {
        // The launcher stays null until onCreate has run, so calls made before that get null
        // rather than an exception.
        return mLauncher == null ? null : mLauncher.getWorkspace();
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onAppLaunched(ComponentName component) {
    }
}
