/*
 * Holds text and a box drawable. resizeText turns the text into a centred StaticLayout sized to
 * the box, and drawContent draws that layout vertically centred. Only resizeText builds the
 * layout, so new text shows after it is called, while a new typeface relays out at once if a
 * layout already exists.
 */
package com.elmelix.photo.mirror.blend.editor.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text sticker: the text laid out centred in the box of its drawable, as large as fits.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Drawable drawable;
    private String text = "";
    /**
     * Null until the first resizeText; drawContent draws nothing until then.
     */
    private StaticLayout layout;

    public TextSticker(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Sets the box; a drawable without its own size gets a box of 300dp x 120dp.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            // These are in pixels: at density 2 the box is 600x240.
            w = (int) (300 * density);
            h = (int) (120 * density);
        }
        drawable.setBounds(0, 0, w, h);
    }

    public void setText(String text) {
        // Does not relay out; the old layout stays on screen until resizeText is called.
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Lays the text out in the box, shrinking the text size from the box height until the lines
     * fit its height and every word fits its width.
     */
    public void resizeText() {
        int w = getWidth(), h = getHeight();
        float size = h;
        do {
            paint.setTextSize(size);
            layout = new StaticLayout(text, paint, w, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            size -= 1;
        } while (size > 6 * density && (layout.getHeight() > h || widestWord() > w));
    }

    private float widestWord() {
        float max = 0;
        // StaticLayout would split a word wider than the box, so each word is measured whole. A
        // leading space gives an empty token that measures 0.
        for (String word : text.split("\\s+")) {
            max = Math.max(max, paint.measureText(word));
        }
        return max;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setShadow(float radius, int color) {
        // Zero offsets spread the shadow evenly round the glyphs.
        paint.setShadowLayer(radius, 0, 0, color);
    }

    /**
     * Sets the font and lays the text out again, as the new font has other widths.
     */
    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        if (layout != null) {
            resizeText();
        }
    }

    @Override
    void drawContent(Canvas canvas) {
        if (layout != null) {
            // Shifts the lines down by half the spare height, so the block sits in the middle of
            // the box.
            canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
            layout.draw(canvas);
        }
    }
}
