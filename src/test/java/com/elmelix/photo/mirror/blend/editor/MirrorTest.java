/*
 * Exercises MirrorActivity after the real pick flow: before each test, open makes a 200 × 160
 * photo in the Camera album and walks from home through the Mirror button. Effects are chosen by
 * tapping the strip as a finger would. Results are read either as corner pixels of the tile
 * bitmaps, compared per channel with a tolerance, or as which layouts are visible.
 */
package com.elmelix.photo.mirror.blend.editor;

import static com.elmelix.photo.mirror.blend.editor.AppFlow.*;
import static com.elmelix.photo.mirror.blend.editor.TouchImageViewRulesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.elmelix.photo.mirror.blend.editor.ui.AddStickerMirrorActivity;
import com.elmelix.photo.mirror.blend.editor.ui.MirrorActivity;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** The mirror screen opened from the app's start with a four-colour photo. */
@RunWith(RobolectricTestRunner.class)
public class MirrorTest {
    private MirrorActivity mirror;

    @Before
    public void open() throws Exception {
        photo("Camera", "a.jpg", 200, 160);
        mirror = (MirrorActivity) pick(home(), R.id.btnMirror, "Camera");
    }

    /** Taps the effect at the given position of the strip, as a finger would. */
    private void effect(int position) {
        RecyclerView list = mirror.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        // scrollToPosition only requests a layout; measuring and laying out at the current size
        // binds the holder, and without that findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
        // idle runs what the tap posted before the tiles are read.
        idle();
    }

    /** The top-left pixel of the picture a tile shows. */
    private int corner(int id) {
        View tile = mirror.findViewById(id);
        assertEquals(View.VISIBLE, tile.getVisibility());
        // The tile must be showing, so a hidden tile fails instead of yielding a leftover picture;
        // (2, 2) is two pixels in from the top-left corner.
        return ((BitmapDrawable) ((ImageView) tile).getDrawable()).getBitmap().getPixel(2, 2);
    }

    private static void assertColour(int expected, int actual) {
        // Each pass shifts one byte down (blue, green, red, then alpha) and allows a difference of
        // up to 40; the failure message shows the whole actual colour in hex.
        for (int shift = 0; shift < 32; shift += 8)
            assertEquals(Integer.toHexString(actual), expected >>> shift & 255, actual >>> shift & 255, 40);
    }

    @Test
    public void twoAndFourTileEffectsShowFlippedPictures() {
        effect(1); // M-1: the right tile flipped horizontally
        assertColour(TL, corner(R.id.imageView1));
        assertColour(TR, corner(R.id.imageView2));
        effect(5); // M-5: original, horizontal, vertical, both
        // A four-tile effect hides mainLayout.
        assertEquals(View.GONE, mirror.findViewById(R.id.mainLayout).getVisibility());
        assertColour(TL, corner(R.id.imageView3));
        assertColour(TR, corner(R.id.imageView4));
        assertColour(BL, corner(R.id.imageView5));
        assertColour(BR, corner(R.id.imageView6));
    }

    @Test
    public void threeDEffectShowsShapeAndFlippedTiles() {
        click(mirror, R.id.txtThreeD);
        effect(2); // 3D-3, group 2: the left tile flipped
        ImageView shape = mirror.findViewById(R.id.shapeImageView);
        assertEquals(View.VISIBLE, shape.getVisibility());
        // getCreatedFromResId shows which drawable the shape view was loaded from.
        assertEquals(R.drawable.shape3, shadowOf(shape.getDrawable()).getCreatedFromResId());
        assertColour(TR, corner(R.id.shapeImageView1));
        assertColour(TL, corner(R.id.shapeImageView2));
        // This effect fills two shape tiles, so the third stays hidden.
        assertEquals(View.GONE, mirror.findViewById(R.id.shapeImageView3).getVisibility());
        effect(16); // 3D-17, group 9: the even tiles flipped
        assertEquals(R.drawable.shape17, shadowOf(shape.getDrawable()).getCreatedFromResId());
        assertColour(TL, corner(R.id.shapeImageView1));
        assertColour(TR, corner(R.id.shapeImageView2));
        assertColour(TL, corner(R.id.shapeImageView3));
        assertColour(TR, corner(R.id.shapeImageView4));
        assertEquals(View.GONE, mirror.findViewById(R.id.mainLayout).getVisibility());
    }

    @Test
    public void mirrorTabBringsBackLastLayout() {
        effect(5);
        click(mirror, R.id.txtThreeD);
        effect(0);
        assertEquals(View.GONE, mirror.findViewById(R.id.mainLayout1).getVisibility());
        click(mirror, R.id.txtMirror);
        // Back on the Mirror tab, the four-tile layout chosen before the 3D tab returns, and every
        // 3D view is hidden.
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.mainLayout1).getVisibility());
        assertEquals(View.GONE, mirror.findViewById(R.id.mainLayout).getVisibility());
        assertEquals(View.GONE, mirror.findViewById(R.id.shapeLayout).getVisibility());
        assertEquals(View.GONE, mirror.findViewById(R.id.shapeImageView).getVisibility());
    }

    @Test
    public void doneOpensStickerScreenWithCapture() {
        effect(1);
        // The capture is written to a file whose path travels to the next screen in
        // imageSharePathKey.
        mirror.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        Intent next = shadowOf(mirror).getNextStartedActivity();
        assertEquals(AddStickerMirrorActivity.class.getName(), next.getComponent().getClassName());
        View capture = mirror.findViewById(R.id.captureLayout);
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra(AppConstants.imageSharePathKey));
        // The saved picture has the capture layout's exact size.
        assertEquals(capture.getWidth(), saved.getWidth());
        assertEquals(capture.getHeight(), saved.getHeight());
    }

    /** When the capture can't be written, Done says so and the screen stays. */
    @Test
    public void doneWithUnwritableCacheStays() throws Exception {
        File cache = mirror.getCacheDir();
        try (Stream<Path> files = Files.walk(cache.toPath())) {
            // Reverse order lists children before their folders, so each folder is already empty
            // when it is deleted.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        // With a plain file at the cache path, nothing can be created inside it, so writing the
        // capture fails.
        assertTrue(cache.createNewFile()); // a file where the cache folder goes
        mirror.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        assertNull(shadowOf(mirror).getNextStartedActivity());
        assertEquals("The image could not be saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragOnTileMovesPartnerMirrored() {
        effect(1); // M-1: the partner is flipped horizontally
        View one = mirror.findViewById(R.id.imageView1), two = mirror.findViewById(R.id.imageView2);
        pinch(one, 100, 200);
        drag(one, -10, 0);
        float[] a = state(one), b = state(two);
        float mirrored = one.getWidth() - 200 * a[0] - a[1];
        // Rules out a trivial pass: the tile must be scaled up, and the mirrored value must differ
        // from the tile's own by more than 10, so a partner that merely copied the tile would fail
        // the next check.
        assertTrue(a[0] > 1 && Math.abs(mirrored - a[1]) > 10);
        // The partner must match the tile's first and third values and hold the mirrored second
        // one, which is derived from the tile's width and its first two values.
        assertArrayEquals(new float[]{a[0], mirrored, a[2]}, b, 0.01f);
    }
}
