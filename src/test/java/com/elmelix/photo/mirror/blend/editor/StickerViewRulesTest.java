/*
 * Checks through Robolectric how StickerView answers touches: a tap reports the topmost sticker
 * under the finger, constrained mode keeps a dragged sticker's centre inside the view, and a
 * locked view refuses touches. setUp sizes the view, records every sticker the listener reports
 * clicked and adds two stickers, so second, added last, is the one on top. Each test moves
 * stickers with drag and then reads back which sticker tap reports.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.elmelix.photo.mirror.blend.editor.stickerview.DrawableSticker;
import com.elmelix.photo.mirror.blend.editor.stickerview.Sticker;
import com.elmelix.photo.mirror.blend.editor.stickerview.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** StickerView's touch rules on a 200 x 200 view with 100 x 100 stickers placed in its middle. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewRulesTest {
    private final StickerView view = new StickerView(RuntimeEnvironment.getApplication());
    private final List<Sticker> clicked = new ArrayList<>();
    private Sticker first, second;

    @Before
    public void setUp() {
        // 200 | 0x40000000 is a MeasureSpec for exactly 200 pixels (mode EXACTLY). Measuring and
        // laying out give the view the size that the coordinates below assume.
        view.measure(200 | 0x40000000, 200 | 0x40000000);
        view.layout(0, 0, 200, 200);
        // A dynamic proxy answers every method of the listener interface, so the test need not
        // implement each one; only onStickerClicked records its sticker.
        view.setOnStickerOperationListener((StickerView.StickerOperationListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{StickerView.StickerOperationListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onStickerClicked")) clicked.add((Sticker) a[0]);
                    return null;
                }));
        first = sticker();
        second = sticker();
    }

    /**
     * The tests take each new sticker to span 50..150 on both axes.
     */
    private Sticker sticker() {
        Sticker s = new DrawableSticker(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        view.addSticker(s);
        return s;
    }

    private boolean touch(int action, float x, float y) {
        // Down time, event time and meta state are all zero; the view's dispatch result is passed
        // back.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Moves in two steps, half of dx, dy and then all of it, before lifting. Only whether the view
     * took the down event is returned, which is how a locked view shows it refused the touch.
     */
    private boolean drag(float x, float y, float dx, float dy) {
        boolean taken = touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        return taken;
    }

    /**
     * Clears the record first, so a tap that hits nothing gives null rather than an earlier
     * sticker.
     */
    private Sticker tap(float x, float y) {
        clicked.clear();
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        return clicked.isEmpty() ? null : clicked.get(0);
    }

    @Test
    public void tapPicksTopStickerUnderFinger() {
        // The drag starts at 100, 100, where second lies on top, so second is the sticker that
        // moves.
        drag(100, 100, 40, 0); // second now spans x 90..190, over first's 50..150
        assertSame(second, tap(120, 100));
        assertSame(first, tap(70, 100));
        // 20, 20 lies outside both first's 50..150 and second's 90..190.
        assertNull(tap(20, 20));
    }

    @Test
    public void constrainedCentreStaysInside() {
        view.setConstrained(true);
        drag(100, 100, 300, 0); // the centre would be at 400: kept at 200, box 150..250
        assertSame(second, tap(160, 100));
        view.setConstrained(false);
        drag(100, 100, 300, 0); // first goes out: centre at 400
        // First now spans 350..450 and second 150..250, so 70 lies in neither.
        assertNull(tap(70, 100));
    }

    @Test
    public void lockedViewIgnoresTouch() {
        view.setLocked(true);
        // The view must refuse the down event itself, so dispatch returns false.
        assertFalse(drag(100, 100, 80, 80));
        assertNull(tap(100, 100));
        view.setLocked(false);
        assertSame(second, tap(100, 100)); // unmoved: moved by 80 it would leave first there
    }
}
