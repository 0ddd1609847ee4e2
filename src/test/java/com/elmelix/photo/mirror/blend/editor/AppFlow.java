/*
 * Drives the app through its real screens under Robolectric, so tests can start at the launcher
 * and reach the crop, blend and later screens the way a user does. photo() puts a four-colour JPEG
 * on external storage for the pickers to find, and the quadrant constants let tests check where
 * each colour ends up after turns and crops. Screen changes go through next(), which takes the
 * intent the previous activity queued and builds that activity. idle() and waitFor() must run
 * between steps, because posted main-thread work and background decoding only show up once the
 * main looper is run.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelix.photo.mirror.blend.editor.ui.MainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import apphost.AppStart;

/** Test helpers that walk the app as a user would, from its start. */
public class AppFlow {

    /** Quadrant colours of {@link #photo}: top-left, top-right, bottom-left, bottom-right. */
    public static final int TL = Color.RED, TR = Color.GREEN, BL = Color.BLUE, BR = Color.YELLOW;

    /** The launcher screen, started by the host as the launcher does. */
    public static MainActivity home() throws Exception {
        // The cast assumes the host's launch returns the launcher activity; any other screen fails
        // here with a ClassCastException.
        return (MainActivity) AppStart.launch().get();
    }

    /** Writes a JPEG of four coloured quadrants under external storage, in the given folder. */
    public static File photo(String folder, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colours = {TL, TR, BL, BR};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colours[i]);
            // Column and row come from i modulo 2 and i divided by 2; for a 200x160 picture, i = 3
            // (bottom-right) gives left 100 and top 80.
            int left = i % 2 * width / 2, top = i / 2 * height / 2;
            canvas.drawRect(left, top, left + width / 2, top + height / 2, paint);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps JPEG error low, which CropTest.near relies on when it compares
            // colours after decoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Starts the activity that {@code from} asked for, as the system would, up to visible. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        // Takes and removes the oldest started intent; if from started nothing, this is null and
        // the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // visible() attaches the window, so views are laid out and have the sizes that tests read.
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** Runs what the main thread has queued. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to thirty seconds for background work (AsyncTask, decoders) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of 50 ms make the thirty seconds, and each round runs the main queue so that
        // results posted back from background threads land.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more, so a condition that turns true on the last round still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Clicks a view of {@code activity} by id. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** From the home screen, opens the picker with the given button, opens the album and picks its first photo. */
    public static Activity pick(MainActivity home, int button, String album) throws Exception {
        click(home, button);
        Activity picker = next(home);
        ListView albums = picker.findViewById(R.id.listView);
        // Builds a fresh row for each position to read its album name, and clicks every row whose
        // name matches exactly.
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            View row = albums.getAdapter().getView(i, null, albums);
            if (((TextView) row.findViewById(R.id.album_name)).getText().toString().equals(album)) {
                albums.performItemClick(row, i, i);
            }
        }
        android.widget.GridView grid = picker.findViewById(R.id.gridView);
        // Always takes the grid's first photo, so a test that needs one particular photo must make
        // it the album's only one.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Clicking txtTotalImg is what makes the picker start the next screen, which next() then
        // builds.
        click(picker, R.id.txtTotalImg);
        return next(picker);
    }

    /** From the home screen, picks the Camera album's first photo in the Blend flow, crops it and opens the blend screen. */
    public static Activity blend() throws Exception {
        Activity crop = pick(home(), R.id.btnBlend, "Camera");
        CropTest.crop(crop);
        // The crop starts the blend screen only after background work, so its intent is awaited
        // before next() takes it.
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        return next(crop);
    }
}
