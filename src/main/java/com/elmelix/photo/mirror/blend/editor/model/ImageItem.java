/*
 * Unlike AlbumItem, its fields are public and mutable, so selected can be flipped in place without
 * a setter.
 */
package com.elmelix.photo.mirror.blend.editor.model;

/**
 * One image of an album: its media id, display name, file path and whether it is picked.
 */
public class ImageItem {
    public long id;
    public String name;
    public String path;
    public boolean selected;

    public ImageItem(long id, String name, String path, boolean selected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.selected = selected;
    }
}
