/*
 * Lets the user drag a view with one finger and scale and rotate it with two. onTouch feeds every
 * event to viewTransformation, which keeps a small state machine in mode. A down starts DRAG, a
 * second finger far enough away switches to ZOOM, and lifting any finger returns to NONE. Moves
 * then apply the transform for the current mode directly to the view's position, scale and
 * rotation. The fields hold the state of one gesture on one view.
 */
package com.sysania.musicbeatsmaker.bottomlayout.listener;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class OnTextViewTouchListener implements View.OnTouchListener {

    private boolean isOutSide;
    private float offsetX, offsetY;
    /**
     * Only whether this is null is checked; a non-null value, set while two fingers are down,
     * allows rotation.
     */
    private float[] lastEvent = null;
    private float startRotation = 0f;
    private float newRot = 0f;
    private float oldDist = 1f;
    /**
     * One of NONE, DRAG or ZOOM; moves act only in DRAG or ZOOM.
     */
    private byte mode = NONE;
    private static final byte NONE = 0;
    private static final byte DRAG = 1;
    private static final byte ZOOM = 2;
    private PointF start = new PointF();
    private PointF mid = new PointF();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        viewTransformation(view, event);
        // Returning true consumes the gesture, so the view keeps receiving the following move and
        // up events.
        return true;
    }

    private void viewTransformation(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // An up event falls through the next two cases, so it also sets isOutSide; moves then
            // do nothing until the next down clears it.
            case MotionEvent.ACTION_UP:
                mode = NONE;
                lastEvent = null;
            case MotionEvent.ACTION_OUTSIDE:
                isOutSide = true;
                mode = NONE;
                lastEvent = null;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_DOWN:
                // The offset between the view's position and the finger's screen position keeps
                // the grabbed point under the finger. With the view at x 100 and the finger at raw
                // x 150, the offset is -50, so a move to raw x 200 places the view at 150. Raw
                // coordinates are used because event coordinates are relative to the moving view.
                offsetX = view.getX() - event.getRawX();
                offsetY = view.getY() - event.getRawY();
                start.set(event.getX(), event.getY());
                isOutSide = false;
                mode = DRAG;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Fingers closer than 10 px are not treated as a pinch; the mode then stays as it
                // was and no scaling or rotation happens.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                // The angle at the moment the second finger lands is the reference for later
                // rotation.
                startRotation = rotation(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isOutSide) {
                    if (mode == DRAG) {
                        // A duration of 0 moves the view at once, with no visible animation.
                        view.animate().x(event.getRawX() + offsetX).y(event.getRawY() + offsetY).setDuration(0).start();
                    }
                    if (mode == ZOOM && event.getPointerCount() == 2) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            // The ratio is measured against the distance at pointer-down and
                            // applied to the current scale: 100 px then, 150 px now and scale 1.0
                            // give 1.5. Both axes share the value, so the aspect ratio is kept.
                            float scale = (newDist / oldDist) * view.getScaleX();
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                        }
                        if (lastEvent != null) {
                            newRot = rotation(event);
                            // Adds the angle change since the second finger went down to the
                            // view's current rotation.
                            view.setRotation(view.getRotation() + (newRot - startRotation));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1; offsets of 3 and 4 give 5. The event
        // must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Calculate the degree to be rotated by.
     */
    private float rotation(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        // atan2 gives the angle of the line between the two fingers, from -π to π radians, so the
        // result lies between -180 and 180 degrees; offsets of 10 and 10 give 45.
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }
}
