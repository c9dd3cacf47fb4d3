/*
 * Robolectric tests for the launcher's cached, blurred wallpaper. Before each test, setup clears
 * the static state in WallpaperHelper and ShadowWallpaperService, because those statics outlive a
 * single test in the same JVM. Helpers build a two-colour bitmap wallpaper, build a live
 * WallpaperInfo that carries only a package name, poll the drag layer for a new
 * BlurWallpaperDrawable, and sample that layer's centre pixel. The tests cover the blur bitmap's
 * size and mixing, rebuilding the blur after a wallpaper-changed broadcast, callback order for
 * live wallpapers, the preference that turns blurring off, the change rules, and the alpha the
 * layer draws with.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWallpaperService.class)
public class WallpaperTest {
    /**
     * Robolectric's application context, used for bitmap resources and passed to
     * startCacheWallpaper.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void resetCache() throws Exception {
        // Cleared so a holder cached by an earlier test is not seen by the next one.
        WallpaperHelper.sWallpaperHolder = null;
        // sAppContext is private, so it is nulled through reflection; it is static, so set takes a
        // null target.
        Field appContext = WallpaperHelper.class.getDeclaredField("sAppContext");
        appContext.setAccessible(true);
        appContext.set(null, null);
        ShadowWallpaperService.sInfo = null;
        // Each test starts from a black left half and a white right half unless it sets its own
        // drawable.
        ShadowWallpaperService.sDrawable = wallpaper(Color.BLACK, Color.WHITE);
    }

    /** A 1080x1920 wallpaper, its left and right halves in two colours. */
    private Drawable wallpaper(int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(left);
        // The whole bitmap is first filled with the left colour, then clipped to x 540..1080 and
        // filled again, so the colour boundary falls on the centre column.
        canvas.clipRect(540, 0, 1080, 1920);
        canvas.drawColor(right);
        return new BitmapDrawable(mContext.getResources(), bitmap);
    }

    private static WallpaperInfo liveWallpaper(String pkg) throws Exception {
        // allocateInstance makes a WallpaperInfo without running any constructor, so the only
        // field set is mService below, and the package name is all it carries.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        WallpaperInfo info = (WallpaperInfo) unsafe.getClass()
                .getMethod("allocateInstance", Class.class).invoke(unsafe, WallpaperInfo.class);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = pkg;
        Field field = WallpaperInfo.class.getDeclaredField("mService");
        field.setAccessible(true);
        field.set(info, service);
        return info;
    }

    /** Waits for the launcher's layer built from a holder other than the given one. */
    private static BlurWallpaperDrawable awaitLayer(Launcher launcher, WallpaperHolder old)
            throws InterruptedException {
        // Polls at most 500 times with 20 ms sleeps, about ten seconds. Each round idles the main
        // looper so results posted by background work get delivered. Comparing by identity against
        // old picks up a rebuilt holder; passing null accepts the first layer.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable layer = launcher.getDragLayer().getBackground();
            if (layer instanceof BlurWallpaperDrawable
                    && ((BlurWallpaperDrawable) layer).wallpaperHolder != old) {
                return (BlurWallpaperDrawable) layer;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no blurred wallpaper layer");
    }

    private static int centrePixel(Drawable layer) {
        // Draws the layer at 320x470 and reads pixel (160, 235), its centre.
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        layer.setBounds(0, 0, 320, 470);
        layer.draw(new Canvas(bitmap));
        return bitmap.getPixel(160, 235);
    }

    @Test
    public void launcherCachesBlurredWallpaperAndRedoesItWhenChanged() throws Exception {
        Launcher launcher = TestRows.startLauncher();
        WallpaperHolder holder = awaitLayer(launcher, null).wallpaperHolder;
        Bitmap blur = holder.getBlurWallpaper();
        // The blur bitmap is kept smaller than the 1080x1920 source.
        assertTrue(blur.getWidth() < 1080 && blur.getHeight() < 1920);
        // The centre lies on the black/white boundary, so a red value strictly between 40 and 215
        // shows the two halves were mixed rather than copied.
        int edge = Color.red(blur.getPixel(blur.getWidth() / 2, blur.getHeight() / 2));
        assertTrue("edge " + edge, edge > 40 && edge < 215);

        ShadowWallpaperService.sDrawable = wallpaper(Color.RED, Color.BLUE);
        // The wallpaper is swapped to red/blue before the broadcast; awaitLayer then waits for a
        // holder other than the first, and the two holders' mSign values must differ.
        launcher.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));

        WallpaperHolder changed = awaitLayer(launcher, holder).wallpaperHolder;
        assertNotEquals(holder.mSign, changed.mSign);
    }

    @Test
    public void liveWallpaperHolderHasNoBlurAndCallbacksTellTheChange() throws Exception {
        ShadowWallpaperService.sInfo = liveWallpaper("com.example.live");
        // A thread-safe list, since the callbacks may run off the test thread.
        List<String> calls = new CopyOnWriteArrayList<>();
        WallpaperHelper.CacheWallpaperCallback callback = new WallpaperHelper.CacheWallpaperCallback() {
            @Override
            public void preCacheWallpaper(Bundle bundle) {
                calls.add("pre");
            }

            @Override
            public void postCacheWallpaper(boolean wallpaperChanged, Bundle bundle) {
                calls.add("post " + wallpaperChanged);
            }
        };
        WallpaperHelper.startCacheWallpaper(mContext, false, callback);
        // a newer request drops one still queued, so the second waits for the first
        for (int i = 0; i < 500 && calls.size() < 2; i++) {
            Thread.sleep(20);
        }
        WallpaperHelper.startCacheWallpaper(mContext, true, callback);
        for (int i = 0; i < 500 && calls.size() < 4; i++) {
            Thread.sleep(20);
        }

        // the same live wallpaper package the second time: no change
        assertEquals(List.of("pre", "post true", "pre", "post false"), calls);
        // A live wallpaper holder keeps no blur bitmap.
        assertTrue(WallpaperHelper.sWallpaperHolder.isLiveWallpaper());
        assertNull(WallpaperHelper.sWallpaperHolder.getBlurWallpaper());
    }

    @Test
    public void blurTurnedOffCachesNothing() throws Exception {
        // commit writes synchronously, so the preference is off before the launcher starts.
        Utilities.getPrefs(mContext).edit().putBoolean("pref_live_blur_wallpaper", false).commit();
        Launcher launcher = TestRows.startLauncher();
        // Gives any background caching time to run and post before checking that neither a holder
        // nor a background appeared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(WallpaperHelper.sWallpaperHolder);
        assertNull(launcher.getDragLayer().getBackground());
    }

    @Test
    public void wallpaperChangeRules() throws Exception {
        Bitmap a = ((BitmapDrawable) wallpaper(Color.BLACK, Color.WHITE)).getBitmap();
        WallpaperHolder holder = new WallpaperHolder(mContext, a, 320, 470);
        // A pixel-identical copy counts as unchanged, while a different right half counts as
        // changed.
        assertFalse(holder.isStaticWallpaperChanged(a.copy(Bitmap.Config.ARGB_8888, false)));
        assertTrue(holder.isStaticWallpaperChanged(
                ((BitmapDrawable) wallpaper(Color.BLACK, Color.GREEN)).getBitmap()));

        WallpaperHelper.sWallpaperHolder = holder;
        // A null info is treated as a static wallpaper, matching the static holder; a live info
        // against that holder is a type change.
        assertFalse(WallpaperHelper.isWallpaperTypeChanged(null));
        assertTrue(WallpaperHelper.isWallpaperTypeChanged(liveWallpaper("com.example.live")));

        WallpaperHolder live = new WallpaperHolder(a, liveWallpaper("com.example.live"));
        // Live wallpapers compare by package name.
        assertFalse(live.isLiveWallpaperChanged(liveWallpaper("com.example.live")));
        assertTrue(live.isLiveWallpaperChanged(liveWallpaper("com.example.other")));

        // Width scaled to a 1280 height while keeping the aspect ratio: 1080 × 1280 / 1920 = 720.
        assertEquals(720, Utilities.getScaleX(1080, 1920, 1280));
    }

    @Test
    public void layerDrawsAlwaysBlurWithDimAndLiveBlurOnlyBetweenPages() throws Exception {
        int grey = Color.rgb(200, 200, 200);
        ShadowWallpaperService.sDrawable = wallpaper(grey, grey);
        TestRows.shortcut("com.example.mail", -100, 2, 0, 0);
        Launcher launcher = TestRows.startLauncher();
        BlurWallpaperDrawable layer = awaitLayer(launcher, null);

        // blurred wallpaper at the always-blur alpha, dimmed by a fifth of it
        assertEquals(160, Color.red(centrePixel(layer)), 2);

        layer.switchAlwaysBlur(false);
        // With always-blur off, the layer draws nothing while the workspace rests on a page.
        assertEquals(0, Color.alpha(centrePixel(layer)));
        // Scrolling by half the workspace width puts it between pages, where the layer draws
        // opaque and undimmed at about 200.
        launcher.getWorkspace().scrollTo(launcher.getWorkspace().getWidth() / 2, 0);
        int between = centrePixel(layer);
        assertEquals(255, Color.alpha(between));
        assertEquals(200, Color.red(between), 2);

        // With a live holder the layer draws the given red drawable unblurred.
        BlurWallpaperDrawable live = new BlurWallpaperDrawable(new ColorDrawable(Color.RED),
                new WallpaperHolder(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                        liveWallpaper("com.example.live")), launcher);
        assertEquals(Color.RED, centrePixel(live));
    }
}
