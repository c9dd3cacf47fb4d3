package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtils {

    /** CROP fills the requested size and cuts what is over; FIT keeps all of the source. */
    public enum ScalingLogic {
        CROP, FIT
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scales keeping the aspect: CROP gives exactly dstWidth x dstHeight from the centre of the
     * source, FIT gives the largest size within it that shows the whole source.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight,
            ScalingLogic logic) {
        Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
        float srcAspect = (float) src.getWidth() / src.getHeight();
        float dstAspect = (float) dstWidth / dstHeight;
        if (logic == ScalingLogic.CROP) {
            if (srcAspect > dstAspect) {
                int width = (int) (src.getHeight() * dstAspect);
                srcRect.left = (src.getWidth() - width) / 2;
                srcRect.right = srcRect.left + width;
            } else {
                int height = (int) (src.getWidth() / dstAspect);
                srcRect.top = (src.getHeight() - height) / 2;
                srcRect.bottom = srcRect.top + height;
            }
        } else if (srcAspect > dstAspect) {
            dstRect.bottom = Math.max(1, (int) (dstWidth / srcAspect));
        } else {
            dstRect.right = Math.max(1, (int) (dstHeight * srcAspect));
        }
        Bitmap scaled = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
                Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    public static Bitmap createScaledBitmapByWidth(Bitmap src, int dstWidth, ScalingLogic logic) {
        int dstHeight = Math.max(1, Utilities.getScaleX(dstWidth, src.getWidth(), src.getHeight()));
        return createScaledBitmap(src, dstWidth, dstHeight, logic);
    }

    public static Bitmap createScaledBitmapByHeight(Bitmap src, int dstHeight, ScalingLogic logic) {
        int dstWidth = Math.max(1, Utilities.getScaleX(dstHeight, src.getHeight(), src.getWidth()));
        return createScaledBitmap(src, dstWidth, dstHeight, logic);
    }

    /**
     * Blurs a copy of the bitmap: a box blur of the given radius run twice across and twice
     * down, which comes close to a gaussian.
     */
    public static Bitmap fastblur(Context context, Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pixels, h, w, radius, w, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction: len pixels a
     * line, step apart, for count lines that start lineStep apart. Edges repeat the last pixel.
     */
    private static void boxBlur(int[] in, int[] out, int len, int count, int radius, int step,
            int lineStep) {
        int div = radius * 2 + 1;
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, len) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | b / div;
                int add = in[start + clamp(i + radius + 1, len) * step];
                int sub = in[start + clamp(i - radius, len) * step];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return Math.max(0, Math.min(len - 1, i));
    }
}
