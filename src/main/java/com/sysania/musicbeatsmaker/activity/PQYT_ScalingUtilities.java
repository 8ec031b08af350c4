package com.sysania.musicbeatsmaker.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class PQYT_ScalingUtilities {

    /**
     * Returns an ARGB_8888 bitmap no longer on either side than the screen's longer side, scaled
     * down keeping its aspect when it is larger.
     */
    public static Bitmap checkBitmap2(Bitmap bitmap, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max > 0 && longer > max) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * max / longer),
                    Math.max(1, bitmap.getHeight() * max / longer), true);
        }
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return bitmap;
    }

    /** The largest centred rect of the bitmap with the aspect of dstWidth x dstHeight. */
    public static Rect scaleCenterCrop(Bitmap bitmap, int dstWidth, int dstHeight) {
        int srcW = bitmap.getWidth(), srcH = bitmap.getHeight();
        if ((long) srcW * dstHeight > (long) srcH * dstWidth) {
            int w = (int) Math.round((double) srcH * dstWidth / dstHeight);
            int left = (srcW - w) / 2;
            return new Rect(left, 0, left + w, srcH);
        }
        int h = (int) Math.round((double) srcW * dstHeight / dstWidth);
        int top = (srcH - h) / 2;
        return new Rect(0, top, srcW, top + h);
    }

    /**
     * Draws the src part of the bitmap onto a new dstWidth x dstHeight bitmap, then zooms it by
     * scale and turns it by rotation degrees about the centre (1 and 0 leave it as it is).
     */
    public static Bitmap convertSameSize(Bitmap bitmap, Rect src, int dstWidth, int dstHeight, float scale, float rotation) {
        Bitmap out = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(src), new RectF(0, 0, dstWidth, dstHeight), Matrix.ScaleToFit.FILL);
        matrix.postScale(scale, scale, dstWidth / 2f, dstHeight / 2f);
        matrix.postRotate(rotation, dstWidth / 2f, dstHeight / 2f);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
