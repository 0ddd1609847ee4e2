/*
 * Touch listener that drags, pinch-scales and rotates the view it is attached to, and on every
 * event writes that view's overlay, source bitmap and slider values into BlendActivity's static
 * fields. Each event goes first to TransformGestureDetector, whose callbacks in
 * TransformGestureListener build a TransformInfo and apply it through transformView.
 * Single-pointer moves are handled in onTouch and translate the view only while no gesture is in
 * progress. The rotate, scale and translate flags and the scale bounds are read on each update, so
 * they can be changed while the listener is attached.
 */
package com.elmelix.photo.mirror.blend.editor.util;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elmelix.photo.mirror.blend.editor.ui.BlendActivity;

public class MultiTouchListener implements View.OnTouchListener {
    public boolean rotateEnabled = true;
    public boolean scaleEnabled = true;
    public boolean translateEnabled = true;
    public float maxScale = 10.0f;
    public float minScale = 0.1f;
    /**
     * Id of the pointer driving a drag, or -1 when none is down.
     */
    private int activePointer = -1;
    private TransformGestureDetector gestureDetector;
    private float lastX;
    private float lastY;

    public MultiTouchListener() {
        this.gestureDetector = new TransformGestureDetector(
                new TransformGestureListener());
    }

    /**
     * Shifts by one turn to stay within -180..180: 190 becomes -170 and -200 becomes 160. Only one
     * shift is made, so 600 comes out as 240.
     */
    private static float normalizeAngle(float angle) {
        if (angle > 180)
            return angle - 360;

        if (angle < -180)
            return angle + 360;

        return angle;
    }

    /**
     * The delta is in the view's own coordinates. mapVectors applies the view's scale and
     * rotation, but not its translation, to give the move in parent space: at scale 2, a 10 px
     * local move becomes 20 px.
     */
    private static void translateView(View view, float dx, float dy) {
        float[] mapPoints = new float[]{dx, dy};
        view.getMatrix().mapVectors(mapPoints);

        view.setTranslationX(view.getTranslationX() + mapPoints[0]);
        view.setTranslationY(view.getTranslationY() + mapPoints[1]);
    }

    /**
     * Changing the pivot alone would shift a scaled or rotated view on screen. Mapping the local
     * origin before and after the change gives that shift, which is then taken back out of the
     * translation. Example: at scale 2, moving the pivot from 0 to 50 moves the origin 50 px left,
     * so 50 is added to the translation.
     */
    private static void setPivot(View view, float pivotX, float pivotY) {
        final float[] mapPoint;
        if ((view.getPivotX() == pivotX) && (view.getPivotY() == pivotY)) {
            // no need to change anything
            return;
        }

        mapPoint = new float[]{0, 0};
        view.getMatrix().mapPoints(mapPoint);
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);

        float[] mappedPoints = new float[]{0, 0};
        view.getMatrix().mapPoints(mappedPoints);

        float dy = mappedPoints[1] - mapPoint[1];
        float dx = mappedPoints[0] - mapPoint[0];

