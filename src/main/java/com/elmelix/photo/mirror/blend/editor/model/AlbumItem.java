/*
 * Immutable after construction, since it has only getters. The count is kept as text, so a caller
 * must parse it to use it as a number.
 */
package com.elmelix.photo.mirror.blend.editor.model;

/**
 * One photo album: its bucket id and name, the path of its cover image and its image count as text.
 */
public class AlbumItem {
    private long id;
    private String name;
    private String cover;
    private String count;

    public AlbumItem(long id, String name, String cover, String count) {
        this.id = id;
        this.name = name;
        this.cover = cover;
        this.count = count;
    }

    public long getId() {
        return id;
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
