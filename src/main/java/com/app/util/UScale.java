package com.app.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Decodes and scales bitmaps to a wanted size. FIT keeps the whole picture inside the wanted size,
 * keeping its aspect ratio.
 */
public class UScale {

    public enum ScalingLogic {
        FIT
    }

    /**
     * Decodes a resource sampled down by a power-of-two-ish factor so that it is not much larger
     * than needed; the result still needs createScaledBitmap for the exact size.
     */
    public static Bitmap decodeResource(Resources res, int resId, int dstWidth, int dstHeight,
                                        ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        float srcAspect = (float) options.outWidth / (float) options.outHeight;
        // Sampled by the side that limits the fit.
        int sample = srcAspect > (float) dstWidth / (float) dstHeight
                ? options.outWidth / dstWidth : options.outHeight / dstHeight;
        // A source smaller than the target gives 0, which becomes 1 (no sampling).
        options.inSampleSize = Math.max(sample, 1);
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
                                            ScalingLogic scalingLogic) {
        Rect srcRect = new Rect(0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight());
        float srcAspect = (float) unscaledBitmap.getWidth() / (float) unscaledBitmap.getHeight();
        // Example: 1000x750 into 800x800 is wider than the target, so the result is 800x600; the
        // int cast truncates the short side.
        Rect dstRect = srcAspect > (float) dstWidth / (float) dstHeight
                ? new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect))
                : new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
        // The bitmap has the size of dstRect, not dstWidth x dstHeight, so one side can be shorter
        // than asked.
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        // FILTER_BITMAP_FLAG smooths the picture while it is scaled.
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }
}
