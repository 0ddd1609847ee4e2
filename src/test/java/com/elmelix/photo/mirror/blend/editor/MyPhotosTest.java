/*
 * Tests My Photos and its gallery against real files. saved writes solid-colour JPEGs into the
 * folder the final screen uses and back-dates them so the list order is known. tapInMyPhotos opens
 * the grid from home and taps one position, and the gallery is then reached through the next
 * started activity. The list and the selected position are statics of MyPhotoActivity, so they
 * outlive a single test.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import com.elmelix.photo.mirror.blend.editor.scrollgalleryview.ScrollGalleryView;
import com.elmelix.photo.mirror.blend.editor.ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyPhotosTest {

    /** A solid-colour JPEG in the folder the final screen saves to, last changed ageSeconds ago. */
    private static File saved(String name, int colour, int ageSeconds) throws Exception {
        // A 120 × 90 bitmap of one colour; at quality 100 the JPEG stays close to that colour,
        // which the gallery's colour check needs.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File dir = new File(Environment.getExternalStorageDirectory(), "Photo Mirror Blend Editor");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Back-dating by ageSeconds sets the order regardless of write order: age 0 is the newest.
        file.setLastModified(System.currentTimeMillis() - ageSeconds * 1000L);
        return file;
    }

    /** From home, opens My Photos and taps the photo at the given position. */
    private static MyPhotoActivity tapInMyPhotos(MainActivity home, int position) throws Exception {
        AppFlow.click(home, R.id.btnMyPhotos);
        MyPhotoActivity myPhotos = AppFlow.next(home);
        GridView grid = myPhotos.findViewById(R.id.gridView);
        // performItemClick with the adapter's own view for that position reaches the grid's item
        // listener as a tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return myPhotos;
    }

    /** My Photos lists the saved photos newest first and opens the gallery at the one tapped. */
    @Test
    public void listsSavedPhotosNewestFirstAndOpensTapped() throws Exception {
        MainActivity home = AppFlow.home();
        MyPhotoActivity.selectedPosition = 0; // a static: other tests may have left 1 in it
        File older = saved("b.png", Color.RED, 60), newer = saved("a.png", Color.BLUE, 0);
        MyPhotoActivity myPhotos = tapInMyPhotos(home, 1);
        // Newest first: the file aged 0 comes before the one aged 60.
        assertEquals(Arrays.asList(newer.getAbsolutePath(), older.getAbsolutePath()), MyPhotoActivity.imagePaths);
        assertEquals(1, MyPhotoActivity.selectedPosition);
        assertEquals(MyPhotoGalleryActivity.class.getName(),
                shadowOf(myPhotos).getNextStartedActivity().getComponent().getClassName());
    }

    /** A file in the folder that is no picture opens in the gallery as an empty page. */
    @Test
    public void galleryOpensFileThatIsNoPicture() throws Exception {
        MainActivity home = AppFlow.home();
        File dir = new File(Environment.getExternalStorageDirectory(), "Photo Mirror Blend Editor");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "broken.jpg"))) {
            // Text bytes can't be decoded as an image, yet the gallery must still open at item 0
            // and stay open.
            out.write("no picture".getBytes());
        }
        MyPhotoGalleryActivity gallery = AppFlow.next(tapInMyPhotos(home, 0));
        assertEquals(0, ((ScrollGalleryView) gallery.findViewById(R.id.scroll_gallery_view)).getCurrentItem());
        assertFalse(gallery.isFinishing());
    }

    /** The colour at the centre of the gallery's page as the window draws it. */
    private static int shownColour(MyPhotoGalleryActivity gallery) {
        View root = gallery.getWindow().getDecorView();
        // The whole decor view is drawn, so the colour is what the window shows.
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        View pager = ((ScrollGalleryView) gallery.findViewById(R.id.scroll_gallery_view)).getChildAt(0);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        return window.getPixel(at[0] + pager.getWidth() / 2, at[1] + pager.getHeight() / 2);
    }

    /** The gallery shows the tapped photo; share sends it; delete removes it; emptied, it goes home. */
    @Test
    public void galleryShowsSharesAndDeletesTappedPhoto() throws Exception {
        MainActivity home = AppFlow.home();
        File third = saved("c.png", Color.RED, 120), second = saved("b.png", Color.GREEN, 60);
        saved("a.png", Color.BLUE, 0);
        // Newest first, the list is a.png, b.png, c.png, so position 1 is the green b.png.
        MyPhotoGalleryActivity gallery = AppFlow.next(tapInMyPhotos(home, 1));
        ScrollGalleryView view = gallery.findViewById(R.id.scroll_gallery_view);
        assertEquals(1, view.getCurrentItem());
        int shown = shownColour(gallery);
        // JPEG shifts the colour a little, hence thresholds rather than an exact match.
        assertTrue(Integer.toHexString(shown), Color.green(shown) > 200 && Color.red(shown) < 50 && Color.blue(shown) < 50);

        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share carries a file Uri of the shown photo.
        assertEquals(Uri.fromFile(second), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Three confirmed deletes empty the list one at a time; the first removes only the shown
        // photo, b.png, and leaves c.png.
        for (int left = 2; left >= 0; left--) {
            gallery.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppFlow.idle();
            assertEquals(left, MyPhotoActivity.imagePaths.size());
            if (left == 2) {
                assertFalse(second.exists());
                assertTrue(third.exists());
            }
            // Each delete leads to a newly started gallery, which the loop follows; the gallery
            // started after the last delete is finishing and starts home with CLEAR_TOP.
            gallery = AppFlow.next(gallery);
        }
        assertTrue(gallery.isFinishing());
        Intent back = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
