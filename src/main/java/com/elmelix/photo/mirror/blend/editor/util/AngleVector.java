/*
 * Holds a plain x, y pair and measures the signed turn between two such pairs.
 */
package com.elmelix.photo.mirror.blend.editor.util;

/**
 * A 2D vector, used for the span between two fingers.
 */
public class AngleVector {
    public float x;
    public float y;

    public void set(AngleVector other) {
        set(other.x, other.y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The signed angle in degrees, in (-180, 180], that turns a onto b. With y pointing down, a
     * positive angle is clockwise on screen, the same sense as View.setRotation.
     */
    public static float getAngle(AngleVector a, AngleVector b) {
        float cross = a.x * b.y - a.y * b.x;
        float dot = a.x * b.x + a.y * b.y;
        // atan2 of cross and dot gives the turn. For a = (1, 0) and b = (0, 1), cross is 1 and dot
        // is 0, so the result is 90, clockwise because b points down.
        return (float) Math.toDegrees(Math.atan2(cross, dot));
    }
}
