/*
 * Tracks two pointers by id rather than by index, so their positions stay right when other fingers
 * come and go. The listener is asked to begin when a second finger goes down and to update on each
 * move, and the getters read the positions captured just before each call. The scale factor is
 * relative to the last accepted update, not to the gesture start. No end call is made;
 * isInProgress just turns false.
 */
package com.elmelix.photo.mirror.blend.editor.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the first two pointers of a touch and reports a two-finger gesture: it begins when the
 * second pointer goes down, updates on each move and ends when either of the two lifts.
 */
public class TransformGestureDetector {
    private final GestureListener listener;
    private final AngleVector span = new AngleVector();
    private int firstId = -1;
    private int secondId = -1;
    private boolean inProgress;
    private float x0, y0, x1, y1;
    /**
     * Span length of the gesture's start or of the last update the listener accepted.
     */
    private float referenceSpan;

    public TransformGestureDetector(GestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(0);
                secondId = -1;
                inProgress = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger is ignored while two are tracked, and a second finger with no
                // first one tracked starts nothing.
                if (firstId != -1 && secondId == -1) {
                    secondId = event.getPointerId(event.getActionIndex());
                    readPointers(event);
                    referenceSpan = spanLength();
                    // If the listener declines, moves are not passed on until one of the two
                    // fingers lifts and a new second finger comes down.
                    inProgress = listener.onGestureBegin(view, this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    readPointers(event);
                    // The reference moves on only when the listener accepts the update.
                    if (listener.onGestureUpdate(view, this))
                        referenceSpan = spanLength();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                int id = event.getPointerId(event.getActionIndex());
                // A lifted finger that is neither tracked pointer changes nothing.
                if (id == firstId || id == secondId) {
                    // The pointer left down becomes the first one, so a new second finger starts
                    // a new gesture.
                    firstId = id == firstId ? secondId : firstId;
                    secondId = -1;
                    inProgress = false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = -1;
                secondId = -1;
                inProgress = false;
                break;
        }
        // Always true, so the view keeps receiving the gesture's events.
        return true;
    }

    private void readPointers(MotionEvent event) {
        // Pointer ids stay the same while indices shift as other fingers lift, so each index is
        // looked up again on every read.
        int i0 = event.findPointerIndex(firstId);
        int i1 = event.findPointerIndex(secondId);
        x0 = event.getX(i0);
        y0 = event.getY(i0);
        x1 = event.getX(i1);
        y1 = event.getY(i1);
        span.set(x1 - x0, y1 - y0);
    }

    private float spanLength() {
        return (float) Math.hypot(span.x, span.y);
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        // The midpoint of the two tracked pointers, as of the last read.
        return (x0 + x1) / 2;
    }

    public float getFocusY() {
        return (y0 + y1) / 2;
    }

    /**
     * The vector from the first pointer to the second.
     */
    public AngleVector getCurrentSpanVector() {
        // The same object on every call, overwritten on each read; keep a copy with
        // AngleVector.set to compare across updates.
        return span;
    }

    /**
     * The current span length over the reference span length.
     */
    public float getScaleFactor() {
        // With a span of 100 at the start and 120 on a move, the factor is 1.2. Once that update
        // is accepted the reference becomes 120, so a span of 132 next gives 1.1.
        return spanLength() / referenceSpan;
    }

    /**
     * Receives the gesture. Returning false from onGestureBegin leaves the gesture unstarted, and
     * from onGestureUpdate keeps the scale reference where it was.
     */
    public abstract static class GestureListener {
        public boolean onGestureBegin(View view, TransformGestureDetector detector) {
            return true;
        }

        public boolean onGestureUpdate(View view, TransformGestureDetector detector) {
            return true;
        }
    }
}
