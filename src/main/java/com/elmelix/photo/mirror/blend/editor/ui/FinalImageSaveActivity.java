/*
 * Shows a finished image, read from the file path passed under imagePathKey, and offers to save
 * it, share it, or return home. The decoded bitmap field is shared by every click handler. Share
 * actions go through saveBitmapToUri, which adds a gallery entry on each tap, while saving writes
 * a timestamped JPEG named from the storePathKey extra. A native ad loaded in onCreate replaces
 * the about-us area once it arrives. The interstitial is only built when a stored preference
 * matches its key, and a save click shows it after a one-second progress dialog and then rewrites
 * that preference.
 */
package com.elmelix.photo.mirror.blend.editor.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elmelix.photo.mirror.blend.editor.R;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FinalImageSaveActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = FinalImageSaveActivity.class.getSimpleName();

    public static ArrayList<Object> sharedObjects = new ArrayList<>();
    /**
     * Decoded once in onCreate as a mutable ARGB_8888 copy; every save and share reads this same
     * instance.
     */
    Bitmap bitmap = null;
    String imagePath;
    LinearLayout shareButton;
    LinearLayout whatsAppButton;
    LinearLayout saveButton;
    LinearLayout homeButton;
    NativeExpressAdView adView;
    ImageView shareImage;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Stays null unless loadInterstitialAd finds the stored flag, which is why the save handler
     * checks it before use.
     */
    private InterstitialAd interstitialAd;
    /**
     * Base name from the storePathKey extra, used by saveImage as the prefix before the timestamp.
     */
    private String fileName = "";
    private LinearLayout nativeAdContainer;
    private LinearLayout aboutUsContainer;

    /**
     * Writes to <external storage>/<app name>/<imageName>_yyyyMMdd_HH_mm_ss.jpg. The timestamp
     * has one-second resolution, so two saves with the same name in the same second share a path
     * and the later one overwrites the earlier. Without mounted storage, or when the write fails,
     * the save error is shown instead of the success message.
     */
    private void saveImage(Bitmap finalBitmap, String imageName) {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File myDir = new File(Environment.getExternalStorageDirectory().toString()
                    + File.separator
                    + getResources().getString(R.string.app_name));

            if (!myDir.exists())
                myDir.mkdirs();

            file = new File(myDir.getAbsolutePath() + "/" + imageName
                    + "_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date()) + ".jpg");
        } else {
            Toast.makeText(this, R.string.save_error, Toast.LENGTH_LONG).show();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the most detail JPEG allows; try-with-resources closes the stream
            // whether or not the write succeeds.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.save_error, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, "Image Saved Successfully", Toast.LENGTH_LONG).show();
        // Reached only after a successful write; the scan broadcast makes the new file visible to
        // gallery apps.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    private void loadInterstitialAd() {

        // The catch-all keeps an ad setup failure from stopping onCreate, which calls this method
        // last.
        try {
            prefs = getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
            editor = prefs.edit();

            // An absent preference reads as "", which differs from the key string, so in that case
            // no interstitial is built and the save button simply saves.
            String adData = prefs.getString(AppConstants.adsFirstKey, "");
            if (adData.equals(AppConstants.adsFirstKey)) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.google_intertatials_ads));
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("")
                        .build();
                // The ad loads in the background; isLoaded() in the save handler turns true only
                // after the request completes.
                interstitialAd.loadAd(adRequest);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The native ad is created in code at 357 by 250 dp and is attached to the layout only if
     * loading succeeds.
     */
    private void loadNativeAd() {
        adView = new NativeExpressAdView(FinalImageSaveActivity.this);
        adView.setAdSize(new AdSize(357, 250));
        adView.setAdUnitId(FinalImageSaveActivity.this.getResources().getString(R.string.google_native_ads));

        // Set up the ad request
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Commence loading the ad.
        adView.loadAd(adRequest);

        // Override AdListener for the new adView.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                // On failure only the error code is logged, so the about-us area stays visible and
                // the ad container stays as the layout defines it.
                Log.d("Ad", "Failed To  Load : " + String.valueOf(error));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The containers are looked up here rather than in onCreate; this still works
                // because setContentView runs before loadNativeAd is called.
                nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                aboutUsContainer = (LinearLayout) findViewById(R.id.aboutus_container);

                nativeAdContainer.setVisibility(View.VISIBLE);
                aboutUsContainer.setVisibility(View.GONE);

                // Add the ad view to your view hierarchy.
                nativeAdContainer.addView(adView);
            }
        });
    }

    /**
     * Each call inserts a new MediaStore entry, so every share tap adds another copy of the image
     * to the gallery. The returned Uri points to that entry; when the store refuses the image, the
     * save error is shown and the result is null.
     */
    public Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap under the title "Title" with no description and returns a
        // content URI string, or null when the store rejects it.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        if (path == null) {
            Toast.makeText(context, R.string.save_error, Toast.LENGTH_LONG).show();
            return null;
        }
        return Uri.parse(path);
    }

    @Override
    public void onBackPressed() {
        // Uses the same slide-right exit as the other screens' back handling.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnFacebook) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            Uri image = saveBitmapToUri(this, bitmap);
            if (image == null)
                return;
            shareIntent.putExtra(Intent.EXTRA_STREAM, image);

            // Although the button id is btnFacebook, this branch targets the package
            // com.instagram.android.
            shareIntent.setPackage("com.instagram.android");
            boolean sharePost = false;

            // The query is limited to that package by setPackage, so an empty list means it is not
            // installed; choosing a match explicitly avoids an ActivityNotFoundException.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resInfo : resInfoList) {
                if (resInfo.activityInfo.packageName.startsWith("com.instagram.android")) {
                    shareIntent.setClassName(resInfo.activityInfo.packageName,
                            resInfo.activityInfo.name);
                    sharePost = true;
                    break;
                }
            }

            if (sharePost) {
                startActivity(shareIntent);
            } else
                Toast.makeText(FinalImageSaveActivity.this, "Instagram App is not installed", Toast.LENGTH_LONG).show();
        }

        if (v.getId() == R.id.btnWhatsApp) {
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setType("image/*");
            // Unlike the branch above, no query is made first; a missing app is handled by the
            // catch below.
            whatsappIntent.setPackage("com.whatsapp");
            String shareSubText = "Download and Share app with friends " + AppConstants.shortAppUrl;
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareSubText);
            Uri image = saveBitmapToUri(this, bitmap);
            if (image == null)
                return;
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, image);
            try {
                startActivity(whatsappIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(FinalImageSaveActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
            }
        }

        if (v.getId() == R.id.btnShare) {
            // The application context is enough here, as it is used only for the content resolver
            // and the error toast.
            Uri image = saveBitmapToUri(getApplicationContext(), bitmap);
            if (image == null)
                return;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, image);
            shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.shortAppUrl);
            // The chooser lists every app that accepts an image send, with the short app link
            // attached as text.
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }

        if (v.getId() == R.id.btnHome) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is brought to the front and
            // every activity above it is closed; finish() then removes this one.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        // The image is saved and its toast shown at once, in the same click; when a loaded
        // interstitial exists, the ad appears about 1000 ms later.
        if (v.getId() == R.id.btnSave) {

            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    final ProgressDialog progressDialog = new ProgressDialog(FinalImageSaveActivity.this);
                    progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    progressDialog.setMessage("Loading Ads");
                    progressDialog.show();
                    // After 1000 ms, and only if the dialog is still showing, the dialog is
                    // dismissed, show() is called and the stored flag becomes "ads11". From then on
                    // loadInterstitialAd builds no ad unless AppConstants.adsFirstKey is itself
                    // "ads11".
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    // The ad is shown only while the dialog is still up, so a
                                    // dialog dismissed earlier, for example by back, skips both
                                    // the ad and the flag update.
                                    interstitialAd.show();

                                    prefs = getSharedPreferences(AppConstants.prefsName, MODE_PRIVATE);
                                    editor = prefs.edit();

                                    editor.putString(AppConstants.adsFirstKey, "ads11");
                                    // commit() writes synchronously, so the new value is in place
                                    // before this runnable returns.
                                    editor.commit();
                                }
                            }
                        }
                    }, 1000);
                }
            }
            saveImage(bitmap, fileName);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.activity_imagesave_final);

        saveButton = (LinearLayout) findViewById(R.id.btnSave);
        shareButton = (LinearLayout) findViewById(R.id.btnShare);
        whatsAppButton = (LinearLayout) findViewById(R.id.btnWhatsApp);
        homeButton = (LinearLayout) findViewById(R.id.btnHome);

        saveButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareImage = (ImageView) findViewById(R.id.shareImage);

        whatsAppButton.setOnClickListener(this);
        findViewById(R.id.btnFacebook).setOnClickListener(this);

        // A missing path makes new File(null) throw below; the catch prints it and the screen
        // shows no image.
        imagePath = getIntent().getStringExtra(AppConstants.imagePathKey);
        fileName = getIntent().getStringExtra(AppConstants.storePathKey);

        try {
            File imgFile = new File(imagePath);
            BitmapFactory.Options myOptions = new BitmapFactory.Options();
            myOptions.inSampleSize = 10;
            myOptions.inMutable = true;
            bitmap = BitmapFactory.decodeFile(imgFile.getPath());
            // The mutable ARGB_8888 copy replaces the decoded bitmap, and that copy is what every
            // save and share uses.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            shareImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads are requested after the layout and bitmap are set up, so a slow or failing ad never
        // delays the image display.
        loadNativeAd();
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back key, including its exit
            // animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }
}
