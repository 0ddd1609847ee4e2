/*
 * The private constructor leaves fromLoader as the only way to make an item. ScrollGalleryView
 * calls its loader for both the page and the thumbnail.
 */
package com.elmelix.photo.mirror.blend.editor.scrollgalleryview;

/**
 * One page of a ScrollGalleryView, drawn by its loader.
 */
public class GalleryItem {
    private final ImageLoader loader;

    private GalleryItem(ImageLoader loader) {
        this.loader = loader;
    }

    public static GalleryItem fromLoader(ImageLoader loader) {
        return new GalleryItem(loader);
    }

    public ImageLoader getLoader() {
        return loader;
    }
}