        view.setTranslationX(view.getTranslationX() - dx);
        view.setTranslationY(view.getTranslationY() - dy);
    }

    /**
     * The pivot is set first so that scale and rotation turn around the gesture's starting focus.
     * Scale is computed from the X scale and set on both axes, clamped to the bounds: at 9 with a
     * factor of 1.5 it stops at maxScale 10.
     */
    private static void transformView(View view, TransformInfo info) {
        setPivot(view, info.pivotX, info.pivotY);
        translateView(view, info.deltaX, info.deltaY);

        final float scale = Math.max(info.minScale,
                Math.min(info.maxScale, view.getScaleX() * info.deltaScale));
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setRotation(normalizeAngle(view.getRotation() + info.deltaRotation));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Fed first so that isInProgress below already reflects this event.
        this.gestureDetector.onTouchEvent(view, event);
        if (this.translateEnabled) {
            view.bringToFront();
            int pointerIndex;

            // The view must be a RelativeLayout with the source ImageView at child 0 and the
            // overlay ImageView at child 1. The source must show a BitmapDrawable and the
            // overlay's content description must hold an integer string; otherwise a cast or parse
            // exception is thrown.
            RelativeLayout layoutView = (RelativeLayout) view;
            BlendActivity.overlayImage = (ImageView) layoutView.getChildAt(1);
            ImageView sourceView = (ImageView) layoutView.getChildAt(0);

            // The border bar shows the inverse of the overlay's image alpha: max minus alpha.
            // getImageAlpha exists from API 16, the app's minimum; older builds read the view alpha.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                BlendActivity.borderSeekBar.setProgress(BlendActivity.borderSeekBar.getMax() - (int) BlendActivity.overlayImage.getAlpha());
            } else {
                BlendActivity.borderSeekBar.setProgress(BlendActivity.borderSeekBar.getMax() - BlendActivity.overlayImage.getImageAlpha());
            }

            BlendActivity.sourceBitmap = ((BitmapDrawable) sourceView.getDrawable()).getBitmap();
            BlendActivity.opacitySeekBar.setProgress(Integer.parseInt((String) BlendActivity.overlayImage.getContentDescription()));

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // lastX and lastY aren't updated on moves. getX is relative to the view, which
                    // moves with the finger, so after each translate the touch point comes back
                    // near the down position and the next delta covers only the new motion.
                    // Example: down at local x 50, a move to 60 shifts the view, and the next
                    // event reads about 50 again.
                    this.lastX = event.getX();
                    this.lastY = event.getY();
                    this.activePointer = event.getPointerId(0);
                    break;

                case MotionEvent.ACTION_MOVE:
                    pointerIndex = event.findPointerIndex(this.activePointer);
                    if (pointerIndex != -1) {
                        float currX = event.getX(pointerIndex);
                        float currY = event.getY(pointerIndex);
                        if (!this.gestureDetector.isInProgress()) {
                            translateView(view, currX - this.lastX, currY - this.lastY);
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    this.activePointer = -1;
                    break;

                case MotionEvent.ACTION_UP:
                    this.activePointer = -1;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Index of the pointer leaving. If it was the active one, the other of the
                    // first two pointers takes over, and its position becomes the new origin so
                    // the view doesn't jump.
                    pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == this.activePointer) {
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        this.lastX = event.getX(newPointerIndex);
                        this.lastY = event.getY(newPointerIndex);
                        this.activePointer = event.getPointerId(newPointerIndex);
                    }
                    break;
            }
        }
        // Always consumes the event, so the view keeps receiving the gesture even when translation
        // is off.
        return true;
    }

    /**
     * Captures the focus and span vector once, at gesture begin. Every update measures translation
     * and rotation from those values and pivots on that first focus.
     */
    private class TransformGestureListener extends TransformGestureDetector.GestureListener {
        private float focusX;
        private float focusY;
        private AngleVector lastVector = new AngleVector();

        @Override
        public boolean onGestureBegin(View view, TransformGestureDetector detector) {
            this.focusX = detector.getFocusX();
            this.focusY = detector.getFocusY();
            lastVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onGestureUpdate(View view, TransformGestureDetector detector) {
            TransformInfo info = new TransformInfo();
            // A disabled transform gets its neutral value: factor 1, angle 0, offset 0.
            info.deltaScale = MultiTouchListener.this.scaleEnabled ? detector.getScaleFactor() : 1.0f;
            info.deltaRotation = MultiTouchListener.this.rotateEnabled ? AngleVector.getAngle(this.lastVector, detector.getCurrentSpanVector()) : 0;
            info.deltaX = MultiTouchListener.this.translateEnabled ? detector.getFocusX() - this.focusX : 0;
            info.deltaY = MultiTouchListener.this.translateEnabled ? detector.getFocusY() - this.focusY : 0;
            info.pivotX = this.focusX;
            info.pivotY = this.focusY;
            info.minScale = MultiTouchListener.this.minScale;
            info.maxScale = MultiTouchListener.this.maxScale;

            transformView(view, info);
            return false;
        }
    }

    private class TransformInfo {
        public float deltaRotation;
        public float deltaScale;
        public float deltaX;
        public float deltaY;
        public float maxScale;
        public float minScale;
        public float pivotX;
        public float pivotY;
    }
}
