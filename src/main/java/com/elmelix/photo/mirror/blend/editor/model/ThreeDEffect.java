/*
 * Immutable after construction. The constructor order is title, number, type, group, drawable,
 * while MirrorEffect's is title, type, orientation, number, drawable, so swapping two of the int
 * arguments still compiles.
 */
package com.elmelix.photo.mirror.blend.editor.model;

import android.graphics.drawable.Drawable;

/**
 * One 3D effect: its title, number (of its shape drawable), tile count as type, the group of
 * tiles it applies to and its icon.
 */
public class ThreeDEffect {
    private String title;
    private int number;
    private int type;
    private int group;
    private Drawable drawable;

    public ThreeDEffect(String title, int number, int type, int group, Drawable drawable) {
        this.title = title;
        this.number = number;
        this.type = type;
        this.group = group;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public int getGroup() {
        return group;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
