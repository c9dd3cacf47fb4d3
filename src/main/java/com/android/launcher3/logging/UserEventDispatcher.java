/*
 * Builds a tap event for an app launch with an item target and a container target, fills in the
 * container and page from where the view sits in the view tree, and writes one debug log line. The
 * target order is fixed: index 0 is the item and index 1 the container, and the fill and dispatch
 * methods both rely on it.
 */
package com.android.launcher3.logging;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Workspace;
import com.android.launcher3.userevent.nano.LauncherLogProto.LauncherEvent;
import com.android.launcher3.userevent.nano.LauncherLogProto.Target;

/**
 * Logs what the user does in the launcher.
 */
public class UserEventDispatcher {
    private static final String TAG = "UserEvent";

    public void logAppLaunch(View v, Intent intent) {
        LauncherEvent ev = LoggerUtils.newLauncherEvent(LoggerUtils.newTouchAction(0),
                LoggerUtils.newItemTarget(v), LoggerUtils.newTarget(3));
        // The component hashes are added only when the view was found in a container; the event is
        // logged either way.
        if (fillInLogContainerData(ev, v)) {
            fillIntentInfo(ev.srcTarget[0], intent);
        }
        dispatchUserEvent(ev, intent);
    }

    /**
     * Fills the container target (index 1) from the container the view sits in, and the page of
     * the item target (index 0). False when the view sits in no container.
     */
    protected boolean fillInLogContainerData(LauncherEvent ev, View v) {
        // Walks up from the view's parent and stops at the nearest workspace or floating view.
        for (ViewParent parent = v.getParent(); parent != null; parent = parent.getParent()) {
            // A workspace counts only when the view carries an ItemInfo, since the page comes from
            // its screen id; otherwise the walk goes on upward.
            if (parent instanceof Workspace && v.getTag() instanceof ItemInfo) {
                ev.srcTarget[1].containerType = 1;
                // This is -1 when the item's screen id is not among the workspace's bound screens.
                ev.srcTarget[0].pageIndex = ((Workspace) parent)
                        .getPageIndexForScreenId(((ItemInfo) v.getTag()).screenId);
                return true;
            }
            if (parent instanceof AbstractFloatingView) {
                ev.srcTarget[1].containerType = ((AbstractFloatingView) parent).getLogContainerType();
                return true;
            }
        }
        return false;
    }

    protected void fillIntentInfo(Target target, Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            // These are Java hash codes, not the names; an intent without a component leaves both
            // at 0.
            target.packageNameHash = cn.getPackageName().hashCode();
            target.componentHash = cn.hashCode();
        }
    }

    public void dispatchUserEvent(LauncherEvent ev, Intent intent) {
        Target item = ev.srcTarget[0];
        // It logs even when no container was found; the container then reads UNKNOWN and the page
        // 0.
        Log.d(TAG, "action:tap child:" + item.itemType + " container:"
                + LoggerUtils.getTargetStr(ev.srcTarget[1]) + " page:" + item.pageIndex
                + " intent:" + intent);
    }
}
