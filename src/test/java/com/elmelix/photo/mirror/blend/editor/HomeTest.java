/*
 * Covers the home screen from three sides: the picture written by the host start, the intents its
 * four buttons send, and the privacy policy page. The picture test reads a file that AppStart
 * writes. The other two tests walk from AppFlow.home and inspect what Robolectric records as
 * started.
 */
package com.elmelix.photo.mirror.blend.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Window;
import android.webkit.WebView;

import com.elmelix.photo.mirror.blend.editor.ui.*;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import apphost.AppStart;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The host start writes a picture of the home screen: toolbar and buttons drawn. */
    @Test
    public void startWritesPictureOfHome() throws Exception {
        File png = new File("target/start.png");
        // Deleting the file first means a picture left by an earlier run can't satisfy the checks
        // when start writes nothing.
        png.delete();
        new AppStart().start();
        Bitmap picture = BitmapFactory.decodeFile(png.getPath());
        int toolbar = 0, button = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // The mask drops alpha so only the RGB value is compared, and only exact matches
                // are counted.
                int pixel = picture.getPixel(x, y) & 0xFFFFFF;
                if (pixel == 0x3F51B5) toolbar++;
                if (pixel == 0x263238) button++;
            }
        }
        int area = picture.getWidth() * picture.getHeight();
        // Thresholds are shares of the picture: on a 400 × 800 picture the toolbar colour needs
        // more than 16000 pixels and the button colour more than 64000.
        assertTrue("toolbar " + toolbar, toolbar > area / 20);
        assertTrue("buttons " + button, button > area / 5);
    }

    /** Each home button opens its screen with the extras that screen reads. */
    @Test
    public void homeOpensItsFourScreens() throws Exception {
        MainActivity home = AppFlow.home();
        int[] buttons = {R.id.btnBlend, R.id.btnMirror, R.id.btnMyPhotos, R.id.btnPrivacy};
        Class<?>[] screens = {ImageSelectionActivity.class, ImageSelectionActivity.class,
                MyPhotoActivity.class, PrivacyPolicyActivity.class};
        // Blend sends "1" and Mirror sends "2" as the goto extra, and both also carry "1" as the
        // image id, while My Photos and Privacy send neither extra.
        String[] gotoActivity = {"1", "2", null, null};
        for (int i = 0; i < 4; i++) {
            AppFlow.click(home, buttons[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start from its own click.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(gotoActivity[i] == null ? null : "1", intent.getStringExtra(AppConstants.imageIdKey));
            assertEquals(gotoActivity[i], intent.getStringExtra(AppConstants.gotoActivityKey));
        }
    }

    /**
     * The privacy policy page is the bundled asset, and that asset is in the app.
     * Its back arrow goes up to the home screen.
     */
    @Test
    public void privacyPolicyShowsBundledPage() throws Exception {
        MainActivity home = AppFlow.home();
        AppFlow.click(home, R.id.btnPrivacy);
        PrivacyPolicyActivity policy = AppFlow.next(home);
        WebView web = policy.findViewById(R.id.privacypolicyweb);
        assertEquals("file:///android_asset/ElmeLix_PrivacyPolicy.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = policy.getAssets().open("ElmeLix_PrivacyPolicy.html")) {
            // The \A delimiter makes the whole stream one token, so next() returns the full page
            // text.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Privacy Policy"));
        }
        // A tap on the arrow reaches the activity as this menu call (the toolbar's navigation click).
        // AppCompat handles it only when the screen has a parent, and goes up to that parent with
        // navigateUpTo, which the system carries out (Robolectric records no start for it).
        assertTrue(policy.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(),
                policy.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
