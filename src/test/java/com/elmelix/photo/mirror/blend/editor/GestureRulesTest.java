/*
 * Checks the touch rules behind moving blend layers: a real layer on the Blend screen is driven
 * with synthetic MotionEvents, then TransformGestureDetector and MultiTouchListener are exercised
 * on their own. ev builds each event and gives pointer i the id i. pinch holds the first finger
 * still and moves only the second, so every expected scale and angle follows from one span vector
 * before and one after.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elmelix.photo.mirror.blend.editor.util.AngleVector;
import com.elmelix.photo.mirror.blend.editor.util.MultiTouchListener;
import com.elmelix.photo.mirror.blend.editor.util.TransformGestureDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Dragging, pinching and turning the blend layers; the gesture detector's and listener's rules. */
@RunWith(RobolectricTestRunner.class)
public class GestureRulesTest {
    /**
     * DOWN2 and UP2 carry pointer index 1 in the action's index bits, so the second finger goes
     * down or up while the first stays pressed.
     */
    static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP,
            DOWN2 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
            UP2 = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /** An event of one pointer per x, y pair, pointer ids 0, 1. */
    static MotionEvent ev(int action, float... xy) {
        // Coordinates come in x, y pairs, so ev(MOVE, 0, 0, 100, 0) gives two pointers, and an odd
        // last value is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Two fingers down at a0 and b0, one move to a1 and b1, both up. */
    static void pinch(Consumer<MotionEvent> to, float ax, float ay, float bx, float by, float bx1, float by1) {
        to.accept(ev(DOWN, ax, ay));
        to.accept(ev(DOWN2, ax, ay, bx, by));
        // Only the second pointer moves, so the gesture gets exactly one update, from the start
        // span to the end span.
        to.accept(ev(MOVE, ax, ay, bx1, by1));
        to.accept(ev(UP2, ax, ay, bx1, by1));
        to.accept(ev(UP, ax, ay));
    }

    @Test
    public void blendLayerDragsPinchesAndTurns() throws Exception {
        AppFlow.photo("Camera", "a.jpg", 200, 160);
        Activity blend = AppFlow.blend();
        View layer = ((RelativeLayout) blend.findViewById(R.id.relSave)).getChildAt(0);

        layer.dispatchTouchEvent(ev(DOWN, 10, 10));
        layer.dispatchTouchEvent(ev(MOVE, 40, 30));
        layer.dispatchTouchEvent(ev(UP, 40, 30));
        assertEquals(30, layer.getTranslationX(), 0.01);
        assertEquals(20, layer.getTranslationY(), 0.01);

        // span (100, 0) becomes (173.2, 100): twice as long, turned 30 degrees clockwise
        pinch(layer::dispatchTouchEvent, 100, 100, 200, 100, 273.2f, 200);
        // Span (100, 0) becomes (173.2, 100): its length is sqrt(30000 + 10000) = 200, so the
        // scale is 2, and atan2(100, 173.2) = 30 degrees, positive because screen y points down.
        assertEquals(2, layer.getScaleX(), 0.01);
        assertEquals(2, layer.getScaleY(), 0.01);
        assertEquals(30, layer.getRotation(), 0.1);
    }

    @Test
    public void detectorFollowsSecondPointerAndKeepsReferenceUnlessAccepted() {
        List<Float> factors = new ArrayList<>();
        boolean[] accept = {false};
        int[] begun = {0};
        TransformGestureDetector d = new TransformGestureDetector(new TransformGestureDetector.GestureListener() {
            @Override
            public boolean onGestureBegin(View view, TransformGestureDetector detector) {
                begun[0]++;
                return true;
            }

            @Override
            public boolean onGestureUpdate(View view, TransformGestureDetector detector) {
                factors.add(detector.getScaleFactor());
                return accept[0];
            }
        });
        d.onTouchEvent(null, ev(DOWN, 0, 0));
        d.onTouchEvent(null, ev(MOVE, 10, 0));
        assertEquals(0, begun[0]);
        assertFalse(d.isInProgress());
        d.onTouchEvent(null, ev(DOWN2, 0, 0, 100, 0));
        assertEquals(1, begun[0]);
        assertTrue(d.isInProgress());
        // Focus is the pointers' midpoint, (0 + 100) / 2 = 50, and the span vector runs from the
        // first pointer to the second.
        assertEquals(50, d.getFocusX(), 0);
        assertEquals(100, d.getCurrentSpanVector().x, 0);
        // Each factor is the current span over the reference span, and an update that returns true
        // makes the current span the new reference.
        for (float x : new float[]{200, 300, 600, 300}) {
            accept[0] = x == 600;
            d.onTouchEvent(null, ev(MOVE, 0, 0, x, 0));
        }
        // rejected updates keep the start span 100; the accepted one at 600 becomes the reference
        assertEquals(Arrays.asList(2f, 3f, 6f, 0.5f), factors);
        d.onTouchEvent(null, ev(UP2, 0, 0, 300, 0));
        assertFalse(d.isInProgress());
        d.onTouchEvent(null, ev(MOVE, 0, 0));
        // After UP2 only one pointer is left, so the move reports no update and four factors
        // remain.
        assertEquals(4, factors.size());

        AngleVector right = new AngleVector(), down = new AngleVector(), up = new AngleVector();
        right.set(1, 0);
        down.set(0, 1);
        up.set(0, -1);
        // Angles are signed with y pointing down: right to down is +90 and right to up is -90.
        assertEquals(90, AngleVector.getAngle(right, down), 0.001);
        assertEquals(-90, AngleVector.getAngle(right, up), 0.001);
    }

    @Test
    public void listenerClampsScaleAndWrapsAngle() {
        MultiTouchListener listener = new MultiTouchListener();
        // With translation off, a pinch changes only scale and rotation.
        listener.translateEnabled = false;
        View view = new View(RuntimeEnvironment.getApplication());
        Consumer<MotionEvent> to = e -> listener.onTouch(view, e);
        // A span stretched from 1 to 1000 asks for a thousandfold scale and stops exactly at
        // maxScale.
        pinch(to, 0, 0, 1, 0, 1000, 0);
        assertEquals(listener.maxScale, view.getScaleX(), 0);
        // Shrinking the span from 1000 to 1 asks for a thousandth of that scale and stops at
        // minScale.
        pinch(to, 0, 0, 1000, 0, 1, 0);
        assertEquals(listener.minScale, view.getScaleX(), 0);
        view.setRotation(170);
        // Span (100, 0) to (86.6, 50) keeps length 100 and turns 30 degrees, so 170 + 30 = 200,
        // which wraps to 200 - 360 = -160.
        pinch(to, 0, 0, 100, 0, 86.6f, 50);
        assertEquals(-160, view.getRotation(), 0.1);
    }
}
