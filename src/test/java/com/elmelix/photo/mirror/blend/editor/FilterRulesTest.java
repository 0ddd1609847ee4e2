/*
 * Runs every filter FilterFactory offers over one striped 48x48 picture and checks each result by
 * a few sampled pixels. run() finds the filters by reflection, so adding or removing a factory
 * method changes the count of 17 and fails both tests until they are updated. px() reads a
 * stripe's centre, and sat() measures how colourful a pixel is.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.elmelix.photo.mirror.blend.editor.filters.FilterFactory;
import com.zomato.photofilters.imageprocessors.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** What each filter of FilterFactory does to the pixels of a small picture. */
@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {
    /** Stripes 8 px wide: black, dark grey, mid grey, light grey, white, orange. */
    private static final int[] STRIPES = {0xFF000000, 0xFF404040, 0xFF808080, 0xFFC0C0C0, 0xFFFFFFFF, 0xFFC86432};
    /**
     * Stripe indices into STRIPES, for use with px().
     */
    private static final int BLACK = 0, DARK = 1, MID = 2, LIGHT = 3, WHITE = 4, ORANGE = 5;

    /**
     * A width of 48 px holds six stripes of 8 px.
     */
    private final Bitmap picture = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
    private final Map<String, Bitmap> out = new HashMap<>();

    private int px(String filter, int stripe) {
        // Samples the stripe's centre column on the middle row; ORANGE gives x = 44.
        return out.get(filter).getPixel(stripe * 8 + 4, 24);
    }

    private static int sat(int c) {
        // Largest channel minus smallest: 0 for any grey, and 200 - 50 = 150 for the orange
        // stripe.
        return Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) - Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
    }

    private void run() throws Exception {
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                // x / 8 picks the stripe, so columns 0 to 7 are black and 40 to 47 are orange.
                picture.setPixel(x, y, STRIPES[x / 8]);
            }
        }
        // getMethods lists public methods only; each one returning Filter is invoked with no
        // receiver, so it must be static and take no arguments.
        for (Method m : FilterFactory.class.getMethods()) {
            if (m.getReturnType() == Filter.class) {
                out.put(m.getName(), ((Filter) m.invoke(null)).processFilter(picture));
            }
        }
        assertEquals(17, out.size());
    }

    @Test
    public void eachFilterDoesWhatItsNameSays() throws Exception {
        run();
        int orange = px("greyscaleFilter", ORANGE);
        assertTrue(Color.red(orange) == Color.green(orange) && Color.green(orange) == Color.blue(orange));
        assertEquals(Color.WHITE, px("invertFilter", BLACK));
        assertEquals(Color.BLACK, px("invertFilter", WHITE));
        for (int stripe : new int[]{BLACK, DARK, LIGHT, WHITE}) {
            int v = Color.red(px("bwFilter", stripe));
            assertTrue(v < 20 || v > 235);
        }
        // The black-and-white filters must drop all colour from the orange stripe.
        assertTrue(sat(px("bwFilter", ORANGE)) == 0 && sat(px("bwLightFilter", ORANGE)) == 0);
        assertTrue(Color.red(px("bwLightFilter", BLACK)) > 64);
        assertTrue(Color.blue(px("coldFilter", MID)) > Color.red(px("coldFilter", MID)));
        assertTrue(Color.blue(px("airFilter", MID)) > Color.red(px("airFilter", MID)) && Color.red(px("airFilter", MID)) > 0x80);
        assertTrue(Color.red(px("oldPaperFilter", MID)) > Color.blue(px("oldPaperFilter", MID)));
        assertTrue(sat(px("accentFilter", ORANGE)) > sat(0xFFC86432));
        assertTrue(Color.red(px("contrastFilter", DARK)) < 0x40 && Color.red(px("contrastFilter", LIGHT)) > 0xC0);
        assertTrue(Color.red(px("gammaFilter", MID)) > 0x90);
        assertEquals(Color.BLACK, px("gammaFilter", BLACK));
        assertEquals(Color.WHITE, px("gammaFilter", WHITE));
        assertTrue(Color.red(px("lightBleakFilter", BLACK)) > 40 && sat(px("lightBleakFilter", ORANGE)) < sat(0xFFC86432));
        assertTrue(Color.red(px("longestShadowFilter", DARK)) < 0x30);
        assertEquals(0xFFC0C0C0, px("longestShadowFilter", LIGHT));
        // Inside a flat stripe the edge filter gives white; at x = 8, the border of black and dark
        // grey, it gives something darker.
        assertEquals(Color.WHITE, px("edgeFilter", DARK));
        assertTrue(Color.red(out.get("edgeFilter").getPixel(8, 24)) < 160);
    }

    @Test
    public void filtersDifferAndMarksRepeat() throws Exception {
        run();
        for (String a : out.keySet()) {
            for (String b : out.keySet()) {
                // No two filters may give the same picture.
                assertTrue(a + " = " + b, a.equals(b) || !out.get(a).sameAs(out.get(b)));
            }
        }
        for (String name : new String[]{"noiseFilter", "cracklesFilter", "grungeFilter", "scratchFilter"}) {
            assertFalse(name, out.get(name).sameAs(picture));
            // A fresh instance of each texture filter must make exactly the same marks again.
            Filter again = (Filter) FilterFactory.class.getMethod(name).invoke(null);
            assertTrue(name, out.get(name).sameAs(again.processFilter(picture)));
        }
    }
}
