package com.android.launcher3;

import android.net.Uri;

/**
 * The tables of the launcher's provider.
 */
public class LauncherSettings {
    public static final String AUTHORITY = "com.mot.launcher3.settings";

    public static final class Favorites {
        public static final String TABLE_NAME = "favorites";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        /**
         * An item whose container column holds this value sits directly on the home screen rather
         * than in a folder.
         */
        public static final long CONTAINER_DESKTOP = -100;
        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        public static final int ITEM_TYPE_FOLDER = 2;
    }

    public static final class WorkspaceScreens {
        public static final String TABLE_NAME = "workspaceScreens";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    }
}
