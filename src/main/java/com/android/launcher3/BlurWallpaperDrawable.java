/*
 * Draws a pre-blurred copy of a static wallpaper beneath the wrapped drawable. The blur is cropped
 * to follow the workspace's horizontal wallpaper offset and faded by page position, all-apps
 * progress or a fixed alpha. Each draw reads offset state from the Launcher reached through the
 * context and picks a source rectangle from the holder's short-and-wide, short-and-narrow or
 * default layout. That rectangle is then stretched over the whole canvas. Live and always-blur
 * modes are toggled through atomic flags, and always-blur also paints a black dim layer at a fifth
 * of its alpha.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.util.concurrent.atomic.AtomicBoolean;

public class BlurWallpaperDrawable extends DrawableWrapper {
    Bitmap blurWallpaper;
    WallpaperHolder wallpaperHolder;
    float scale;
    Context context;
    /**
     * Both modes start enabled; drawBlurWallpaper checks always-blur first, so it overrides live
     * blur.
     */
    AtomicBoolean liveBlurEnabled = new AtomicBoolean(true);
    AtomicBoolean alwaysBlurEnabled = new AtomicBoolean(true);
    int alwaysBlurAlpha = 255;
    Paint paint;
    int alwaysBlurDimAlpha = 0;

    public BlurWallpaperDrawable(Drawable wallpaper, WallpaperHolder holder, Context context) {
        super(wallpaper);
        this.wallpaperHolder = holder;
        this.context = context;
        this.blurWallpaper = holder.getBlurWallpaper();
        this.scale = holder.getScale();
        paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        // Live wallpapers get no blur layer. The blur is drawn before super.draw, so the wrapped
        // drawable paints over it.
        if (!wallpaperHolder.isLiveWallpaper()) {
            drawBlurWallpaper(canvas);
        }
        super.draw(canvas);
    }

    private void drawBlurWallpaper(Canvas canvas) {
        Launcher launcher = Launcher.getLauncher(context);
        // In multi-window mode the blur layer is skipped entirely.
        if (launcher.getDeviceProfile().isMultiWindowMode) {
            return;
        }
        // Synced before getCurrX so the crop and fade follow the current workspace scroll.
        launcher.getWorkspace().mWallpaperOffset.syncWithScroll();

        float wallpaperOffset = launcher.getWorkspace().mWallpaperOffset.getCurrX();
        float offsetStep = launcher.getWorkspace().mWallpaperOffset.getWallpaperOffsetSteps();
        // Position inside the current page step, e.g. offset 0.375 with step 0.25 gives 0.125.
        float offsetOfPage = wallpaperOffset % offsetStep;

        // Peaks halfway between pages and drops to 0 on a page boundary: with step 0.25,
        // offsetOfPage 0.125 gives 255 and offsetOfPage 0 gives 0.
        int blurAlpha = (int) ((1 - (Math.abs(offsetStep / 2f - offsetOfPage) / (offsetStep / 2f))) *
                255);

        // Always-blur uses the fixed alwaysBlurAlpha. Otherwise live blur scales blurAlpha by 2.8,
        // capped at 255 (50 becomes 140, 100 becomes 255), and with both modes off the alpha is 0.
        int alpha = alwaysBlurEnabled.get() ? getAlwaysBlurAlpha() :
                (liveBlurEnabled.get() ? (int) Math.min(2.8f * blurAlpha, 255) : 0);

        // A zero alpha falls back to all-apps progress as (1 - progress^5) * 255: progress 0.5
        // gives 247 and progress 1 gives 0.
        if (alpha == 0) {
            float progress = launcher.getAllAppsController().getProgress();
            alpha = (int) ((1.0 - Math.pow(progress, 5)) * 255);
        }

        paint.setAlpha(alpha);

        Rect srcRect;
        // Short-and-wide crop keeps the full blurred height. Its left edge moves with the scroll
        // offset across the extra width max, plus a centering offset when the original is shorter
        // than the canvas.
        if (wallpaperHolder.mShortAndWide) {
            int max = Math.max(0, wallpaperHolder.getOriginWidth() - canvas.getWidth());
            int offset = wallpaperHolder.getOriginHeight() < canvas.getHeight() ? (Utilities
                    .getScaleX(canvas.getHeight(), blurWallpaper.getHeight(), blurWallpaper
                            .getWidth()) - Math.max
                    (wallpaperHolder
                            .getOriginWidth(), canvas.getWidth())) / 2 : 0;
            int left = Utilities.getScaleX(blurWallpaper.getHeight(), canvas.getHeight(), (int)
                    (offset + max * wallpaperOffset));

            srcRect = new Rect(left, 0, Utilities.getScaleX(canvas.getWidth(), canvas.getHeight(),
                    blurWallpaper.getHeight()) + left, blurWallpaper.getHeight());
        } else if (wallpaperHolder.mShortAndNarrow) {
            int max = Math.max(0, wallpaperHolder.getOriginWidth() - canvas.getWidth());
            int offset = wallpaperHolder.getOriginHeight() < canvas.getHeight() ? (Utilities
                    .getScaleX(canvas.getHeight(), blurWallpaper.getHeight(), blurWallpaper
                            .getWidth()) -
                    Math.max(wallpaperHolder
                            .getOriginWidth(), canvas.getWidth())) / 2 : 0;
            int left = Utilities.getScaleX(blurWallpaper.getHeight(), canvas.getHeight(), (int)
                    (offset + max * wallpaperOffset));
            // Short-and-narrow additionally trims a band of height top from both the top and the
            // bottom, so the crop stays vertically centered.
            int top = Utilities
                    .getScaleX(blurWallpaper.getWidth(), canvas.getWidth(), (Utilities
                            .getScaleX(canvas.getWidth(), wallpaperHolder.getOriginWidth(),
                                    wallpaperHolder
                                            .getOriginHeight()) - canvas.getHeight()) / 2);

            srcRect = new Rect(left, top, Utilities.getScaleX(canvas.getWidth(), canvas.getHeight(),
                    blurWallpaper.getHeight()) + left, blurWallpaper.getHeight() - top);
        } else {
            // Narrower than the canvas: the full bitmap width is used with a vertically centered
            // band, and the crop ignores the scroll offset.
            if (wallpaperHolder.getOriginWidth() < canvas.getWidth()) {
                int newHeight = Utilities.getScaleX(blurWallpaper.getWidth(), canvas.getWidth(),
                        canvas.getHeight());
                int top = (int) ((blurWallpaper.getHeight() - newHeight) / 2f);
                srcRect = new Rect(0, top, blurWallpaper.getWidth(), newHeight + top);
            } else if (wallpaperHolder.getOriginHeight() < canvas.getHeight()) {
                int max = Math.max(0, wallpaperHolder.getOriginWidth() - canvas.getWidth());
                int newWidth = Utilities.getScaleX(blurWallpaper.getHeight(), canvas.getHeight(),
                        canvas.getWidth());
                int offset = (Utilities.getScaleX(canvas.getHeight(), blurWallpaper.getHeight(),
                        blurWallpaper.getWidth()) - Math.max(wallpaperHolder
                        .getOriginWidth(), canvas.getWidth())) / 2;
                int left = Utilities.getScaleX(blurWallpaper.getHeight(), canvas.getHeight(),
                        (int) (offset + max * wallpaperOffset));
                srcRect = new Rect(left, 0, newWidth + left, blurWallpaper.getHeight());
            } else {
                // At least canvas-sized both ways, worked with scale 0.25: width 1440 on a 1080
                // canvas at offset 0.5 gives left 45. Height 2400 on a 1920 canvas gives bottom
                // 240 * 0.25 = 60.
                int left = (int) ((wallpaperHolder.getOriginWidth() - canvas.getWidth()) *
                        wallpaperOffset * scale);
                int bottom =
                        (int) ((Math.max(canvas.getHeight(), wallpaperHolder.getOriginHeight()) -
                                canvas.getHeight()) / 2 * scale);
                srcRect = new Rect(left, bottom, Utilities.getScaleX(canvas.getWidth(), canvas
                        .getHeight(), blurWallpaper.getHeight() - bottom * 2)
                        + left, blurWallpaper.getHeight() - bottom);
            }
        }
        // A negative edge is moved to 0 and the opposite edge is pulled in by the same amount, so
        // the rectangle stays inside the bitmap.
        if (srcRect.left < 0) {
            srcRect.right += srcRect.left;
            srcRect.left = 0;
        }
        if (srcRect.top < 0) {
            srcRect.bottom += srcRect.top;
            srcRect.top = 0;
        }
        // The crop is stretched to fill the entire canvas, whatever its aspect.
        Rect dstRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(blurWallpaper, srcRect, dstRect, paint);

        // The dim layer is drawn after the bitmap, so it darkens the blur.
        if (alwaysBlurEnabled.get()) {
            alwaysBlurDimAlpha = getAlwaysBlurDimAlpha();
            canvas.drawColor(Color.argb(alwaysBlurDimAlpha, 0, 0, 0));
        }
    }

    public void switchLiveBlur(boolean show) {
        liveBlurEnabled.set(show);
    }

    public void switchAlwaysBlur(boolean show) {
        alwaysBlurEnabled.set(show);
    }

    public void setAlwaysBlurAlpha(int alpha) {
        this.alwaysBlurAlpha = alpha;
    }

    public int getAlwaysBlurAlpha() {
        return this.alwaysBlurAlpha;
    }

    public int getAlwaysBlurDimAlpha() {
        // A fifth of the always-blur alpha, e.g. 255 gives 51 and 100 gives 20.
        return (int) (alwaysBlurAlpha * 0.2f);
    }
}
