/*
 * Receives the Filter of a tapped thumbnail from FilterAdapter.
 */
package com.elmelix.photo.mirror.blend.editor.filters;

import com.zomato.photofilters.imageprocessors.Filter;

/** Told which filter the user tapped in the filter list. */
public interface FilterCallback {
    void onFilterApplied(Filter filter);
}
