/*
 * Builds photofilters Filter objects out of three kinds of SubFilter. colorMatrix draws the
 * picture through an Android ColorMatrix. curve and the pixel passes read the ARGB ints with
 * pixels(), change them and write a new bitmap with bitmap(). marks draws seeded shapes on a
 * mutable copy. Each public method chains its steps with filter() in argument order, so each step
 * works on the output of the step before it. Every step returns a new bitmap, and the matrix and
 * pixel steps keep each pixel's alpha.
 */
package com.elmelix.photo.mirror.blend.editor.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

import java.util.Random;

/**
 * Builds the filters of the filter list. Each works on the pixels: a colour matrix, a pass over
 * the pixels, or marks drawn from a fixed seed so the same photo always gives the same picture.
 */
public class FilterFactory {

    /**
     * Every Random here starts from this one seed. Because mark positions are fractions of w and
     * h, the thumbnail and the full picture get the same layout, only at different sizes.
     */
    private static final long SEED = 20170101L;

    /** Stronger colours. */
    public static Filter accentFilter() {
        // setSaturation above 1 pushes each colour further from its own grey, here by 80 percent.
        return filter(colorMatrix(saturation(1.8f)));
    }

    /** Lighter and cooler. */
    public static Filter airFilter() {
        // Red 100 becomes 0.95 * 100 + 30 = 125, and blue 100 becomes 1.05 * 100 + 55 = 160, so
        // every tone is lifted and the blue is lifted most.
        return filter(colorMatrix(channels(0.95f, 1f, 1.05f, 30, 40, 55)));
    }

    /** Black and white with hard contrast. */
    public static Filter bwFilter() {
        // Saturation 0 first makes the three channels equal. Contrast 2.5 then keeps grey 128 at
        // 128, takes 100 to 250 - 192 = 58, and takes 180 to 258, which clamps to 255.
        return filter(colorMatrix(saturation(0)), colorMatrix(contrast(2.5f)));
    }

    /** Light grey tones. */
    public static Filter bwLightFilter() {
        // After the grey step, v becomes 0.6v + 100. Black becomes 100 and white becomes 253, so
        // the result stays in the light range.
        return filter(colorMatrix(saturation(0)), colorMatrix(channels(0.6f, 0.6f, 0.6f, 100, 100, 100)));
    }

    /** A blue cast. */
    public static Filter coldFilter() {
        // Blue 200 becomes 1.1 * 200 + 35 = 255, while red 200 drops to 160.
        return filter(colorMatrix(channels(0.8f, 0.95f, 1.1f, 0, 0, 35)));
    }

    public static Filter contrastFilter() {
        // The offset is 128 * (1 - 1.6) = -76.8. So 200 becomes 243.2, 50 becomes 3.2, and 128
        // stays 128.
        return filter(colorMatrix(contrast(1.6f)));
    }

    /** Dark crack lines, each a short zigzag. */
    public static Filter cracklesFilter() {
        return filter(marks(new Marks() {
            @Override
            public void draw(Canvas canvas, Paint paint, Random random, int w, int h) {
                paint.setColor(0xD0201810);
                // With a floor of one pixel, a 100-pixel-wide thumbnail (100 / 150 = 0.67) still
                // shows the lines.
                paint.setStrokeWidth(Math.max(1f, w / 150f));
                // There are 14 cracks of 6 segments each. Each segment starts where the last one
                // ended and moves up to w/8 across and h/8 down or up, so a crack may run past the
                // edge, where the canvas cuts it off. Adding or reordering nextFloat calls moves
                // every mark drawn after them.
                for (int i = 0; i < 14; i++) {
                    float x = random.nextFloat() * w, y = random.nextFloat() * h;
                    for (int j = 0; j < 6; j++) {
                        float nx = x + (random.nextFloat() - 0.5f) * w / 4, ny = y + (random.nextFloat() - 0.5f) * h / 4;
                        canvas.drawLine(x, y, nx, ny, paint);
                        x = nx;
                        y = ny;
                    }
                }
            }
        }));
    }

