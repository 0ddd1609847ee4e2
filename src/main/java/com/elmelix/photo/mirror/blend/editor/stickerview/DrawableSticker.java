/*
 * Wraps a Drawable and sets its bounds to its intrinsic size once, at construction. Sticker's
 * getWidth and getHeight then report that size.
 */
package com.elmelix.photo.mirror.blend.editor.stickerview;

import android.graphics.drawable.Drawable;

/**
 * A picture sticker, drawn at the drawable's own size.
 */
public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
