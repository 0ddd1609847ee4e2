/*
 * Immutable after construction. Nothing here checks that type is 2 or 4 or that orientation is a
 * LinearLayout value, so whoever builds the effect must pass valid ones. The constructor takes
 * type before number, unlike ThreeDEffect's.
 */
package com.elmelix.photo.mirror.blend.editor.model;

import android.graphics.drawable.Drawable;

/**
 * One mirror effect: its title, tile count (2 or 4) as type, the LinearLayout orientation of the
 * two tiles, the effect number and its icon.
 */
public class MirrorEffect {
    private String title;
    private int type;
    private int orientation;
    private int number;
    private Drawable drawable;

    public MirrorEffect(String title, int type, int orientation, int number, Drawable drawable) {
        this.title = title;
        this.type = type;
        this.orientation = orientation;
        this.number = number;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getNumber() {
        return number;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
