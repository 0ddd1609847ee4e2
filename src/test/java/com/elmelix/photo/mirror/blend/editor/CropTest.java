/*
 * Tests the crop screens at the start of the Blend flow and when the blend screen asks for another
 * photo layer. Colour checks follow the four quadrants of AppFlow.photo through turns and crops.
 * crop() waits for the crop view's decode, applies turns in order and presses Done. Results then
 * reach the blend screen through MainActivity.croppedBitmap, with relSave holding one child layout
 * per photo layer. uriOf() turns a file into the media store uri that a gallery pick returns, and
 * the last test covers a file that cannot be decoded.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelix.photo.mirror.blend.editor.ui.*;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

/** Crop: the crop screens hand their picture to the blend screen. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /** Asserts the colours at the centres of the four quadrants, in reading order. */
    static void quadrants(Bitmap b, int... colours) {
        // Samples the centre of each quadrant: for a 160x160 bitmap, i = 0 reads (40, 40) and i =
        // 3 reads (120, 120).
        for (int i = 0; i < 4; i++) {
            int p = b.getPixel(b.getWidth() * (1 + i % 2 * 2) / 4, b.getHeight() * (1 + i / 2 * 2) / 4);
            assertTrue("quadrant " + i, near(p, colours[i]));
        }
    }

    /** Whether two colours match within JPEG's and RGB_565's error. */
    static boolean near(int p, int c) {
        // Sums the red, green and blue differences and ignores alpha; red against (230, 20, 10)
        // gives 25 + 20 + 10 = 55, under the limit of 90.
        return Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c))
                + Math.abs(Color.blue(p) - Color.blue(c)) < 90;
    }

    static Bitmap overlay(RelativeLayout layer) {
        // A layer's second child is its photo ImageView; the cast fails if it holds anything but a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) layer.getChildAt(1)).getDrawable()).getBitmap();
    }

    /** Waits until the crop view has decoded its picture, then crops it. */
    static void crop(Activity crop, int... turns) throws Exception {
        // Reads the crop view's private bitmap field by reflection, because decoding runs in the
        // background; renaming that field breaks every crop test.
        AppFlow.waitFor(() -> ReflectionHelpers.getField(crop.findViewById(R.id.cropImageView), "bitmap") != null);
        for (int turn : turns) AppFlow.click(crop, turn);
        // Done is sent as a menu item, the way the toolbar would send it.
        crop.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
    }

    @Test
    public void initialCropTurnsAndCropsIntoBlend() throws Exception {
        AppFlow.photo("Camera", "a.jpg", 200, 160);
        Activity crop = AppFlow.pick(AppFlow.home(), R.id.btnBlend, "Camera");
        // Two right turns and one left leave one clockwise quarter turn.
        crop(crop, R.id.rightRotate, R.id.rightRotate, R.id.leftRotate);
        AppFlow.waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Bitmap cropped = MainActivity.croppedBitmap;
        // Cropping the turned 160x200 picture gives a square as wide as its shorter side, 160x160.
        assertEquals(160, cropped.getWidth());
        assertEquals(160, cropped.getHeight());
        // The clockwise turn puts the old bottom-left quadrant at the top-left.
        quadrants(cropped, AppFlow.BL, AppFlow.TL, AppFlow.BR, AppFlow.TR);
        assertTrue(crop.isFinishing());

        Activity blend = AppFlow.next(crop);
        assertTrue(blend instanceof BlendActivity);
        RelativeLayout relSave = blend.findViewById(R.id.relSave);
        assertEquals(1, relSave.getChildCount());
        Bitmap shown = overlay((RelativeLayout) relSave.getChildAt(0));
        // The first layer is scaled to the screen's width.
        assertEquals(blend.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        quadrants(shown, AppFlow.BL, AppFlow.TL, AppFlow.BR, AppFlow.TR);
    }

    @Test
    public void photoTabCropsAnotherLayerIntoBlend() throws Exception {
        AppFlow.photo("Camera", "a.jpg", 200, 160);
        Activity blend = AppFlow.blend();
        File photo = AppFlow.photo("Trips", "t.jpg", 100, 300);

        AppFlow.click(blend, R.id.photoLayout);
        ShadowActivity.IntentForResult pick = shadowOf(blend).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The photo-layer flow uses request code 1 for the pick and 3 for the crop.
        assertEquals(1, pick.requestCode);
        shadowOf(blend).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uriOf(photo)));
        ShadowActivity.IntentForResult cropIntent = shadowOf(blend).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cropIntent.intent.getComponent().getClassName());
        assertEquals(3, cropIntent.requestCode);
        // The crop gets the file path resolved from the content uri, not the uri itself.
        assertEquals(photo.getPath(), cropIntent.intent.getStringExtra(AppConstants.imageListKey));

        Activity crop = Robolectric.buildActivity(CropActivity.class, cropIntent.intent).setup().visible().get();
        crop(crop, R.id.rightRotate);
        AppFlow.waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // After one right turn the 100x300 photo is 300x100, so its square crop is 100 wide.
        assertEquals(100, MainActivity.croppedBitmap.getWidth());
        shadowOf(blend).receiveResult(cropIntent.intent, Activity.RESULT_OK, null);
        RelativeLayout relSave = blend.findViewById(R.id.relSave);
        // The new layer is added above the first, and BlendActivity.overlayImage now points to it.
        assertEquals(2, relSave.getChildCount());
        RelativeLayout top = (RelativeLayout) relSave.getChildAt(1);
        quadrants(overlay(top), AppFlow.BL, AppFlow.TL, AppFlow.BR, AppFlow.TR);
        assertSame(top.getChildAt(1), BlendActivity.overlayImage);
    }

    /** The media store's content uri of a file, as a gallery pick returns it. */
    static Uri uriOf(File file) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The file must already have a media store row with that path; with none, moveToFirst
        // finds nothing and getLong throws.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(images, new String[]{"_id"}, "_data=?",
                new String[]{file.getPath()}, null)) {
            c.moveToFirst();
            return ContentUris.withAppendedId(images, c.getLong(0));
        }
    }

    @Test
    public void unreadableFileShowsErrorWhoseOkCloses() throws Exception {
        // Home opens first, and the broken file is written before pick() so that the picker lists
        // its album.
        MainActivity home = AppFlow.home();
        File bad = new File(Environment.getExternalStorageDirectory(), "Broken/x.jpg");
        bad.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(bad)) {
            // Plain text under a .jpg name, so decoding fails and the crop shows its storage
            // error.
            w.write("not a picture");
        }
        Activity crop = AppFlow.pick(home, R.id.btnBlend, "Broken");
        AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(crop.getString(R.string.sdcard_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The crop stays open until the dialog's OK is pressed.
        assertFalse(crop.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertTrue(crop.isFinishing());
    }
}
