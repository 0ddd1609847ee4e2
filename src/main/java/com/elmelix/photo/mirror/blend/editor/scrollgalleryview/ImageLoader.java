/*
 * ScrollGalleryView calls loadThumbnail once per item as it is added, and loadImage each time a
 * page view is made. It always passes a callback that does nothing, so it never waits for either
 * load.
 */
package com.elmelix.photo.mirror.blend.editor.scrollgalleryview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Fills the views of one gallery page: the full picture and its thumbnail. Each load reports to
 * its callback when the picture is in the view.
 */
public interface ImageLoader {

    void loadImage(Context context, ImageView imageView, LoadCallback callback);

    void loadThumbnail(Context context, ImageView imageView, LoadCallback callback);

    interface LoadCallback {
        void onLoaded();
    }
}
