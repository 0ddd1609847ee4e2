/*
 * Holds a picture and its Filter. FilterRegistry replaces the picture with the filtered thumbnail,
 * and FilterAdapter shows it.
 */
package com.elmelix.photo.mirror.blend.editor.filters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

/** One entry of the filter list: its picture and its filter (a plain one changes nothing). */
public class FilterItem {
    public Bitmap image;
    public Filter filter = new Filter();
}
