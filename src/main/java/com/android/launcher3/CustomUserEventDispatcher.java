/*
 * Logs each app launch through the inherited user-event pipeline. When launch recording is
 * enabled, it also broadcasts a description of the launch to every allow-listed package.
 * logAppLaunch builds a tap event, adds container and intent data, dispatches it, optionally calls
 * recordLaunch and then has PredictedApps record launch times. The broadcast action, the receiver
 * permission and the recording switch are read once at construction.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.launcher3.logging.LoggerUtils;
import com.android.launcher3.logging.UserEventDispatcher;
import com.android.launcher3.userevent.nano.LauncherLogProto;
import com.android.launcher3.userevent.nano.LauncherLogProto.Target;
import com.mot.launcher3.R;

public class CustomUserEventDispatcher extends UserEventDispatcher {
	public static final String EXTRA_INTENT = "intent";
	public static final String EXTRA_CONTAINER = "container";
	public static final String EXTRA_SCREEN = "screen";
	public static final String EXTRA_CELLX = "cellX";
	public static final String EXTRA_CELLY = "cellY";
	public static final String EXTRA_SOURCE = "source";
	public static final String SOURCE_EXTRA_CONTAINER = "container";
	public static final String SOURCE_EXTRA_CONTAINER_PAGE = "container_page";
	private final Context mAppContext;
	private final boolean mIsRecordLaunchEnabled;
	private final String mAppLaunchAction;
	private final String mLaunchBroadcastPermission;

	public CustomUserEventDispatcher(Context context) {
		super();
		mAppContext = context.getApplicationContext();
		mAppLaunchAction = mAppContext.getString(R.string.app_launch_broadcast_action);
		mLaunchBroadcastPermission = mAppContext.getResources().getString(R.string.receive_launch_broadcasts_permission);
		mIsRecordLaunchEnabled = LauncherAppState.isRecordLaunchEnabled(mAppContext);
	}

	@Override
	public void logAppLaunch(View v, Intent intent) {
		LauncherLogProto.LauncherEvent ev = LoggerUtils.newLauncherEvent(LoggerUtils.newTouchAction
						(0), LoggerUtils.newItemTarget(v),
				LoggerUtils.newTarget(3));
		// With no event, nothing is dispatched, broadcast or counted.
		if (ev == null) {
			return;
		}
		// Intent info goes into the first source target only when container data was filled in.
		if (fillInLogContainerData(ev, v)) {
			fillIntentInfo(ev.srcTarget[0], intent);
		}

		dispatchUserEvent(ev, intent);
		if (mIsRecordLaunchEnabled) {
			recordLaunch(ev, v, intent);
		}

		PredictedApps.getInstance(v.getContext()).asyncRecordAppLaunchTimes(ev, intent);
	}

	public void recordLaunch(LauncherLogProto.LauncherEvent ev, View v, Intent intent) {
		// The copy keeps the caller's intent unchanged while its source bounds are cleared, so
		// they are left out of the URI string sent as EXTRA_INTENT.
		final Intent i = new Intent(intent);
		i.setSourceBounds(null);
		String intentStr = i.toUri(0);
		Intent targetIntent = new Intent(mAppLaunchAction).putExtra(EXTRA_INTENT, intentStr);
		// Cell position extras are added only for an icon view whose tag is a ShortcutInfo.
		if (v instanceof BubbleTextView && v.getTag() instanceof ShortcutInfo) {
			ShortcutInfo info = (ShortcutInfo) v.getTag();
			targetIntent.putExtra(EXTRA_CONTAINER, info.container).putExtra(EXTRA_SCREEN,
					info.screenId).putExtra(EXTRA_CELLX, info.cellX).putExtra(EXTRA_CELLY, info
					.cellY);
		}

		Bundle source = new Bundle();
		// ev.srcTarget must hold at least two entries, with the app at index 0 and its container
		// at index 1.
		Target srcTarget = ev.srcTarget[1];
		source.putString(EXTRA_CONTAINER, LoggerUtils.getTargetStr(srcTarget));
		Target appTarget = ev.srcTarget[0];
		// Container types 3 and 1 both record the app target's page index; other containers carry
		// no page.
		if (srcTarget.containerType == 3) {
			source.putInt(SOURCE_EXTRA_CONTAINER_PAGE, appTarget.pageIndex);
		} else if (srcTarget.containerType == 1) {
			source.putInt(SOURCE_EXTRA_CONTAINER_PAGE, appTarget.pageIndex);
		}

		targetIntent.putExtra(EXTRA_SOURCE, source);

		// One broadcast is sent per allowed package, each limited to that package and requiring
		// the permission. An empty array sends none.
		String[] allowList = mAppContext.getResources().getStringArray(R.array.launch_broadcast_targets);
		for (String allowed : allowList) {
			targetIntent.setPackage(allowed);
			mAppContext.sendBroadcast(targetIntent, mLaunchBroadcastPermission);
		}
	}
}
