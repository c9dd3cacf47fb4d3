package com.android.launcher3.userevent.nano;

/**
 * The launcher's log events: an action and the targets it touched.
 */
public final class LauncherLogProto {

    public static final class LauncherEvent {
        public Action action;
        public Target[] srcTarget;
    }

    public static final class Action {
        /** 0: tap. */
        public int touch;
    }

    public static final class Target {
        /** 1: item, 3: container. */
        public int type;
        public int itemType;
        /** 1: workspace, 3: folder. */
        public int containerType;
        public int pageIndex;
        public int componentHash;
        public int packageNameHash;
    }
}
