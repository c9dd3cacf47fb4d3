package com.android.launcher3;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the system wallpaper service in tests: Robolectric's own WallpaperManager shadow
 * cannot load on SDK 35. A test sets the wallpaper it serves.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperService {
    static volatile Drawable sDrawable;
    static volatile WallpaperInfo sInfo;

    @Implementation
    protected Drawable getDrawable() {
        return sDrawable;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return sInfo;
    }

    @Implementation
    protected void forgetLoadedWallpaper() {
    }
}
