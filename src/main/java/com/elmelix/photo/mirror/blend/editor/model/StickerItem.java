/*
 * The name never changes. Only selected does, and StickerPageFragment flips it on a tap. Because
 * the items live in one shared static list, this flag is the selection that every page sees.
 */
package com.elmelix.photo.mirror.blend.editor.model;

/**
 * One sticker: its drawable name and whether it is picked on the sticker page.
 */
public class StickerItem {
    private String name;
    private boolean selected;

    public StickerItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
