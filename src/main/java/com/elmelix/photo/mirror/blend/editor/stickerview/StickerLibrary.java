/*
 * Lists the font files under assets/fonts and loads each one as a Typeface the first time it is
 * asked for. Each Typeface is cached by file name, so later calls return the same object.
 */
package com.elmelix.photo.mirror.blend.editor.stickerview;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The fonts of the text tool: the font files in assets/fonts.
 */
public class StickerLibrary {
    private final Resources res;
    private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public StickerLibrary(Resources res) {
        this.res = res;
    }

    /**
     * The file names in assets/fonts, sorted.
     */
    public List<String> getFontNames() {
        List<String> names = new ArrayList<String>();
        try {
            // If listing the folder throws, the stack trace is printed and the method returns an
            // empty list.
            names.addAll(Arrays.asList(res.getAssets().list("fonts")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The names are sorted by String order, so capital letters come before small ones whatever
        // order the assets are stored in.
        Collections.sort(names);
        return names;
    }

    public Typeface getTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            // The name must be a file in assets/fonts, such as one from getFontNames. Only a
            // Typeface that was created is put in the cache.
            typeface = Typeface.createFromAsset(res.getAssets(), "fonts/" + name);
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
