/*
 * Shows a picture through one matrix that only this class writes. fitImage resets it to the fitted
 * scale whenever the picture or the size changes. Touches pan it by the fingers' mean and pinch it
 * through a ScaleGestureDetector, and applyMatrix clamps the result before showing it. The sync
 * methods overwrite this tile's matrix from another tile's, mirroring the pan on each axis where
 * the two tiles' flips differ; the listener hears only of this view's own moves.
 */
package com.elmelix.photo.mirror.blend.editor.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its picture through a matrix: fitted to the view when set, panned with the
 * fingers and pinch-zoomed between the fitted size and MAX_ZOOM times it, never leaving the view.
 * The sync methods copy another tile's zoom and pan, mirrored where the two tiles' pictures are
 * flipped against each other, so neighbouring mirror tiles stay in step.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4.0f;
    private static final int FLIP_H = 1;
    private static final int FLIP_V = 2;

    /**
     * The flips each four-tile effect puts in tiles 3..6 (imageView3..6) in applyMirrorEffect:
     * bit 1 horizontal, bit 2 vertical.
     */
    private static int[] tileFlips(int effect) {
        switch (effect) {
            case 5: return new int[]{0, 1, 2, 3};
            case 6: return new int[]{1, 0, 3, 2};
            case 7: return new int[]{2, 3, 0, 1};
            case 8: return new int[]{3, 2, 1, 0};
            case 13: return new int[]{1, 0, 1, 0};
            case 14: return new int[]{0, 1, 1, 0};
            case 15: return new int[]{1, 0, 0, 1};
            case 16: return new int[]{0, 1, 0, 1};
            default: return new int[4];
        }
    }

    /**
     * The flips between imageView1 and imageView2 for a two-tile effect.
     */
    private static int imageFlips(int effect) {
        // An unknown effect gives 0, and the second image copies the first's pan unchanged.
        switch (effect) {
            case 1: case 2: return FLIP_H;
            case 3: case 4: return FLIP_V;
            case 11: case 12: return FLIP_H | FLIP_V;
            default: return 0;
        }
    }

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    /**
     * The scale that fits the whole picture in the view; zoom stays between it and MAX_ZOOM times
     * it.
     */
    private float fitScale = 1.0f;
    /**
     * The mean finger position at the previous event, the base of the next pan step.
     */
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    private OnTouchImageViewListener listener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the wanted scale. With fitScale 0.5 the range is 0.5..2.0, so a scale of
                // 1.8 times a factor of 1.25 is held at 2.0, and the matrix grows by 2.0 / 1.8
                // about the fingers' focus. Only the matrix changes here; the move branch of the
                // same event clamps it and shows it.
                float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // A double tap and drag would zoom instead of pan.
        scaleDetector.setQuickScaleEnabled(false);
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the picture to fit the view and centres it. Waits for a size and a picture; the
     * constructor's own setImageDrawable call lands here before the view has a size.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0)
            return;
        // A 2000x1000 picture in a 1000x800 view gives min(0.5, 0.8) = 0.5, so it shows at
        // 1000x500. applyMatrix then puts it 150px down, centred.
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        // setScale drops any earlier zoom and pan.
        matrix.setScale(fitScale, fitScale);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty tile lets the touch through to the views below it.
        if (getDrawable() == null)
            return false;
        // The detector sees every event first, so on a pinch move the scale lands before the pan
        // below.
        scaleDetector.onTouchEvent(event);
        // A pinch is this view's own, even inside a pager.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
            getParent().requestDisallowInterceptTouchEvent(true);

        // The pan follows the mean of the fingers still down, so adding or lifting one moves
        // nothing; with two fingers the zoom above turns around that point.
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifted finger is still in the event, so it is left out of the
        // mean by its index. With fingers at x 100 and 300 the mean is 200; lifting the second
        // makes it 100, and lastX takes that value before the next move, so the picture does not
        // jump.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        // Only moves pan; down and up events just reset lastX and lastY below.
        if (action == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(x - lastX, y - lastY);
            applyMatrix();
            // The listener is told after the clamp, so the matrix is the one now on screen.
            if (listener != null)
                listener.onTouchChanged();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Whether the zoomed picture can still move that way, so a pager holding this view leaves
     * the drag to it.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (getDrawable() == null)
            return false;
        matrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        // A negative direction asks whether part of the picture is hidden past the left edge, a
        // positive one whether its right edge lies past the view's right edge. The half pixel
        // absorbs float rounding left after clamping.
        return direction < 0 ? x < -0.5f
                : x + getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X] > getWidth() + 0.5f;
    }

    private float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the picture inside the view, then shows it through the matrix.
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // Both axes use MSCALE_X, since this class only ever scales the matrix evenly.
        values[Matrix.MTRANS_X] = clamp(values[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * scale);
        values[Matrix.MTRANS_Y] = clamp(values[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * scale);
        matrix.setValues(values);
        setImageMatrix(matrix);
    }

    /**
     * A picture smaller than the view on an axis is centred; a larger one keeps its edges at or
     * beyond the view's edges.
     */
    private static float clamp(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize)
            return (viewSize - contentSize) / 2;
        // For a 1000-wide view and a 1500-wide picture, trans is kept in -500..0, so 100 becomes 0
        // and -700 becomes -500.
        return Math.max(viewSize - contentSize, Math.min(0, trans));
    }

    /**
     * Takes source's zoom and pan. On each flipped axis the pan is mirrored, so the two pictures
     * meet at the tiles' shared edge. Does not call the listener.
     */
    private void syncFrom(TouchImageView source, int flips) {
        Drawable d = getDrawable();
        source.matrix.getValues(values);
        // Copies every value of source's matrix, scale included. Only the translation on a flipped
        // axis is recomputed, using this view's size and picture.
        float scale = values[Matrix.MSCALE_X];
        if ((flips & FLIP_H) != 0)
            values[Matrix.MTRANS_X] = getWidth() - d.getIntrinsicWidth() * scale - values[Matrix.MTRANS_X];
        if ((flips & FLIP_V) != 0)
            values[Matrix.MTRANS_Y] = getHeight() - d.getIntrinsicHeight() * scale - values[Matrix.MTRANS_Y];
        matrix.setValues(values);
        // Set directly, without applyMatrix, so no clamp runs on the copied values.
        setImageMatrix(matrix);
    }

    /**
     * Two-tile mirror effects (imageView1 and imageView2).
     */
    public void syncWithImage(TouchImageView source, int effect) {
        syncFrom(source, imageFlips(effect));
    }

    /**
     * Four-tile mirror effects; from and to are tile numbers 3..6.
     */
    public void syncWithTile(TouchImageView source, int effect, int from, int to) {
        int[] flips = tileFlips(effect);
        // Tiles flipped alike need no mirror, so the XOR of their flip bits gives the difference.
        // In effect 6, tiles 3 and 4 give 1 ^ 0 = FLIP_H, and tiles 3 and 6 give 1 ^ 2 = both
        // axes. Tile numbers outside 3..6 index past the array.
        syncFrom(source, flips[from - 3] ^ flips[to - 3]);
    }

    /**
     * Two 3D tiles: one always shows the other's picture flipped horizontally.
     */
    public void setShapeImagePosition(TouchImageView source) {
        syncFrom(source, FLIP_H);
    }

    /**
     * Four 3D tiles 1..4 side by side: alternate tiles are flipped horizontally.
     */
    public void syncWithShape(TouchImageView source, int from, int to) {
        // An odd distance between tiles means opposite flips: tiles 1 and 4 give -3 % 2 = -1, so
        // they are mirrored, while tiles 1 and 3 give 0. Testing != 0 covers Java's negative
        // remainder.
        syncFrom(source, (from - to) % 2 != 0 ? FLIP_H : 0);
    }

    public interface OnTouchImageViewListener {
        void onTouchChanged();
    }
}
