/*
 * Tests the final save screen's buttons and how it reports failures. Save writes to a folder named
 * after the app, and share goes through a chooser or straight to one app; the home button and the
 * third social button are covered too. Most tests open the screen directly with a 200x160 picture,
 * while the first walks the whole Blend flow to reach it. Shares are checked by resolving the
 * streamed content uri back to its file in the media store. The failure test blocks paths with
 * plain files or unmounts storage through ShadowEnvironment.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.elmelix.photo.mirror.blend.editor.ui.*;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FinalScreenTest {

    /** The final screen as the Blend sticker screen opens it, on a 200x160 picture. */
    private static FinalImageSaveActivity finalScreen() throws Exception {
        // storePathKey is set to "Blend" as in the Blend flow, where the flow test finds saved
        // names starting with "Blend_".
        Intent intent = new Intent(AppFlow.home(), FinalImageSaveActivity.class)
                .putExtra(AppConstants.imagePathKey, AppFlow.photo("Edited", "e.jpg", 200, 160).getPath())
                .putExtra(AppConstants.storePathKey, "Blend");
        return Robolectric.buildActivity(FinalImageSaveActivity.class, intent).setup().visible().get();
    }

    /** The share intent inside a chooser the screen started, checked to stream an image the media store holds. */
    private static Intent sharedImage(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The screen wraps its send intent in a chooser, which carries it in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return inStore(activity, chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    /** The given share intent, checked to stream an image the media store holds. */
    private static Intent inStore(Activity activity, Intent send) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only a media store uri passes, so the image must have been inserted into the store
        // rather than shared as a file path.
        assertTrue(uri.toString(), uri.toString().startsWith("content://media/"));
        try (Cursor row = activity.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // Decodes the file behind the store row; a width of 200 shows the full picture was
            // inserted.
            Bitmap image = BitmapFactory.decodeFile(row.getString(0));
            assertEquals(200, image.getWidth());
        }
        return send;
    }

    /** From the Blend flow, Save writes the picture under external storage/<app_name>/ and says so. */
    @Test
    public void saveFromFlowWritesPicture() throws Exception {
        AppFlow.photo("Camera", "a.jpg", 200, 160);
        Activity blend = AppFlow.blend();
        // Done on the blend screen and then on the sticker screen carries the picture on to the
        // final screen.
        blend.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        Activity sticker = AppFlow.next(blend);
        sticker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        FinalImageSaveActivity fin = AppFlow.next(sticker);
        AppFlow.click(fin, R.id.btnSave);
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Photo Mirror Blend Editor").listFiles();
        // Exactly one file, so one click of Save writes once.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().startsWith("Blend_"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        String shown = fin.getIntent().getStringExtra(AppConstants.imagePathKey);
        // The saved picture keeps the width of the one the screen was given.
        assertEquals(BitmapFactory.decodeFile(shown).getWidth(), picture.getWidth());
    }

    /** Share and WhatsApp insert the image in the media store and send it; WhatsApp targets its app, once. */
    @Test
    public void shareAndWhatsAppSendInsertedImage() throws Exception {
        FinalImageSaveActivity fin = finalScreen();
        AppFlow.click(fin, R.id.btnShare);
        // The chooser's intent names no package, so any app may take it.
        assertNull(sharedImage(fin).getPackage());
        AppFlow.click(fin, R.id.btnWhatsApp);
        Intent direct = inStore(fin, shadowOf(fin).getNextStartedActivity());
        assertEquals("com.whatsapp", direct.getPackage());
        // A second start here would mean the direct share also opened something else.
        assertNull(shadowOf(fin).getNextStartedActivity());
    }

    /** A blocked folder, a store that refuses the image, unmounted storage: each says so and sends nothing. */
    @Test
    public void saveAndShareFailuresAreReported() throws Exception {
        FinalImageSaveActivity fin = finalScreen();
        File root = Environment.getExternalStorageDirectory();
        String error = "The image could not be saved.";
        // A plain file at the folder's path means the folder cannot be made, and Save reports it.
        assertTrue(new File(root, "Photo Mirror Blend Editor").createNewFile()); // a file where the folder goes
        AppFlow.click(fin, R.id.btnSave);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Pictures").createNewFile()); // a file where the store writes
        AppFlow.click(fin, R.id.btnShare);
        // Inserting the image for sharing fails too, giving the second toast, and nothing is
        // started.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fin).getNextStartedActivity());
        // With storage unmounted, Save fails again and gives the third toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AppFlow.click(fin, R.id.btnSave);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    /** Home goes back to the home screen; the Instagram button answers with no Instagram app. */
    @Test
    public void homeAndInstagramButtons() throws Exception {
        FinalImageSaveActivity fin = finalScreen();
        AppFlow.click(fin, R.id.btnFacebook);
        // The app is not installed here, so the button answers with this toast.
        assertEquals("Instagram App is not installed", ShadowToast.getTextOfLatestToast());
        AppFlow.click(fin, R.id.btnHome);
        Intent home = shadowOf(fin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home goes back with CLEAR_TOP, so the screens above the home screen are cleared, and
        // this screen finishes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(fin.isFinishing());
    }
}
