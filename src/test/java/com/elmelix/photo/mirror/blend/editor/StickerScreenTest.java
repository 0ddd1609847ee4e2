/*
 * Drives the sticker screens reached by Done in the Blend and Mirror flows, using their views,
 * menus and dialogs plus a few private fields read by reflection. open makes a 200 × 160 photo,
 * walks the chosen flow and presses Done. It then waits until the shared
 * InitialCropActivity.stickerItems list is full and the filter strip has its adapter, because both
 * fill in the background. Results are checked on pictures: shot draws a view into a bitmap, box
 * finds the S0 colour, and near and lum compare colours with tolerances that survive scaling and
 * JPEG.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elmelix.photo.mirror.blend.editor.filters.FilterFactory;
import com.elmelix.photo.mirror.blend.editor.stickerview.StickerView;
import com.elmelix.photo.mirror.blend.editor.stickerview.TextSticker;
import com.elmelix.photo.mirror.blend.editor.ui.AddStickerActivity;
import com.elmelix.photo.mirror.blend.editor.ui.FinalImageSaveActivity;
import com.elmelix.photo.mirror.blend.editor.ui.InitialCropActivity;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The two sticker screens reached from the app's start: filters, stickers, text, overlay, Done. */
@RunWith(RobolectricTestRunner.class)
public class StickerScreenTest {
    private static final int S0 = 0xFFF23030; // colour of sticker s0

    /** Walks from home through the Blend (crop, blend) or Mirror flow to its sticker screen, loaded. */
    private static Activity open(int button) throws Exception {
        AppFlow.photo("Camera", "a.jpg", 200, 160);
        Activity a = button == R.id.btnBlend ? AppFlow.blend() : AppFlow.pick(AppFlow.home(), button, "Camera");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        Activity s = AppFlow.next(a);
        RecyclerView filters = s.findViewById(R.id.recyclerView_filter);
        // Both conditions must hold before the screen's strips and sticker pages can be used.
        AppFlow.waitFor(() -> InitialCropActivity.stickerItems.size() == 392 && filters.getAdapter() != null);
        return s;
    }

