// Stands in for the photofilters library's Filter type (the library is not served).
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** A list of sub-filters applied in the order they were added. */
public class Filter {

    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Returns the picture with each sub-filter applied in order; with none, the picture itself. */
    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap output = inputImage;
        for (SubFilter subFilter : subFilters) {
            output = subFilter.process(output);
        }
        return output;
    }
}
