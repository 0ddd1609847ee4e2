/*
 * Checks TouchImageView through Robolectric in two ways. First, how one tile's image matrix copies
 * another tile's zoom and pan, with or without mirroring. Second, how pinches and drags are held
 * within a zoom range and within the picture's edges. tile lays each view out at W by H inside a
 * FrameLayout. pinch and drag feed it finger events through touch, and state reads back the scale
 * and translation that the assertions compare.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elmelix.photo.mirror.blend.editor.util.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules by which mirror tiles pan, zoom and follow each other. */
@RunWith(RobolectricTestRunner.class)
public class TouchImageViewRulesTest {
    private static final int W = 100, H = 80;

    /** Sends one touch event with a finger at each x, y pair. */
    static void touch(View view, int action, float... xy) {
        view.dispatchTouchEvent(GestureRulesTest.ev(action, xy));
    }

    /** Two fingers either side of the view's centre, spread apart from one half-span to another. */
    static void pinch(View view, float from, float to) {
        // start is the first spread, 20 pixels past from in the pinch's direction. For example,
        // pinch(view, 100, 1000) moves to 120 and then to 1000, while pinch(view, 1000, 100) moves
        // to 980 and then to 100.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, start = from + Math.signum(to - from) * 20;
        touch(view, MotionEvent.ACTION_DOWN, x - from, y);
        // Adding 1 << ACTION_POINTER_INDEX_SHIFT to the action marks pointer index 1 as the finger
        // going down. The next line lifts it the same way.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - from, y, x + from, y);
        touch(view, MotionEvent.ACTION_MOVE, x - start, y, x + start, y);
        touch(view, MotionEvent.ACTION_MOVE, x - to, y, x + to, y);
        touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - to, y, x + to, y);
        touch(view, MotionEvent.ACTION_UP, x - to, y);
    }

    /** One finger dragged by dx, dy. */
    static void drag(View view, float dx, float dy) {
        // Always starts at 50, 50, inside the 100 by 80 tile.
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy);
        touch(view, MotionEvent.ACTION_UP, 50 + dx, 50 + dy);
    }

    /** Scale, x and y translation of the matrix a view draws with. */
    static float[] state(View view) {
        float[] v = new float[9];
        ((TouchImageView) view).getImageMatrix().getValues(v);
        // Only the x scale is read; the tests treat it as the zoom.
        return new float[]{v[Matrix.MSCALE_X], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]};
    }

    private static TouchImageView tile(Bitmap bitmap) {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(bitmap);
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(view);
        // Layout without a measure pass is enough to give the view its 100 by 80 size.
        view.layout(0, 0, W, H);
        return view;
    }

    @Test
    public void flipRules() {
        Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        TouchImageView source = tile(bitmap), target = tile(bitmap);
        // The fitted scale is min(100 / 200, 80 / 160) = 0.5. Doubling the finger spread zooms in
        // beyond that, as the scale > 0.6 check confirms.
        pinch(source, 100, 200);
        drag(source, -30, -20);
        float[] s = state(source);
        float scale = s[0], tx = s[1], ty = s[2];
        // mx is the pan that sets the image's right edge as far from the view's right edge as the
        // source's left edge is from its left. With scale 1 and tx -30, mx = 100 - 200 + 30 = -70.
        float mx = W - 200 * scale - tx, my = H - 160 * scale - ty; // mirrored pans
        // A pan that equals its own mirror would let a wrong flip pass unnoticed, so both pans
        // must differ from their mirrors.
        assertTrue(scale > 0.6f && tx != mx && ty != my);
        final int[] calls = {0};
        target.setOnTouchImageViewListener(() -> calls[0]++);

        // Each call copies the source's scale. The expected states show which pans each argument
        // mirrors.
        target.syncWithImage(source, 1);
        assertState(target, scale, mx, ty);
        target.syncWithImage(source, 3);
        assertState(target, scale, tx, my);
        target.syncWithImage(source, 11);
        assertState(target, scale, mx, my);
        target.syncWithImage(source, 9);
        assertState(target, scale, tx, ty);
        target.syncWithTile(source, 5, 3, 6); // original against both flips
        assertState(target, scale, mx, my);
        target.syncWithTile(source, 13, 4, 6); // both original
        assertState(target, scale, tx, ty);
        target.setShapeImagePosition(source);
        assertState(target, scale, mx, ty);
        target.syncWithShape(source, 4, 1);
        assertState(target, scale, mx, ty);
        target.syncWithShape(source, 1, 3);
        assertState(target, scale, tx, ty);
        // None of the sync calls reaches the touch listener.
        assertEquals(0, calls[0]);
    }

    private static void assertState(View view, float scale, float tx, float ty) {
        assertArrayEquals(new float[]{scale, tx, ty}, state(view), 0.01f);
    }

    @Test
    public void touchKeepsPictureInsideAndZoomInBounds() {
        TouchImageView view = tile(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // 200 by 100 fitted into 100 by 80 gives scale 0.5, so the picture is 100 by 50, and ty =
        // (80 - 50) / 2 = 15.
        assertArrayEquals(new float[]{0.5f, 0, 15}, state(view), 0.01f); // fitted, centred
        pinch(view, 100, 1000);
        // The pinch asks for ten times the zoom but stops at 2 = 4 × 0.5.
        assertEquals(2f, state(view)[0], 0.01f); // four times the fitted size at most
        drag(view, 1000, 1000);
        // At scale 2 the picture is 400 by 200. Its left and top edges stop at the view's edges,
        // so both pans end at 0.
        assertArrayEquals(new float[]{2f, 0, 0}, state(view), 0.01f);
        assertFalse(view.canScrollHorizontally(-1)); // at its left edge: a pager may take a drag that way
        assertTrue(view.canScrollHorizontally(1));
        drag(view, -1000, -1000);
        // W - 400 = -300 and H - 200 = -120 put the picture's right and bottom edges on the view's
        // edges.
        assertArrayEquals(new float[]{2f, W - 400, H - 200}, state(view), 0.01f);
        pinch(view, 1000, 100);
        assertArrayEquals(new float[]{0.5f, 0, 15}, state(view), 0.01f); // back to the fitted size
        // At the fitted width of 100, which equals W, there is nothing to scroll either way.
        assertFalse(view.canScrollHorizontally(1));
    }
}