    /** The edges drawn dark on white: the gradient size of the brightness. */
    public static Filter edgeFilter() {
        return filter(new SubFilter() {
            @Override
            public Bitmap process(Bitmap image) {
                int w = image.getWidth(), h = image.getHeight();
                int[] p = pixels(image), lum = new int[w * h];
                for (int i = 0; i < p.length; i++) {
                    // The integer weights add up to 1000, so white gives 255 and black gives 0.
                    lum[i] = (Color.red(p[i]) * 299 + Color.green(p[i]) * 587 + Color.blue(p[i]) * 114) / 1000;
                }
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // The neighbour indices are clamped to the picture. At a border the pixel
                        // is compared with itself on the missing side, so no index ever leaves the
                        // array.
                        int gx = lum[y * w + Math.min(x + 1, w - 1)] - lum[y * w + Math.max(x - 1, 0)];
                        int gy = lum[Math.min(y + 1, h - 1) * w + x] - lum[Math.max(y - 1, 0) * w + x];
                        // With gx = 40 and gy = 30, the gradient size is 50, so v = 255 - 100 =
                        // 155. A large gradient, such as 255 in both directions, gives 2 * 360 =
                        // 720, which clamps so v = 0. Flat areas stay white.
                        int v = 255 - Math.min(255, 2 * (int) Math.sqrt(gx * gx + gy * gy));
                        p[y * w + x] = Color.argb(Color.alpha(p[y * w + x]), v, v, v);
                    }
                }
                return bitmap(p, w, h);
            }
        });
    }

    /** Gamma 1.8: the middle tones lifted, black and white kept. */
    public static Filter gammaFilter() {
        return filter(curve(new Curve() {
            @Override
            public int apply(int v) {
                // The value 64 becomes 255 * 0.251^(1/1.8), which is about 118. The values 0 and
                // 255 map to themselves.
                return (int) Math.round(255 * Math.pow(v / 255.0, 1 / 1.8));
            }
        }));
    }

    public static Filter greyscaleFilter() {
        return filter(colorMatrix(saturation(0)));
    }

    /** Muted, darker colours with dark blotches. */
    public static Filter grungeFilter() {
        return filter(colorMatrix(saturation(0.4f)), colorMatrix(channels(0.85f, 0.85f, 0.8f, 0, 0, 0)), marks(new Marks() {
            @Override
            public void draw(Canvas canvas, Paint paint, Random random, int w, int h) {
                // With alpha 0x60 the blotches are see-through, so where they overlap the picture
                // gets darker still.
                paint.setColor(0x60281C10);
                for (int i = 0; i < 25; i++) {
                    float x = random.nextFloat() * w, y = random.nextFloat() * h;
                    // Radius rx is 2 to 10 percent of the width, and ry is 0.5 to 1.5 times rx, so
                    // each blotch is a flattened or stretched oval.
                    float rx = (0.02f + random.nextFloat() * 0.08f) * w, ry = rx * (0.5f + random.nextFloat());
                    canvas.drawOval(new RectF(x - rx, y - ry, x + rx, y + ry), paint);
                }
            }
        }));
    }

    public static Filter invertFilter() {
        // Each channel becomes 255 - v, for example 200 becomes 55. Alpha is kept.
        return filter(colorMatrix(channels(-1, -1, -1, 255, 255, 255)));
    }

    /** Washed out: little colour and lifted blacks. */
    public static Filter lightBleakFilter() {
        // After the saturation step, v becomes 0.75v + 60. Black becomes 60 and white becomes 251.
        return filter(colorMatrix(saturation(0.35f)), colorMatrix(channels(0.75f, 0.75f, 0.75f, 60, 60, 60)));
    }

    /** Deepened shadows: the values under the middle pushed darker, the rest kept. */
    public static Filter longestShadowFilter() {
        return filter(curve(new Curve() {
            @Override
            public int apply(int v) {
                // The value 64 becomes 4096 / 128 = 32, and 127 becomes 126. At 128 both branches
                // give 128, so the curve has no jump.
                return v < 128 ? v * v / 128 : v;
            }
        }));
    }

    /** Grain: each pixel made lighter or darker by a seeded random amount. */
    public static Filter noiseFilter() {
        return filter(new SubFilter() {
            @Override
            public Bitmap process(Bitmap image) {
                int[] p = pixels(image);
                // A new Random per call means each run makes the same grain. The offset follows
                // the pixel index, not the position, so the thumbnail's grain pattern differs from
                // the full picture's.
                Random random = new Random(SEED);
                for (int i = 0; i < p.length; i++) {
                    // n runs from -40 to 40 inclusive. The same n goes to all three channels, so
                    // the grain is grey rather than coloured, and clamp keeps each sum in 0-255.
                    int n = random.nextInt(81) - 40;
                    p[i] = Color.argb(Color.alpha(p[i]), clamp(Color.red(p[i]) + n), clamp(Color.green(p[i]) + n), clamp(Color.blue(p[i]) + n));
                }
                return bitmap(p, image.getWidth(), image.getHeight());
            }
        });
    }

    /** Warm sepia. */
    public static Filter oldPaperFilter() {
        return filter(colorMatrix(new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0})));
    }

    /** Light scratch lines running down the picture. */
    public static Filter scratchFilter() {
        return filter(marks(new Marks() {
            @Override
            public void draw(Canvas canvas, Paint paint, Random random, int w, int h) {
                // Each line starts in the top half and ends in the bottom half. Its end drifts up
                // to w/20 to either side of its start, so the lines run roughly downward.
                paint.setColor(0xC0FFFFFF);
                paint.setStrokeWidth(Math.max(1f, w / 250f));
                for (int i = 0; i < 15; i++) {
                    float x = random.nextFloat() * w;
                    canvas.drawLine(x, random.nextFloat() * h / 2, x + (random.nextFloat() - 0.5f) * w / 10, h / 2f + random.nextFloat() * h / 2, paint);
                }
            }
        }));
    }

    /** Something drawn over a copy of the picture with a seeded random source. */
    private interface Marks {
        /**
         * Called once per process, on a mutable copy, with a fresh Random(SEED) and that copy's
         * size.
         */
        void draw(Canvas canvas, Paint paint, Random random, int w, int h);
    }

    /** A curve for each colour channel value (0-255). */
    private interface Curve {
        /**
         * Must return 0-255, because the result is packed into the pixel as it is by Color.argb.
         */
        int apply(int v);
    }

    /**
     * SubFilters are added in argument order, which is the order in which the Filter runs them.
     */
    private static Filter filter(SubFilter... subFilters) {
        Filter filter = new Filter();
        for (SubFilter subFilter : subFilters) {
            filter.addSubFilter(subFilter);
        }
        return filter;
    }

    /** Draws the picture through the matrix onto a new bitmap. */
    private static SubFilter colorMatrix(final ColorMatrix matrix) {
        return new SubFilter() {
            @Override
            public Bitmap process(Bitmap image) {
                // Drawing into a new ARGB_8888 bitmap leaves the input untouched and gives the
                // Canvas the mutable target it needs.
                Bitmap output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                new Canvas(output).drawBitmap(image, 0, 0, paint);
                return output;
            }
        };
    }

    private static SubFilter curve(final Curve curve) {
        return new SubFilter() {
            @Override
            public Bitmap process(Bitmap image) {
                // The table is built once per call. That costs 256 curve calls instead of three
                // per pixel. The loop below then only looks up each channel.
                int[] table = new int[256], p = pixels(image);
                for (int v = 0; v < 256; v++) {
                    table[v] = curve.apply(v);
                }
                for (int i = 0; i < p.length; i++) {
                    p[i] = Color.argb(Color.alpha(p[i]), table[Color.red(p[i])], table[Color.green(p[i])], table[Color.blue(p[i])]);
                }
                return bitmap(p, image.getWidth(), image.getHeight());
            }
        };
    }

    private static SubFilter marks(final Marks marks) {
        return new SubFilter() {
            @Override
            public Bitmap process(Bitmap image) {
                // A Canvas can draw only into a mutable bitmap, so the input is copied as mutable
                // and itself stays unchanged.
                Bitmap output = image.copy(Bitmap.Config.ARGB_8888, true);
                marks.draw(new Canvas(output), new Paint(Paint.ANTI_ALIAS_FLAG), new Random(SEED), output.getWidth(), output.getHeight());
                return output;
            }
        };
    }

    private static ColorMatrix saturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix;
    }

    /** Scales then offsets each colour channel. */
    private static ColorMatrix channels(float r, float g, float b, float rOffset, float gOffset, float bOffset) {
        // A ColorMatrix is 4 rows of 5, in row-major order. The red row gives R' = r*R + rOffset,
        // and likewise for green and blue. The last row copies alpha unchanged. Offsets are in
        // 0-255 units.
        return new ColorMatrix(new float[]{r, 0, 0, 0, rOffset, 0, g, 0, 0, gOffset, 0, 0, b, 0, bOffset, 0, 0, 0, 1, 0});
    }

    /** Spreads the channels away from the middle grey by the factor. */
    private static ColorMatrix contrast(float c) {
        // Middle grey is fixed: 128c + 128(1 - c) = 128. With c = 2, the value 64 goes to 0 and
        // 192 to 256, which clamps to 255.
        return channels(c, c, c, 128 * (1 - c), 128 * (1 - c), 128 * (1 - c));
    }

    private static int[] pixels(Bitmap image) {
        int[] p = new int[image.getWidth() * image.getHeight()];
        // Pixels come out row by row with a stride of the width, so pixel (x, y) is p[y * w + x].
        // This is the layout edgeFilter indexes by.
        image.getPixels(p, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return p;
    }

    private static Bitmap bitmap(int[] p, int w, int h) {
        // createBitmap with a size gives a mutable bitmap, which setPixels requires.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        output.setPixels(p, 0, w, 0, 0, w, h);
        return output;
    }

    private static int clamp(int v) {
        // For example, 250 + 40 gives 255 and 10 - 40 gives 0.
        return Math.max(0, Math.min(255, v));
    }
}
