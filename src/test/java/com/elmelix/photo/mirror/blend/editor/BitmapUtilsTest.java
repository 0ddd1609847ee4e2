/*
 * Checks BitmapUtils' size rules with hand-made inputs, and its decode path with a real JPEG on
 * shadow external storage. sample() feeds calculateInSampleSize only the bounds a bounds-only
 * decode would give, fit() scales a blank bitmap against a 1080x1920 window, and the EXIF test
 * turns a photo by its orientation tag.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.elmelix.photo.mirror.blend.editor.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** BitmapUtils' rules: sample size, fit to screen, EXIF turn and blur mask. */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    private static int sample(int w, int h, int reqW, int reqH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = w;
        options.outHeight = h;
        return BitmapUtils.calculateInSampleSize(options, reqW, reqH);
    }

    private static String fit(int w, int h) {
        Bitmap b = BitmapUtils.scaleToFit(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), 1080, 1920);
        return b.getWidth() + "x" + b.getHeight();
    }

    @Test
    public void sampleSizeAndFitToScreen() {
        // A sample of 3 shows the result is not held to powers of two; 800x600, already under the
        // request, stays at 1.
        assertEquals(3, sample(4000, 3000, 1000, 1000));
        assertEquals(1, sample(800, 600, 1000, 1000));
        // a panorama: the smaller ratio is 1; the 2x pixel cap raises it step by step to 3
        assertEquals(3, sample(16000, 1000, 1000, 1000));
        // Landscape inputs fill the 1080 width and small ones are enlarged, while the tall cases
        // come out 1800 high rather than the window's 1920.
        assertEquals("1080x540", fit(2000, 1000));
        assertEquals("450x1800", fit(500, 2000));
        assertEquals("1080x540", fit(100, 50));
        // wider than the window and too tall once fitted to its width
        assertEquals("720x1800", fit(1200, 3000));
    }

    @Test
    public void loadScaledBitmapCapsSizeAndTurnsByExif() throws Exception {
        File file = AppFlow.photo("Camera", "exif.jpg", 1200, 600);
        ExifInterface exif = new ExifInterface(file.getPath());
        // 6 is the EXIF value for a quarter turn clockwise, so the decoded bitmap must come out
        // portrait.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Bitmap b = BitmapUtils.loadScaledBitmap(file.getPath());
        // The 1200x600 photo turns to 600x1200 and then comes back at 500x1000.
        assertEquals(500, b.getWidth());
        assertEquals(1000, b.getHeight());
        // After a clockwise quarter turn the old bottom-left quadrant sits at the top-left, which
        // gives this colour order.
        CropTest.quadrants(b, AppFlow.BL, AppFlow.TL, AppFlow.BR, AppFlow.TR);
    }

    @Test
    public void blurMaskKeepsSizeAndFadesBorder() {
        Bitmap red = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap masked = BitmapUtils.applyBlurMask(red, 10);
        assertEquals(100, masked.getWidth());
        assertEquals(80, masked.getHeight());
        assertEquals(Bitmap.Config.ARGB_8888, masked.getConfig());
        // With a 10 px mask the corner is nearly transparent, while the centre keeps its exact
        // colour.
        assertTrue(Color.alpha(masked.getPixel(0, 0)) < 8);
        assertEquals(Color.RED, masked.getPixel(50, 40));
    }
}
