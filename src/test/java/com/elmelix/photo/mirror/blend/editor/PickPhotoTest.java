/*
 * Walks the photo picker from the home buttons through the album list, an album's grid, the
 * one-photo selection strip with its counter, back navigation and Done. Three 40 × 40 photos in
 * two albums get fixed modification times, so every order checked is set by those times. The
 * private fields albums and images are read by reflection so order is checked without relying on
 * row views.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelix.photo.mirror.blend.editor.model.AlbumItem;
import com.elmelix.photo.mirror.blend.editor.model.ImageItem;
import com.elmelix.photo.mirror.blend.editor.ui.*;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Pick a photo: albums, an album's grid, the one-photo selection, Done. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {
    MainActivity home;
    File older, newer, trip;

    @Before
    public void photos() throws Exception {
        home = AppFlow.home();
        older = AppFlow.photo("Camera", "a.jpg", 40, 40);
        newer = AppFlow.photo("Camera", "b.jpg", 40, 40);
        trip = AppFlow.photo("Trips", "c.jpg", 40, 40);
        // Trips falls between the two Camera photos: older at 1.0e12 ms, trip at 1.5e12, newer at
        // 2.0e12.
        older.setLastModified(1_000_000_000_000L);
        trip.setLastModified(1_500_000_000_000L);
        newer.setLastModified(2_000_000_000_000L);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void albumsGridSelectionAndBack() throws Exception {
        AppFlow.click(home, R.id.btnBlend);
        Activity picker = AppFlow.next(home);
        // loading the albums leaves the UI thread's priority as it was
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
        ListView albums = picker.findViewById(R.id.listView);
        GridView grid = picker.findViewById(R.id.gridView);
        TextView counter = picker.findViewById(R.id.txtTotalImg), title = picker.findViewById(R.id.toolbar_title);
        assertEquals(2, albums.getAdapter().getCount());
        View camera = albums.getAdapter().getView(0, null, albums), trips = albums.getAdapter().getView(1, null, albums);
        assertEquals("Camera (2)", text(camera, R.id.album_name) + " " + text(camera, R.id.album_total));
        assertEquals("Trips (1)", text(trips, R.id.album_name) + " " + text(trips, R.id.album_total));
        // The Camera album's cover is its newest photo, newer.
        assertEquals(newer.getPath(), ((List<AlbumItem>) getField(picker, "albums")).get(0).getCover());

        counter.performClick();
        // The counter acts as Done; tapped with nothing chosen, it only warns.
        assertEquals("Please select 1 mirror(s)", ShadowToast.getTextOfLatestToast());
        albums.performItemClick(camera, 0, 0);
        assertEquals(View.GONE, albums.getVisibility());
        assertEquals("Camera", title.getText().toString());
        List<ImageItem> images = getField(picker, "images");
        // Inside an album, photos run newest first.
        assertEquals(newer.getPath(), images.get(0).path);
        assertEquals(older.getPath(), images.get(1).path);

        // The counter shows chosen/allowed until the one allowed photo is chosen, then turns into
        // "Done".
        assertEquals("0/1", counter.getText().toString());
        grid.performItemClick(null, 0, 0);
        assertEquals("Done", counter.getText().toString());
        grid.performItemClick(null, 1, 1);
        // The limit is one: a second pick is refused with a toast and the count stays.
        assertEquals("Can't select more than 1 mirror(s)", ShadowToast.getTextOfLatestToast());
        RecyclerView strip = picker.findViewById(R.id.recyclerView);
        // idle lets the selection strip lay out its row so that row's delete button can be tapped.
        AppFlow.idle();
        // Removing the picked photo from the strip frees the slot, so position 1, older, can be
        // picked next.
        strip.getChildAt(0).findViewById(R.id.delete_img).performClick();
        assertEquals("0/1", counter.getText().toString());
        grid.performItemClick(null, 1, 1);
        assertEquals("Done", counter.getText().toString());

        // Back from a grid returns to the album list and keeps the picker and its selection; the
        // picker doesn't finish.
        picker.onBackPressed();
        assertEquals("Album", title.getText().toString());
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertFalse(picker.isFinishing());

        counter.performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(InitialCropActivity.class.getName(), next.getComponent().getClassName());
        // Done passes the chosen photo's path, older's, and in the Blend flow opens the crop
        // screen.
        assertEquals(older.getPath(), next.getStringExtra(AppConstants.imageListKey));
    }

    @Test
    public void doneInMirrorFlowOpensMirrorScreen() throws Exception {
        Activity mirror = AppFlow.pick(home, R.id.btnMirror, "Trips");
        assertTrue(mirror instanceof MirrorActivity);
        assertEquals(trip.getPath(), mirror.getIntent().getStringExtra(AppConstants.imageListKey));
    }
}
