// A stand-in for CrystalRangeSeekbar: a bar with two thumbs selecting a range of min..max at least gap wide.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private long min = 0, max = 100, gap = 0, left = 0, right = 100;
    private boolean draggingLeft;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalListener;

    /**
     * Only View reads these attributes, so the library's own XML attributes, such as its values
     * and colours, have no effect here; set the range in code.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * context.getResources().getDisplayMetrics().density;
    }

    /** Sets the lowest value and selects the whole range; the listener gets the new range, as on first display. */
    public void setMinValue(long value) {
        min = value;
        reset();
    }

    /** Sets the highest value and selects the whole range; the listener gets the new range. */
    public void setMaxValue(long value) {
        max = value;
        reset();
    }

    /** The smallest distance between the two thumbs, in values. */
    public void setGap(long value) {
        gap = value;
        right = Math.min(max, Math.max(right, left + gap));
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalListener = listener;
    }

    private void reset() {
        left = min;
        right = Math.max(min, max);
        invalidate();
        if (changeListener != null) changeListener.valueChanged(left, right);
    }

    private float xOf(long value) {
        float w = getWidth() - 2 * radius;
        return radius + (max == min ? 0 : w * (value - min) / (float) (max - min));
    }

    private long valueAt(float x) {
        float w = Math.max(1, getWidth() - 2 * radius);
        float f = Math.max(0, Math.min(1, (x - radius) / w));
        return min + Math.round(f * (max - min));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(xOf(left), y, xOf(right), y, paint);
        canvas.drawCircle(xOf(left), y, radius, paint);
        canvas.drawCircle(xOf(right), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        long value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(event.getX() - xOf(left)) <= Math.abs(event.getX() - xOf(right));
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
            default:
                return super.onTouchEvent(event);
        }
        if (draggingLeft) {
            left = Math.max(min, Math.min(value, right - gap));
        } else {
            right = Math.min(max, Math.max(value, left + gap));
        }
        invalidate();
        if (changeListener != null) changeListener.valueChanged(left, right);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && finalListener != null) {
            finalListener.finalValue(left, right);
        }
        return true;
    }
}