    private static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The bounds {left, top, right, bottom} of the pixels in sticker s0's colour. */
    private static int[] box(Bitmap b) {
        // Bounds start inverted, with left at the width and right at -1, so each matching pixel
        // can only widen them; with no match, right stays below left.
        int[] r = {b.getWidth(), b.getHeight(), -1, -1};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (near(S0, b.getPixel(x, y))) {
                    r = new int[]{Math.min(r[0], x), Math.min(r[1], y), Math.max(r[2], x), Math.max(r[3], y)};
                }
            }
        }
        return r;
    }

    private static List<?> stickers(Activity s) {
        // The sticker view keeps what was added in a private list named stickers, so its size
        // counts the stickers.
        return ReflectionHelpers.getField(s.findViewById(R.id.sticker_view), "stickers");
    }

    private static Bitmap preview(Activity s) {
        return ((BitmapDrawable) ((ImageView) s.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    private static void tapFilter(Activity s, int position) {
        ((RecyclerView) s.findViewById(R.id.recyclerView_filter)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the sticker picker and selects the first sticker of each page given. */
    private static void pickStickers(Activity s, int... pages) {
        AppFlow.click(s, R.id.btnSticker);
        ViewPager pager = s.findViewById(R.id.viewpager);
        for (int page : pages) {
            pager.setCurrentItem(page);
            // After setCurrentItem the pager creates the page only once idle has run; the page's
            // root view is the grid.
            AppFlow.idle();
            GridView grid = (GridView) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(page).getView();
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        }
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Brightness, which JPEG keeps at full resolution (unlike colour). */
    private static int lum(int c) {
        // Weights are per thousand and sum to 1000, so white gives 255 and black gives 0; pure red
        // gives 255 × 299 / 1000 = 76.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    private static boolean near(int a, int b) {
        // Alpha is ignored and the three differences are summed: differences of 10, 10 and 9 (29)
        // count as near, while 10, 10 and 10 do not.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 30;
    }

    /** 18 thumbnails; a tap filters the preview, the first restores the photo. */
    @Test
    public void filterThumbnailsFilterThePreview() throws Exception {
        for (int button : new int[]{R.id.btnBlend, R.id.btnMirror}) {
            Activity s = open(button);
            AppFlow.click(s, R.id.btnFilter);
            assertEquals(18, ((RecyclerView) s.findViewById(R.id.recyclerView_filter)).getAdapter().getItemCount());
            Bitmap source = preview(s);
            // A non-square source lets the next check catch a preview that loses the photo's
            // proportions.
            assertNotEquals(source.getWidth(), source.getHeight());
            // the filtered preview keeps the photo's shape
            Bitmap plain = Bitmap.createScaledBitmap(source, 700, 700 * source.getHeight() / source.getWidth(), false);
            tapFilter(s, 3);
            // Position 3 must equal exactly the black-and-white filter run on that scaled picture,
            // and it must differ from the unfiltered one.
            assertTrue(preview(s).sameAs(FilterFactory.bwFilter().processFilter(plain)));
            assertFalse(preview(s).sameAs(plain));
            tapFilter(s, 0);
            assertTrue(preview(s).sameAs(plain));
        }
    }

    /** Stickers picked on two pages are added on confirm; cancel adds none. */
    @Test
    public void pickedStickersAddedOnConfirmOnly() throws Exception {
        Activity s = open(R.id.btnBlend);
        pickStickers(s, 0, 1);
        // Picks made across pages are counted before anything is added.
        assertEquals("2", ((TextView) s.findViewById(R.id.stickerCount)).getText().toString());
        AppFlow.click(s, R.id.stickerCheck);
        assertEquals(2, stickers(s).size());
        // The confirm emptied the shared list and refills it in the background, so the next pick
        // waits for the full list again.
        AppFlow.waitFor(() -> InitialCropActivity.stickerItems.size() == 392);
        pickStickers(s, 2);
        // Cancelling drops the pick from page 2, so the count stays at the two confirmed stickers.
        AppFlow.click(s, R.id.stickerCross);
        assertEquals(2, stickers(s).size());
    }

    /** The refill after a confirm reaches the shared list only on the UI thread; a confirm before adds nothing. */
    @Test
    public void stickerRefillLandsOnUiThread() throws Exception {
        Activity s = open(R.id.btnMirror);
        pickStickers(s, 0);
        // The confirm is clicked directly, so nothing it posts to the UI thread runs until the
        // test lets it.
        s.findViewById(R.id.stickerCheck).performClick();
        assertEquals(1, stickers(s).size());
        Thread.sleep(500); // the background fill is done; the UI thread has not run since
        // The list is still empty although the background work is done, so the refill only reaches
        // the list through the UI thread.
        assertTrue(InitialCropActivity.stickerItems.isEmpty());
        s.findViewById(R.id.btnSticker).performClick();
        s.findViewById(R.id.stickerCheck).performClick();
        // Confirming while the list is empty adds no sticker.
        assertEquals(1, stickers(s).size());
        AppFlow.waitFor(() -> InitialCropActivity.stickerItems.size() == 392);
        // Refilled items start unselected, so the earlier pick doesn't carry over.
        assertFalse(InitialCropActivity.stickerItems.get(0).isSelected());
    }

    /** A text sticker from the dialog takes a colour, a font and a shadow. */
    @Test
    public void textStickerTakesColourFontShadow() throws Exception {
        Activity s = open(R.id.btnMirror);
        AppFlow.click(s, R.id.btnText);
        AppFlow.click(s, R.id.fontAdd);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Hello");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppFlow.idle();
        TextSticker text = (TextSticker) stickers(s).get(0);
        assertEquals("Hello", text.getText());
        // The sticker's private paint is read so that colour, font and shadow are checked where
        // the drawing uses them.
        TextPaint paint = ReflectionHelpers.getField(text, "paint");

        AppFlow.click(s, R.id.fontColor);
        View picker = s.findViewById(R.id.picker1);
        // A touch at the picker's horizontal middle, 5 px from the top, gives hue 180 at full
        // saturation and value.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 5);
        int cyan = AddStickerActivity.hsvToColor(180, 1, 1);
        assertEquals(cyan, paint.getColor());
        Bitmap shown = shot(s.findViewById(R.id.sticker_view));
        int[] p = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(p, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        // More than 50 pixels of exactly that colour show the colour is drawn, not only stored.
        assertTrue(Arrays.stream(p).filter(c -> c == cyan).count() > 50);

        AppFlow.click(s, R.id.fontType);
        RecyclerView fonts = s.findViewById(R.id.font_list);
        TextView font = fonts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textView);
        font.performClick();
        // assertSame requires the paint to hold the very Typeface object that the font row shows.
        assertSame(font.getTypeface(), paint.getTypeface());

        AppFlow.click(s, R.id.fontShadow);
        View shadowPicker = s.findViewById(R.id.picker3);
        // The same point on the shadow picker gives hue 180 at half saturation.
        touch(shadowPicker, MotionEvent.ACTION_DOWN, shadowPicker.getWidth() / 2f, 5);
        ((SeekBar) s.findViewById(R.id.radiusSeekbar)).setProgress(12);
        assertEquals(12f, paint.getShadowLayerRadius(), 0);
        assertEquals(AddStickerActivity.hsvToColor(180, 0.5f, 1), paint.getShadowLayerColor());
    }

    /** One finger drags a sticker. */
    @Test
    public void dragMovesSticker() throws Exception {
        Activity s = open(R.id.btnBlend);
        pickStickers(s, 0);
        AppFlow.click(s, R.id.stickerCheck);
        View view = s.findViewById(R.id.sticker_view);
        int[] before = box(shot(view));
        // Touching the centre of the S0 box makes sure the touch lands on the sticker.
        int x = (before[0] + before[2]) / 2, y = (before[1] + before[3]) / 2;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 30, y + 10);
        // The two moves total (60, 20), and the box must shift by exactly that, within a pixel.
        touch(view, MotionEvent.ACTION_MOVE, x + 60, y + 20);
        touch(view, MotionEvent.ACTION_UP, x + 60, y + 20);
        int[] after = box(shot(view));
        assertEquals(before[0] + 60, after[0], 1);
        assertEquals(before[1] + 20, after[1], 1);
    }

    /** The saved picture shows the sticker and no frame round it (the screen has one). */
    @Test
    public void savedPictureShowsStickerWithoutFrame() throws Exception {
        Activity s = open(R.id.btnMirror);
        pickStickers(s, 0);
        AppFlow.click(s, R.id.stickerCheck);
        // The on-screen picture of captureLayout gives the sticker's box and the frame pixels to
        // look for in the saved file.
        Bitmap screen = shot(s.findViewById(R.id.captureLayout));
        int[] b = box(screen);
        s.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(s).getNextStartedActivity().getStringExtra(AppConstants.imagePathKey));
        // The saved file uses the capture's coordinates, so the box centre must still show the S0
        // colour.
        assertTrue(near(S0, saved.getPixel((b[0] + b[2]) / 2, (b[1] + b[3]) / 2)));
        int frame = 0; // frame pixels on screen; saved, each is nearer the background (2 px out) than the grey
        // Scans a band at the box's top edge, from 2 to 7 px right of its left edge and from 3
        // rows above the top down to the top row.
        for (int x = b[0] + 2; x < b[0] + 8; x++) {
            for (int y = b[1] - 3; y <= b[1]; y++) {
                if (screen.getPixel(x, y) == Color.GRAY) {
                    frame++;
                    // Each saved pixel's brightness must be nearer the background two rows up than
                    // grey's brightness, which shows the frame was left out.
                    int l = lum(saved.getPixel(x, y));
                    assertTrue(Math.abs(l - lum(screen.getPixel(x, y - 2))) < Math.abs(l - lum(Color.GRAY)));
                }
            }
        }
        // At least one grey pixel must be found, so the check above can't pass by finding nothing.
        assertTrue(frame > 0);
    }

    /** An overlay thumbnail sets the overlay and moves the highlight. */
    @Test
    public void overlayThumbnailSetsOverlay() throws Exception {
        Activity s = open(R.id.btnBlend);
        RecyclerView list = s.findViewById(R.id.recyclerView_overlay);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView).performClick();
        ImageView overlay = s.findViewById(R.id.imageViewOverlay);
        // The overlay appears only later, hence the wait after tapping position 2.
        AppFlow.waitFor(() -> overlay.getDrawable() != null);
        Bitmap o2 = BitmapFactory.decodeResource(s.getResources(), R.drawable.o2);
        // The overlay's drawn centre must be near the decoded resource's pixel at (160, 160).
        assertTrue(near(o2.getPixel(160, 160), shot(overlay).getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2)));
        // Only the tapped item's border uses stroke_visible, while item 0 shows stroke_invisible.
        assertEquals(R.drawable.stroke_visible, shadowOf(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.border).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.stroke_invisible, shadowOf(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.border).getBackground()).getCreatedFromResId());
    }

    /** Done saves the picture and opens the final screen with it. */
    @Test
    public void doneOpensFinalScreenWithSavedPicture() throws Exception {
        Activity s = open(R.id.btnBlend);
        View capture = s.findViewById(R.id.captureLayout);
        Bitmap screen = shot(capture);
        s.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(FinalImageSaveActivity.class.getName(), next.getComponent().getClassName());
        // In the Blend flow the final screen is told "Blend" as its store path.
        assertEquals("Blend", next.getStringExtra(AppConstants.storePathKey));
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra(AppConstants.imagePathKey));
        // The same width as the capture and a matching pixel at (100, 100) show the saved file is
        // the capture itself.
        assertEquals(capture.getWidth(), saved.getWidth());
        assertTrue(near(screen.getPixel(100, 100), saved.getPixel(100, 100)));
        // The sticker screen finishes after handing the picture over.
        assertTrue(s.isFinishing());
    }
}
