// Stands in for the photofilters library's SubFilter type (the library is not served).
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/** One step of a Filter: returns the given picture with this step applied. */
public interface SubFilter {
    Bitmap process(Bitmap inputImage);
}
