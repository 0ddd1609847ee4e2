package com.elmelix.photo.mirror.blend.editor.model;

/**
 * One photo album: its bucket name, the path of its cover image and its image count as text.
 */
public class AlbumItem {
    private String name;
    private String cover;
    private String count;

    public AlbumItem(String name, String cover, String count) {
        this.name = name;
        this.cover = cover;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getCount() {
        return count;
    }
}
