/*
 * Stand-in for the App Flash panel app's client library. The App Flash app (package
 * com.discoveryscreen) is another program and is not part of this build: this class keeps the
 * panel's scroll state itself, settles it when a gesture ends and logs each call it gets.
 */
package com.evie.screen.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

public class EvieApi {
    private static final String TAG = "EvieApi";
    /** Pixels a second past which a fling opens or shuts the panel whatever its progress. */
    private static final float FLING_VELOCITY = 500f;

    private final EvieApiCallbacks mCallbacks;
    private final boolean mRtl;
    private boolean mOn = true;
    private float mProgress;

    public EvieApi(Activity activity, EvieApiCallbacks callbacks, boolean rtl,
            Intent settingsIntent) {
        mCallbacks = callbacks;
        mRtl = rtl;
        Log.d(TAG, "created for " + activity.getPackageName() + ", settings " + settingsIntent);
    }

    public void setLightStatusBar(boolean light) {
        Log.d(TAG, "setLightStatusBar " + light);
    }

    public void startScroll() {
        Log.d(TAG, "startScroll");
    }

    public void updateScroll(float progress) {
        Log.d(TAG, "updateScroll " + progress);
        mProgress = progress;
    }

    /** Settles the panel open or shut from the last progress and the velocity. */
    public void endScroll(float velocity) {
        Log.d(TAG, "endScroll " + velocity);
        float towardPanel = mRtl ? -velocity : velocity;
        if (Math.abs(towardPanel) > FLING_VELOCITY) {
            mProgress = towardPanel > 0 ? 1f : 0f;
        } else {
            mProgress = mProgress >= 0.5f ? 1f : 0f;
        }
        if (mOn) {
            mCallbacks.onScrollUpdated(mProgress);
        }
    }

    public void turnOff() {
        Log.d(TAG, "turnOff");
        mOn = false;
    }

    public void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow");
        if (mOn) {
            mCallbacks.onServiceStateChanged(true);
        }
    }

    public void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow");
        if (mOn) {
            mCallbacks.onServiceStateChanged(false);
        }
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onAppLaunched(ComponentName component) {
        Log.d(TAG, "onAppLaunched " + component.flattenToShortString());
    }
}
