/*
 * Connects the launcher's horizontal overlay scroll to an EvieApi screen. onCreate builds the
 * EvieApi and installs an overlay that forwards scroll begin, progress and end to it, but only
 * while the service reports itself attached. Progress also flows back to the launcher through the
 * overlay callbacks, and EvieApi's own callbacks update the attached flag and push progress the
 * same way. Lifecycle and app-launch calls reach EvieApi whenever one exists, and onDestroy
 * removes the overlay and turns the API off.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;

import com.evie.screen.api.EvieApi;
import com.evie.screen.api.EvieApiCallbacks;

class AppFlashScreenPanel extends AbstractCustomizationPanel {
	private EvieApi mEvieApi;
	private boolean mAppFlashPanelAttached;
	private Launcher.LauncherOverlayCallbacks mLauncherOverlayCallbacks;
	private final Launcher.LauncherOverlay mLauncherOverlay = new Launcher.LauncherOverlay() {
		// Decided once per gesture in onScrollInteractionBegin, so a gesture that began while
		// detached or in overview mode ignores its later updates and its end, even if attachment
		// changes mid-gesture.
		private boolean mIsScrolling;

		@Override
		public void onScrollInteractionBegin() {
			mIsScrolling = mEvieApi != null && mAppFlashPanelAttached && getWorkspace() != null
					&& !getWorkspace().isInOverviewMode();
			if (mIsScrolling && mEvieApi != null) {
				mEvieApi.startScroll();
			}
		}

		@Override
		public void onScrollInteractionEnd(float velocity) {
			if (mAppFlashPanelAttached && mIsScrolling && mEvieApi != null) {
				mEvieApi.endScroll(velocity);
			}
			// Cleared on every end, so the next gesture is judged afresh by the begin check.
			mIsScrolling = false;
		}

		@Override
		public void onScrollChange(float progress, boolean rtl) {
			if (mAppFlashPanelAttached && mIsScrolling) {
				if (mEvieApi != null) {
					mEvieApi.updateScroll(progress);
				}
				if (mLauncherOverlayCallbacks != null) {
					mLauncherOverlayCallbacks.onScrollChanged(progress);
				}
			}
		}

		@Override
		public void setOverlayCallbacks(Launcher.LauncherOverlayCallbacks callbacks) {
			mLauncherOverlayCallbacks = callbacks;
		}
	};

	private EvieApiCallbacks mEvieCallbacks = new EvieApiCallbacks() {
		@Override
		@UiThread
		public void onScrollUpdated(float progress) {
			if (mLauncherOverlayCallbacks != null) {
				mLauncherOverlayCallbacks.onScrollChanged(progress);
			}
		}

		@Override
		@UiThread
		public void onServiceStateChanged(boolean attached) {
			mAppFlashPanelAttached = attached;
			// On detach the launcher's overlay progress is pushed back to 0.
			if (!mAppFlashPanelAttached && mLauncherOverlayCallbacks != null) {
				mLauncherOverlayCallbacks.onScrollChanged(0.f);
			}
		}
	};

	static ICustomizationPanel newInstance() {
		return new AppFlashScreenPanel(true);
	}

	private AppFlashScreenPanel(boolean enabled) {
	}

	@Override
	public void onCreate(Context context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		updateEvieApi();
	}

	private void updateEvieApi() {
		// The overlay is removed before any previous EvieApi is turned off, and the new overlay is
		// installed only after the replacement is built and configured.
		getLauncher().setLauncherOverlay(null);
		if (mEvieApi != null) {
			mEvieApi.turnOff();
			mEvieApi = null;
		}
		// The intent opens this package's application-preferences screen in a fresh task; EvieApi
		// receives it together with the layout direction.
		Intent intent = new Intent(Intent.ACTION_APPLICATION_PREFERENCES);
		intent.setPackage(getLauncher().getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mEvieApi = new EvieApi(getLauncher(), mEvieCallbacks, Utilities.isRtl(getLauncher().getResources()), intent);
		mEvieApi.setLightStatusBar(isLightStatusBar());
		getLauncher().setLauncherOverlay(mLauncherOverlay);
	}

	@Override
	public void onAttachedToWindow() {
		if (mEvieApi != null) {
			mEvieApi.onAttachedToWindow();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (mEvieApi != null) {
			mEvieApi.onDetachedFromWindow();
		}
	}

	@Override
	public void onResume() {
		if (mEvieApi != null) {
			mEvieApi.onResume();
		}
	}

	@Override
	public void onPause() {
		if (mEvieApi != null) {
			mEvieApi.onPause();
		}
	}

	@Override
	public void onDestroy() {
		getLauncher().setLauncherOverlay(null);
		if (mEvieApi != null) {
			mEvieApi.turnOff();
		}
		mEvieApi = null;
	}

	@Override
	public void onAppLaunched(final ComponentName component) {
		if (mEvieApi != null) {
			mEvieApi.onAppLaunched(component);
		}
	}

	/**
	 * Always false, so setLightStatusBar is always called with false.
	 */
	private boolean isLightStatusBar() {
		return false;
	}
}
