/*
 * Keeps one Matrix that maps the sticker's own box, from (0,0) to (width, height), into view
 * coordinates. draw, getMappedPoints, getMappedCenter and contains all go through it, so moving,
 * scaling or turning the sticker only means changing the matrix. Width and height come from the
 * drawable's bounds, and fall back to its intrinsic size when the bounds are empty.
 */
package com.elmelix.photo.mirror.blend.editor.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable placed on the StickerView by a matrix.
 */
public abstract class Sticker {
    /**
     * This is package-private and final. Code in the package changes it in place but never
     * replaces it.
     */
    final Matrix matrix = new Matrix();

    public abstract Drawable getDrawable();

    public int getWidth() {
        Rect b = getDrawable().getBounds();
        // Bounds of zero width, for example before setBounds was ever called, fall back to the
        // intrinsic width.
        return b.width() > 0 ? b.width() : getDrawable().getIntrinsicWidth();
    }

    public int getHeight() {
        Rect b = getDrawable().getBounds();
        return b.height() > 0 ? b.height() : getDrawable().getIntrinsicHeight();
    }

    /**
     * Draws the drawable in its own box, moved, scaled and turned by the matrix.
     */
    public void draw(Canvas canvas) {
        // save and restore keep the sticker's matrix from applying to whatever is drawn on the
        // canvas afterwards.
        canvas.save();
        canvas.concat(matrix);
        getDrawable().setBounds(0, 0, getWidth(), getHeight());
        getDrawable().draw(canvas);
        // This runs after the drawable and under the same matrix, so the extra content lies on top
        // and moves, scales and turns with the sticker.
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * Extra content drawn in the sticker's box, over its drawable.
     */
    void drawContent(Canvas canvas) {
    }

    /**
     * The four corners in view coordinates, clockwise from the top left: x0, y0 .. x3, y3.
     */
    float[] getMappedPoints() {
        float[] p = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(p);
        return p;
    }

    PointF getMappedCenter() {
        // For example, a 200 by 100 sticker moved by (50, 20) has its centre (100, 50) mapped to
        // (150, 70).
        float[] p = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /**
     * Whether the view point (x, y) falls inside the sticker's box.
     */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        // The edges count as inside, so a touch exactly on the border hits the sticker.
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }
}
