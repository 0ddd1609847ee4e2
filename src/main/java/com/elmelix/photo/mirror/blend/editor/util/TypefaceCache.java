/*
 * Caches typefaces by asset path in a static map, so a font that loads is read from assets only
 * once per process.
 */
package com.elmelix.photo.mirror.blend.editor.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    private static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    public static Typeface loadTypeface(String fontName, Context context) {
        Typeface typeface = typefaceCache.get(fontName);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                typefaceCache.put(fontName, typeface);
            } catch (Exception e) {
                return null;
            }
        }

        return typeface;
    }
}
