/*
 * A TextView that sets the typeface from a font asset in each of its three constructors, going
 * through TypefaceCache so all instances share one loaded font.
 */
package com.elmelix.photo.mirror.blend.editor.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        String fontName = "fonts/Beatles.ttf";
        // Null when the asset can't be loaded; it is passed to setTypeface as is.
        Typeface typeface = TypefaceCache.loadTypeface(fontName, context);
        setTypeface(typeface);
    }
}
