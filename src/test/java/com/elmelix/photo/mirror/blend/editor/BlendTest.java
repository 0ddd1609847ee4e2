/*
 * Tests the blend screen reached through the real flow. Every test starts from a 200x160 photo in
 * the Camera album, picked, cropped and opened via AppFlow.blend(), and frame is the background
 * image behind the photo layers. Background thumbnails live in a RecyclerView where position 0
 * opens the gallery and later positions are built-in backgrounds, each with a border view that
 * marks the choice. Gallery picks and crops are answered by hand through ShadowActivity, and the
 * cropped picture reaches the blend screen through MainActivity.croppedBitmap rather than the
 * result intent, which is why these results carry null data.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmelix.photo.mirror.blend.editor.ui.*;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Blend: backgrounds, own background, sliders, back and Done on the blend screen. */
@RunWith(RobolectricTestRunner.class)
public class BlendTest {
    Activity blend;
    ImageView frame;

    @Before
    public void blendScreen() throws Exception {
        AppFlow.photo("Camera", "a.jpg", 200, 160);
        blend = AppFlow.blend();
        frame = blend.findViewById(R.id.frameImage);
    }

    /** A drawable's pixel one in from its top-left corner, drawn at 20x20. */
    static int pixel(Drawable d) {
        // A drawable draws nothing useful until it has bounds; reading (1,1) rather than (0,0)
        // keeps off the outermost row and column of pixels.
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 20, 20);
        d.draw(new Canvas(b));
        return b.getPixel(1, 1);
    }

    private View item(int position, int id) {
        RecyclerView list = blend.findViewById(R.id.recyclerView);
        // Only positions laid out on screen have a view holder; an off-screen position gives null,
        // and this line throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void backgroundThumbnailSetsFrameAndHighlight() throws Exception {
        int bg1 = BitmapFactory.decodeResource(blend.getResources(), R.drawable.bg1).getPixel(0, 0);
        int bg2 = BitmapFactory.decodeResource(blend.getResources(), R.drawable.bg2).getPixel(0, 0);
        // Guards the test itself: if both backgrounds shared a corner colour, the frame checks
        // could not tell them apart.
        assertFalse(CropTest.near(bg1, bg2));
        // On opening, the frame shows bg1 and thumbnail 1's border is drawn, since position 0 is
        // the gallery entry.
        AppFlow.waitFor(() -> frame.getDrawable() != null && CropTest.near(pixel(frame.getDrawable()), bg1));
        assertNotEquals(0, Color.alpha(pixel(item(1, R.id.border).getBackground())));

        // Choosing position 2 moves the highlight: its border gets colour and position 1's border
        // becomes fully transparent.
        item(2, R.id.imageView).performClick();
        AppFlow.waitFor(() -> frame.getDrawable() != null && CropTest.near(pixel(frame.getDrawable()), bg2));
        assertNotEquals(0, Color.alpha(pixel(item(2, R.id.border).getBackground())));
        assertEquals(0, Color.alpha(pixel(item(1, R.id.border).getBackground())));
    }

    @Test
    public void galleryThumbnailCropsOwnBackground() throws Exception {
        File photo = AppFlow.photo("Trips", "t.jpg", 300, 100);
        item(0, R.id.imageView).performClick();
        // A pick from this thumbnail uses request code 6, and its crop uses 5; both differ from
        // the photo-layer flow's 1 and 3.
        ShadowActivity.IntentForResult pick = shadowOf(blend).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(6, pick.requestCode);
        // Answers the pick as a gallery would, with the photo's media store uri.
        shadowOf(blend).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(CropTest.uriOf(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(blend).getNextStartedActivityForResult();
        assertEquals(5, crop.requestCode);
        Activity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().visible().get();
        CropTest.crop(cropper);
        // The crop finishes itself once it has handed the picture over, and only then is its
        // result delivered to the blend screen.
        AppFlow.waitFor(cropper::isFinishing);
        shadowOf(blend).receiveResult(crop.intent, Activity.RESULT_OK, null);

        Bitmap shown = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // The 300x100 photo is cropped to a 100x100 square with no turn, so its quadrants keep
        // their order.
        assertEquals(100, shown.getWidth());
        assertEquals(100, shown.getHeight());
        CropTest.quadrants(shown, AppFlow.TL, AppFlow.TR, AppFlow.BL, AppFlow.BR);
        RelativeLayout relSave = blend.findViewById(R.id.relSave);
        // An own background replaces the frame picture and adds no photo layer, and the save area
        // is sized to the frame's height.
        assertEquals(1, relSave.getChildCount());
        assertEquals(frame.getHeight(), relSave.getLayoutParams().height);
    }

    @Test
    public void slidersChangeTopLayer() throws Exception {
        // Layers are the children of relSave, and each layer's second child is the photo overlay
        // that the sliders act on.
        RelativeLayout layer = (RelativeLayout) ((RelativeLayout) blend.findViewById(R.id.relSave)).getChildAt(0);
        ImageView overlay = (ImageView) layer.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // The tap on the layer comes before the sliders, because the opacity slider otherwise asks
        // for a touch on the mirror.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        AppFlow.click(blend, R.id.blendLayout);
        SeekBar border = blend.findViewById(R.id.borderSeekbar), opacity = blend.findViewById(R.id.opacitySeekbar);
        assertEquals(View.VISIBLE, blend.findViewById(R.id.seekbarDisplay).getVisibility());

        border.setProgress(200);
        // The border slider sets the overlay's alpha to its max minus progress, so raising it
        // fades the layer.
        assertEquals(border.getMax() - 200, overlay.getImageAlpha());

        Bitmap before = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        // Half height and column 20 sit inside the faded border, so the alpha there starts below
        // half.
        int edge = before.getHeight() / 2;
        assertTrue(Color.alpha(before.getPixel(20, edge)) < 128);
        // Opacity 5 leaves that point fully opaque at the same width, and the level is recorded in
        // the content description.
        opacity.setProgress(5);
        Bitmap after = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        assertEquals("5", overlay.getContentDescription());
        assertEquals(255, Color.alpha(after.getPixel(20, edge)));
        assertEquals(before.getWidth(), after.getWidth());
    }

    /** A crop of a new photo that comes back with no picture changes nothing and asks for no other crop. */
    @Test
    public void cropWithoutPictureStartsNothing() throws Exception {
        File photo = AppFlow.photo("Trips", "t.jpg", 300, 100);
        AppFlow.click(blend, R.id.photoLayout);
        ShadowActivity.IntentForResult pick = shadowOf(blend).getNextStartedActivityForResult();
        shadowOf(blend).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(CropTest.uriOf(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(blend).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        // With no cropped picture waiting, the crop result below has nothing to add.
        MainActivity.croppedBitmap = null;
        while (shadowOf(blend).getNextStartedActivityForResult() != null) ; // what came before
        shadowOf(blend).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(blend).getNextStartedActivityForResult());
        // This is still the single layer from the first crop.
        assertEquals(1, ((RelativeLayout) blend.findViewById(R.id.relSave)).getChildCount());
    }

    /** With no photo layer yet (the crop gave no picture), the sliders change nothing; opacity asks for a touch. */
    @Test
    public void slidersWithoutLayer() {
        // Clearing the shared statics gives a blend screen with no photo layer at all.
        MainActivity.croppedBitmap = null;
        BlendActivity.overlayImage = null; // as at a fresh start
        BlendActivity.sourceBitmap = null;
        Activity empty = Robolectric.buildActivity(BlendActivity.class).setup().visible().get();
        AppFlow.click(empty, R.id.blendLayout);
        ((SeekBar) empty.findViewById(R.id.borderSeekbar)).setProgress(200);
        ((SeekBar) empty.findViewById(R.id.opacitySeekbar)).setProgress(0);
        assertEquals("Please touch on mirror first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneSavesCaptureAndBackAsks() throws Exception {
        // Done saves captureLayout as a picture of exactly its size and passes the file path to
        // the sticker screen.
        blend.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        Intent next = shadowOf(blend).getNextStartedActivity();
        assertEquals(AddStickerActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra(AppConstants.imageSharePathKey));
        assertTrue(saved.exists());
        View capture = blend.findViewById(R.id.captureLayout);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(capture.getWidth(), picture.getWidth());
        assertEquals(capture.getHeight(), picture.getHeight());

        blend.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit without save changes?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Back only asks; the screen finishes once the positive button is clicked and the main
        // queue runs.
        assertFalse(blend.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertTrue(blend.isFinishing());
    }
}
