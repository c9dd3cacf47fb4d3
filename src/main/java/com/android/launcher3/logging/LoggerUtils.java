/*
 * Builds the plain records of LauncherLogProto: an event holding one action and its targets, and
 * targets typed as items or containers. getTargetStr turns a container code back into a name for
 * log lines.
 */
package com.android.launcher3.logging;

import android.view.View;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.userevent.nano.LauncherLogProto.Action;
import com.android.launcher3.userevent.nano.LauncherLogProto.LauncherEvent;
import com.android.launcher3.userevent.nano.LauncherLogProto.Target;

public class LoggerUtils {

    public static LauncherEvent newLauncherEvent(Action action, Target... srcTargets) {
        LauncherEvent event = new LauncherEvent();
        event.action = action;
        event.srcTarget = srcTargets;
        return event;
    }

    public static Action newTouchAction(int touch) {
        Action action = new Action();
        action.touch = touch;
        return action;
    }

    public static Target newTarget(int targetType) {
        Target target = new Target();
        target.type = targetType;
        return target;
    }

    /** An item target for the view's item. */
    public static Target newItemTarget(View v) {
        // Type 1 marks an item target; the item type stays 0 unless the view's tag is an ItemInfo.
        Target target = newTarget(1);
        if (v.getTag() instanceof ItemInfo) {
            target.itemType = ((ItemInfo) v.getTag()).itemType;
        }
        return target;
    }

    /** A readable name of the target's container. */
    public static String getTargetStr(Target t) {
        // 1 is the workspace code the dispatcher sets, and 3 is what Folder.getLogContainerType
        // returns. Any other code, including 0 when none was set, reads as UNKNOWN.
        switch (t.containerType) {
            case 1:
                return "WORKSPACE";
            case 3:
                return "FOLDER";
            default:
                return "UNKNOWN";
        }
    }
}
