/*
 * Keeps one transform that drawing, dragging, pinching and cropping all share: a zoom scale and
 * the view position of the bitmap's top-left corner. resetImage recomputes the frame and the
 * cover-fit minimum scale whenever the size, aspect or image changes, then recentres the image at
 * that scale and drops any zoom. Each gesture edits the transform, and keepFrameCovered then pulls
 * it back so no frame edge shows past the image. getCroppedImage inverts the same transform to
 * turn the frame's edges into bitmap pixels.
 */
package com.sysania.musicbeatsmaker.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image under a fixed, centred crop frame of a set aspect (1:1 until set). Pinch zooms
 * and dragging moves the image; it always covers the frame. getCroppedImage gives the image
 * pixels under the frame.
 */
public class ImageCropView extends View {
    /**
     * Upper zoom bound relative to minScale: at most five times the cover-fit scale.
     */
    private static final float MAX_ZOOM = 5f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private int aspectX = 1, aspectY = 1;
    /**
     * scale is view pixels per bitmap pixel; transX and transY are where the bitmap's top-left
     * corner lands in the view. minScale is the smallest scale at which the image still covers the
     * frame.
     */
    private float scale = 1, minScale = 1, transX, transY;
    /**
     * Pointer centroid at the previous touch event, which is the origin for the next drag step.
     */
    private float lastX, lastY;

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to [minScale, 5 * minScale]. For example, minScale 0.5, scale 2.4 and
                // factor 1.1 give 2.64, which is capped at 2.5.
                float newScale = Math.max(minScale, Math.min(scale * detector.getScaleFactor(), minScale * MAX_ZOOM));
                float fx = detector.getFocusX(), fy = detector.getFocusY();
                // Keeps the bitmap point under the focus fixed. With focus 100, transX 0 and scale
                // going from 1 to 2, transX becomes -100, so bitmap x 50 still maps to view x 100.
                transX = fx - (fx - transX) * newScale / scale;
                transY = fy - (fy - transY) * newScale / scale;
                scale = newScale;
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    /** Decodes the file, sampled down to about the view's size (the screen's before layout). */
    public void setImageFilePath(Activity activity, String path) {
        // Before layout the view's size is 0, so the screen size stands in as the target.
        int reqW = getWidth() > 0 ? getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int reqH = getHeight() > 0 ? getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sample = 1;
        // Doubles the sample while both halved sides still reach the target. For a 4000x3000 file
        // and a 1000x700 target, the sample goes to 2, then to 4 (1000x750); 8 would give 500
        // wide, so it stops at 4.
        while (options.outWidth / (sample * 2) >= reqW && options.outHeight / (sample * 2) >= reqH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // decode returns null when the file cannot be read or decoded. The bitmap then stays null,
        // so touches are ignored and getCroppedImage returns null.
        bitmap = decode(path, options);
        resetImage();
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setAspectRatio(int x, int y) {
        // A non-positive side keeps the old aspect, but the image is still recentred and its zoom
        // is dropped.
        if (x > 0 && y > 0) {
            aspectX = x;
            aspectY = y;
        }
        resetImage();
    }

    public boolean isChangingScale() {
        return scaleDetector.isInProgress();
    }

    /** The image pixels under the frame, or null when there is no image or frame yet. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || frame.isEmpty()) {
            return null;
        }
        // Maps view coordinates back to bitmap pixels with (v - trans) / scale. For example,
        // frame.left 100, transX -200 and scale 2 give 150. The results are clamped to the bitmap
        // so rounding cannot step outside it.
        int left = Math.max(0, Math.round((frame.left - transX) / scale));
        int top = Math.max(0, Math.round((frame.top - transY) / scale));
        int right = Math.min(bitmap.getWidth(), Math.round((frame.right - transX) / scale));
        int bottom = Math.min(bitmap.getHeight(), Math.round((frame.bottom - transY) / scale));
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /** The decoded image shown in the view. */
    public Bitmap getViewBitmap() {
        return bitmap;
    }

    /** Zoom and position: {scale, x, y} of the image's top left corner. */
    public float[] getPositionInfo() {
        // A new array on each call, so a saved copy is unaffected by later gestures.
        return new float[]{scale, transX, transY};
    }

    public void applyPositionInfo(float[] info) {
        if (info == null || info.length < 3 || bitmap == null) {
            return;
        }
        // Re-clamped because minScale may have changed since the info was saved. bitmap must be
        // non-null because keepFrameCovered reads its size.
        scale = Math.max(minScale, Math.min(info[0], minScale * MAX_ZOOM));
        transX = info[1];
        transY = info[2];
        keepFrameCovered();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change recentres the image and loses the user's zoom and position.
        resetImage();
    }

    /** Places the frame in the middle of the view and fits the image to cover it, centred. */
    private void resetImage() {
        float margin = 16 * getResources().getDisplayMetrics().density;
        float availW = getWidth() - 2 * margin, availH = getHeight() - 2 * margin;
        if (availW <= 0 || availH <= 0) {
            frame.setEmpty();
        } else {
            // Fits the aspect into the space inside the margins. A 1080x1920 view at density 3
            // leaves 984x1824; 1:1 then gives a 984x984 frame, and 16:9 gives 984x553.5.
            float fw = availW, fh = availW * aspectY / aspectX;
            if (fh > availH) {
                fh = availH;
                fw = availH * aspectX / aspectY;
            }
            frame.set((getWidth() - fw) / 2, (getHeight() - fh) / 2, (getWidth() + fw) / 2, (getHeight() + fh) / 2);
        }
        if (bitmap != null && !frame.isEmpty()) {
            // Takes the larger ratio so both sides cover the frame. For a 984x984 frame and a
            // 1000x750 bitmap, the ratios are 0.984 and 1.312, so the image is 1312x984 and its
            // width overflows the frame.
            minScale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
            scale = minScale;
            transX = frame.centerX() - bitmap.getWidth() * scale / 2;
            transY = frame.centerY() - bitmap.getHeight() * scale / 2;
        }
        invalidate();
    }

    private void keepFrameCovered() {
        // Holds transX between frame.right minus the scaled width and frame.left, so neither image
        // edge moves inside the frame. This range is non-empty only because scale is never below
        // minScale.
        transX = Math.min(frame.left, Math.max(transX, frame.right - bitmap.getWidth() * scale));
        transY = Math.min(frame.top, Math.max(transY, frame.bottom - bitmap.getHeight() * scale));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || frame.isEmpty()) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting pointer is still in the event. Leaving it out makes
        // lastX the centroid of the remaining fingers, so the next move does not jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float fx = 0, fy = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                fx += event.getX(i);
                fy += event.getY(i);
                n++;
            }
        }
        // Guards the division below.
        if (n == 0) {
            return true;
        }
        fx /= n;
        fy /= n;
        // Only moves shift the image. Down and pointer changes just re-base lastX and lastY, so
        // adding or lifting a finger does not move it.
        if (action == MotionEvent.ACTION_MOVE) {
            transX += fx - lastX;
            transY += fy - lastY;
            keepFrameCovered();
            invalidate();
        }
        lastX = fx;
        lastY = fy;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.save();
            // Translating before scaling draws bitmap pixel x at transX + x * scale, the same
            // mapping getCroppedImage inverts.
            canvas.translate(transX, transY);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            canvas.restore();
        }
        if (!frame.isEmpty()) {
            // Four non-overlapping bands shade everything outside the frame: full-width strips
            // above and below it, and side pieces only as tall as the frame.
            canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
            canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
            canvas.drawRect(frame, framePaint);
        }
    }
}
