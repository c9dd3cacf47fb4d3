/*
 * Caches a blurred copy of the current wallpaper in the shared sWallpaperHolder and rebuilds it on
 * one background thread only when the wallpaper seems to have changed. startCacheWallpaper returns
 * early unless a blur setting is on, creates the executor lazily and submits a CacheWallpaperTask,
 * cancelling the previous one if it has not started yet. The task compares the new WallpaperInfo
 * (live versus static, then the live package) or a pixel signature with the holder, calling the
 * callback before and after while holding a lock on the WallpaperManager. Each pass then queues a
 * task that makes the manager forget its loaded wallpaper and requests garbage collection.
 */
package com.android.launcher3;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 壁纸帮助类
 */
public class WallpaperHelper {

    /**
     * Null until the first successful cache. It is replaced with a new holder rather than changed
     * in place, and it is written on the executor thread.
     */
    public static WallpaperHolder sWallpaperHolder;

    /**
     * Set from the first non-null context given to startCacheWallpaper; until then a caching pass
     * returns at once.
     */
    private static Context sAppContext;

    /**
     * Both methods run on the executor thread while the WallpaperManager lock is held;
     * postCacheWallpaper is skipped if anything before it throws.
     */
    public interface CacheWallpaperCallback {

        public void preCacheWallpaper(Bundle bundle);

        public void postCacheWallpaper(final boolean wallpaperChanged, final Bundle bundle);

    }

    static class CacheWallpaperTask implements Runnable {

        Bundle params;

        CacheWallpaperCallback callback;

        public CacheWallpaperTask(Bundle params, CacheWallpaperCallback callback) {
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void run() {
            cacheWallpaper(params, callback);
        }
    }

    static class ClearCacheWallpaperTask implements Runnable {

        WallpaperManager wm;

        public ClearCacheWallpaperTask(WallpaperManager wm) {
            this.wm = wm;
        }

        @Override
        public void run() {
            if (wm == null) {
                return;
            }
            // Locks the same manager object as a caching pass, so the loaded wallpaper is not
            // dropped in the middle of one.
            synchronized (wm) {
                wm.forgetLoadedWallpaper();
                System.gc();
            }
        }
    }

    /**
     * Created lazily by startCacheWallpaper. It has one thread, so caching and clearing tasks run
     * one at a time in the order they were submitted.
     */
    private static ExecutorService sWallpaperExecutor;

    /**
     * Holds the most recently submitted caching task so the next request can cancel it; getAndSet
     * swaps it atomically even when requests come from several threads.
     */
    private static final AtomicReference<Future> CURR_WALLPAPER_TASK = new AtomicReference<Future>();

    private static final AtomicReference<Future> CURR_CLEAR_WALLPAPER_CACHE_TASK = new AtomicReference<Future>();

    /**
     * 检测壁纸是否变化，同时在后台线程中构造WallpaperHolder
     */
    public static void startCacheWallpaper(Context context, boolean wallpaperChanged,
            CacheWallpaperCallback callback) {
        if (context == null) {
            return;
        }
        if (sAppContext == null) {
            sAppContext = context.getApplicationContext();
        }
        // With both blur settings off, no task is queued and the holder keeps whatever it already
        // had.
        boolean isEnabled = LauncherAppState.isLiveBlurWallpaperEnabled(sAppContext)
                || LauncherAppState.isDoubleTapBlurWallpaperEnabled(sAppContext);
        if (!isEnabled) {
            return;
        }
        if (sWallpaperExecutor == null) {
            sWallpaperExecutor = Executors.newSingleThreadExecutor();
        }
        Bundle params = new Bundle();
        // Carries the caller's hint; when a static wallpaper stays static, this flag decides
        // instead of the pixel comparison.
        params.putBoolean("wallpaperChanged", wallpaperChanged);
        Future<?> task = CURR_WALLPAPER_TASK.getAndSet(sWallpaperExecutor
                .submit(new CacheWallpaperTask(params, callback)));
        if (task != null) {
            // cancel(false) does not interrupt a pass that is already running; it only stops a
            // queued one from starting.
            task.cancel(false);
        }
    }

    /**
     * check if the wallpaper's type was changed.
     *
     * @param wallpaperInfo
     * @return true if wallpaper's type changed(from static to dynamic or from dynamic to static)
     */
    public static boolean isWallpaperTypeChanged(WallpaperInfo wallpaperInfo) {
        // Needs sWallpaperHolder to be non-null, which the caller checks first. Example: a cached
        // static wallpaper (null info) and a live one now (non-null info) gives true; two
        // different live wallpapers give false here and are left to isLiveWallpaperChanged.
        if ((sWallpaperHolder.mWallpaperInfo == null && wallpaperInfo != null)
                || (sWallpaperHolder.mWallpaperInfo != null && wallpaperInfo == null)) {
            return true;
        }
        return false;
    }

