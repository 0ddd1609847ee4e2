/*
 * Keeps one static list shared by every caller. clearItems and addItem fill it, and processItems
 * turns each entry's picture into its filtered thumbnail and returns the same list object, not a
 * copy. Call clearItems before filling it again, or the old entries stay.
 */
package com.elmelix.photo.mirror.blend.editor.filters;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** The ordered list of filter entries that the filter list shows. */
public class FilterRegistry {

    private static final int THUMBNAIL_SIZE = 100;
    private static final List<FilterItem> items = new ArrayList<>();

    public static void clearItems() {
        items.clear();
    }

    public static void addItem(FilterItem item) {
        items.add(item);
    }

    /**
     * Makes each entry's picture a small thumbnail with its filter applied. The entries may share
     * one source bitmap, so each gets its own scaled copy before filtering.
     */
    public static List<FilterItem> processItems(Context context) {
        for (FilterItem item : items) {
            // The picture is stretched to 100 by 100 whatever its aspect ratio, with no smoothing.
            // Because item.image is replaced, calling processItems again filters the thumbnail
            // once more.
            item.image = item.filter.processFilter(Bitmap.createScaledBitmap(item.image, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false));
        }
        return items;
    }
}