    private static void cacheWallpaper(Bundle params, CacheWallpaperCallback callback) {
        if (sAppContext == null) {
            return;
        }
        Context context = sAppContext;
        WallpaperManager wm = WallpaperManager.getInstance(context);
        boolean wallpaperChanged = false;
        try {
            synchronized (wm) { // 锁处理，防止出现并发
                if (callback != null) {
                    callback.preCacheWallpaper(params);
                }
                WallpaperInfo wallpaperInfo = wm.getWallpaperInfo();
                // Cases in order: no holder yet, or a switch between live and static, means a
                // rebuild; both live means a rebuild if the package differs; both static means the
                // params flag decides when present, otherwise the pixel signatures are compared.
                if (sWallpaperHolder == null || isWallpaperTypeChanged(wallpaperInfo)) {
                    // 尚无缓存或壁纸类型变化
                    wallpaperChanged = true;
                    cacheWallpaper(context, wm, wallpaperInfo, null);
                } else if (sWallpaperHolder.mWallpaperInfo != null && wallpaperInfo != null) {
                    // 动态壁纸类型
                    // 检测动态壁纸是否变化
                    if (sWallpaperHolder.isLiveWallpaperChanged(wallpaperInfo)) {
                        wallpaperChanged = true;
                        cacheWallpaper(context, wm, wallpaperInfo, null);
                    }
                } else if (sWallpaperHolder.mWallpaperInfo == null && wallpaperInfo == null) {
                    // 静态壁纸类型
                    if (params != null && params.containsKey("wallpaperChanged")) {
                        wallpaperChanged = params.getBoolean("wallpaperChanged");
                        if (wallpaperChanged) {
                            cacheWallpaper(context, wm, null, null);
                        }
                    } else {
                        // Reached only when params is null or lacks the flag. The decoded bitmap
                        // is handed on so it is not decoded twice.
                        Bitmap originWallpaper = ImageUtils.toBitmap(wm.getDrawable());
                        // 检测静态壁纸是否变化
                        if (sWallpaperHolder.isStaticWallpaperChanged(originWallpaper)) {
                            wallpaperChanged = true;
                            cacheWallpaper(context, wm, null, originWallpaper);
                        }
                    }
                }
                if (callback != null) {
                    callback.postCacheWallpaper(wallpaperChanged, params);
                }
            }
        } catch (Exception ignored) {
            // ignore error
        } finally {
            // Runs whether the pass succeeded or threw, so each pass queues a cache clear. Any
            // exception, including one from a callback, is swallowed.
            clearWallpaperCache(wm);
        }
    }

    /**
     * A live wallpaper is cached with only its thumbnail size and its info; a static one gets a
     * full blurred holder sized to the portrait device profile.
     */
    private static void cacheWallpaper(Context context, WallpaperManager wm,
            WallpaperInfo wallpaperInfo, Bitmap originWallpaper) {
        if (wallpaperInfo != null) {
            // 动态壁纸
            originWallpaper = ImageUtils.toBitmap(wallpaperInfo.loadThumbnail(context
                    .getPackageManager()));
            // the live wallpaper's thumbnail may be null, use a plain placeholder then.
            if (originWallpaper == null) {
                // A 128x72 dark grey bitmap stands in when the thumbnail is missing, so the holder
                // still gets a size and its WallpaperInfo.
                originWallpaper = Bitmap.createBitmap(128, 72, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(originWallpaper);
                canvas.drawRGB(53, 53, 53);
            }
            sWallpaperHolder = new WallpaperHolder(originWallpaper, wallpaperInfo);
        } else {
            // 静态壁纸，绘图壁纸
            if (originWallpaper == null) {
                originWallpaper = ImageUtils.toBitmap(wm.getDrawable());
            }
            // the launcher may not be ready yet, then nothing is cached.
            LauncherAppState launcherAppState = LauncherAppState.getInstanceNoCreate();
            DeviceProfile deviceProfile = null;
            if (launcherAppState != null) {
                deviceProfile = launcherAppState.getInvariantDeviceProfile().portraitProfile;
            }
            // Without a profile, sWallpaperHolder is left as it was, and the caller's
            // wallpaperChanged value is not adjusted.
            if (deviceProfile != null) {
                sWallpaperHolder = new WallpaperHolder(context, originWallpaper,
                        deviceProfile.widthPx, deviceProfile.heightPx);
            }
        }
    }

    /**
     * 清除系统缓存的原壁纸
     *
     * @param wm
     */
    public static void clearWallpaperCache(WallpaperManager wm) {
        // Same replace-and-cancel pattern as startCacheWallpaper, so back-to-back passes leave
        // only the newest clear queued. Needs sWallpaperExecutor to exist already, which
        // startCacheWallpaper ensures.
        Future<?> task = CURR_CLEAR_WALLPAPER_CACHE_TASK.getAndSet(sWallpaperExecutor
                .submit(new ClearCacheWallpaperTask(wm)));
        if (task != null) {
            task.cancel(false);
        }
    }

}
