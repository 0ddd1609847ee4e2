/*
 * Lets the user turn one photo, whose path arrives in the launching intent, into a mirrored
 * collage or a shaped 3D arrangement, then captures the result and passes it to the sticker
 * screen. onCreate binds the views, fills the bottom RecyclerView with mirror effects and attaches
 * listeners; the two tabs swap that list between MirrorAdapter and ThreeDAdapter. A click in
 * either adapter reloads the scaled photo into the shared bitmap field and writes it, with flipped
 * copies, into the two-tile, four-tile or shape views. The click also records the choice in fields
 * such as selectedMirror and threeDShapeIndex, which the touch listeners read to keep each group
 * of TouchImageViews moving together. The done menu item snapshots captureLayout to a cache file
 * and starts AddStickerMirrorActivity with its path.
 */
package com.elmelix.photo.mirror.blend.editor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelix.photo.mirror.blend.editor.R;
import com.elmelix.photo.mirror.blend.editor.model.MirrorEffect;
import com.elmelix.photo.mirror.blend.editor.model.ThreeDEffect;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;
import com.elmelix.photo.mirror.blend.editor.util.BitmapUtils;
import com.elmelix.photo.mirror.blend.editor.util.TouchImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MirrorActivity extends AppCompatActivity {
    /**
     * Created and first loaded by setupAds; its listener requests a new ad each time a shown one
     * is closed.
     */
    InterstitialAd interstitialAd;
    /**
     * While mirroring, only one of these two containers is visible at a time, and layoutMode
     * records which.
     */
    LinearLayout twoTileLayout, fourTileLayout;
    RelativeLayout captureLayout;
    TouchImageView imageView1, imageView2;

    /**
     * Tiles of the four-tile layout, filled by bindViews in imageIds order, so imageViews[i] is
     * the view whose id is imageIds[i].
     */
    TouchImageView[] imageViews = new TouchImageView[4];

    ArrayList<MirrorEffect> mirrorEffects = new ArrayList<>();
    /**
     * Number of the applied mirror effect, set in applyMirrorEffect; 0 means no mirror, which
     * hides imageView2 and stops the two halves syncing.
     */
    int selectedMirror = 0;
    int[] imageIds = new int[]{R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6};

    /**
     * Adapter position of the highlighted item, kept as text: the empty string means nothing has
     * been picked yet, and any other value is parsed back with Integer.parseInt when items bind.
     * It lives on the activity, so it survives the adapter being rebuilt when the tabs switch.
     */
    String selectedMirrorPosition = "";
    String selectedThreeDPosition = "";

    TextView mirrorTab, threeDTab;
    View mirrorTabIndicator, threeDTabIndicator;
    TextView toolbarTitle;
    Toolbar toolbar;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    MirrorAdapter mirrorAdapter;
    ThreeDAdapter threeDAdapter;

    LinearLayout shapeLayout;
    ImageView shapeImage;
    TouchImageView shapeImageView1, shapeImageView2, shapeImageView3, shapeImageView4;
    /**
     * Holds the index passed to applyThreeDEffect for a four-piece effect and is reset to 0 for a
     * two-piece one; the shape touch listeners treat any nonzero value as four-piece.
     */
    int threeDShapeIndex = 0;
    ArrayList<ThreeDEffect> threeDEffects = new ArrayList<>();
    /**
     * Becomes 1 on the first 3D pick; from then on, opening the 3D tab hides both tile layouts.
     */
    int threeDSelected = 0;

    /**
     * 0 for the two-tile layout and 1 for four tiles; the mirror tab reads it to restore the right
     * layout.
     */
    int layoutMode = 0;

    String sourcePath;
    /**
     * Working copy of the photo. Several apply branches replace it with a flipped version, so each
     * effect click reloads it from sourcePath first.
     */
    Bitmap bitmap;

    /**
     * Static, so the last saved path outlives this instance; saveAndOpenSticker sets it to the
     * temp file's path.
     */
    public static String savedPath = "";

    /**
     * Returns a new mirrored bitmap: VERTICAL scales y by -1, so top and bottom swap, and
     * HORIZONTAL scales x by -1, so left and right swap. A null orientation reaches the final else
     * and returns the source itself rather than a copy. The last createBitmap argument turns on
     * filtering for the transformed copy.
     */
    public static Bitmap flipBitmap(Bitmap source, Orientation orientation) {
        Matrix matrix = new Matrix();
        if (orientation == Orientation.VERTICAL)
            matrix.preScale(1.0f, -1.0f);
        else if (orientation == Orientation.HORIZONTAL)
            matrix.preScale(-1.0f, 1.0f);
        else
            return source;
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Reports whether there is an active, connected network; onCreate uses it to hide the banner
     * ad when offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning false for items not handled here passes them on to the system.
        boolean handled = true;

        switch (item.getItemId()) {

            // The done item captures the collage and opens the sticker screen.
            case R.id.menu_done:
                saveAndOpenSticker();
                break;
            // The toolbar's up arrow goes through the same exit confirmation as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Installs the custom toolbar as the action bar with a back arrow and the mirror title. It
     * must run after setContentView so findViewById can find the toolbar.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.mirror_image_view));
    }

    /**
     * Flip axis taken by flipBitmap.
     */
    public enum Orientation {VERTICAL, HORIZONTAL}

    /**
     * Builds the 20 3D entries and puts a fresh ThreeDAdapter on the shared RecyclerView,
     * replacing whichever adapter it showed.
     */
    private void loadThreeDEffects() {
        threeDEffects.clear();

        int total;
        String name;
        Drawable drawable;
        int group = 1;
        // every two effects share one group
        int countInGroup = 0;

        // Entries 1 to 16 look up their drawables by name, three_d_1 to three_d_16, and fall into
        // groups of two. Trace: i=1 and i=2 get group 1 and raise countInGroup to 2; at i=3 the
        // check raises group to 2 and resets the count, so i=16 ends in group 8.
        for (int i = 1; i <= 16; i++) {
            drawable = getResources().getDrawable(getResources()
                    .getIdentifier("three_d_" + i, "drawable", getPackageName()));

            name = "3D-" + i;
            // Each of these sixteen is built with 2 in the third argument, while the four entries
            // below use 4.
            total = 2;

            if (countInGroup == 2) {
                group++;
                countInGroup = 0;
            }

            threeDEffects.add(new ThreeDEffect(name, i, total, group, drawable));
            countInGroup++;
        }

        // Entries 17 to 20 are built with 4 in the third argument and with groups set directly: 9
        // for the first pair and 10 for the second.
        drawable = getResources().getDrawable(R.drawable.three_d_17);
        threeDEffects.add(new ThreeDEffect("3D-17", 17, 4, 9, drawable));

        drawable = getResources().getDrawable(R.drawable.three_d_18);
        threeDEffects.add(new ThreeDEffect("3D-18", 18, 4, 9, drawable));

        drawable = getResources().getDrawable(R.drawable.three_d_19);
        threeDEffects.add(new ThreeDEffect("3D-19", 19, 4, 10, drawable));

        drawable = getResources().getDrawable(R.drawable.three_d_20);
        threeDEffects.add(new ThreeDEffect("3D-20", 20, 4, 10, drawable));

        // The adapter uses this context only to inflate item views.
        threeDAdapter = new ThreeDAdapter(getApplicationContext(), threeDEffects);
        recyclerView.setAdapter(threeDAdapter);
    }

    /**
     * Builds the 17 mirror entries, M-0 to M-16, in a fixed order, so each adapter position equals
     * the number in the entry's name. It then installs a fresh MirrorAdapter.
     */
    private void loadMirrorEffects() {
        mirrorEffects.clear();

        int total;
        String name;
        Drawable drawable;

        name = "M-0";
        total = 2;
        drawable = getResources().getDrawable(R.drawable.m0);
        // Every entry here takes 2 or 4 as its second argument, 0 or 1 as its third and its own
        // number as its fourth; the adapter reads entries back through getNumber, getType and
        // getOrientation.
        mirrorEffects.add(new MirrorEffect(name, total, 0, 0, drawable));

        name = "M-1";
        total = 2;
        drawable = getResources().getDrawable(R.drawable.m1);
        mirrorEffects.add(new MirrorEffect(name, total, 0, 1, drawable));

        name = "M-2";
        total = 2;
        drawable = getResources().getDrawable(R.drawable.m2);
        mirrorEffects.add(new MirrorEffect(name, total, 0, 2, drawable));

        name = "M-3";
        total = 2;
        drawable = getResources().getDrawable(R.drawable.m3);
        mirrorEffects.add(new MirrorEffect(name, total, 1, 3, drawable));

        name = "M-4";
        total = 2;
        drawable = getResources().getDrawable(R.drawable.m4);
        mirrorEffects.add(new MirrorEffect(name, total, 1, 4, drawable));

        // M-5 to M-8 and M-13 to M-16 are built with 4 in the second argument, matching the
        // numbers that applyMirrorEffect's four-tile branch handles.
        name = "M-5";
        total = 4;
        drawable = getResources().getDrawable(R.drawable.m5);
        mirrorEffects.add(new MirrorEffect(name, total, 1, 5, drawable));

        name = "M-6";
        total = 4;
        drawable = getResources().getDrawable(R.drawable.m6);
        mirrorEffects.add(new MirrorEffect(name, total, 1, 6, drawable));

        name = "M-7";
        total = 4;
        drawable = getResources().getDrawable(R.drawable.m7);
        mirrorEffects.add(new MirrorEffect(name, total, 1, 7, drawable));

        name = "M-8";
        total = 4;
        drawable = getResources().getDrawable(R.drawable.m8);
        mirrorEffects.add(new MirrorEffect(name, total, 1, 8, drawable));

        name = "M-9";
        total = 2;
        drawable = getResources().getDrawable(R.drawable.m9);
        mirrorEffects.add(new MirrorEffect(name, total, 0, 9, drawable));

        name = "M-10";
        total = 2;
        drawable = getResources().getDrawable(R.drawable.m10);
        mirrorEffects.add(new MirrorEffect(name, total, 1, 10, drawable));

        name = "M-11";
        total = 2;
        drawable = getResources().getDrawable(R.drawable.m11);
        mirrorEffects.add(new MirrorEffect(name, total, 0, 11, drawable));

        name = "M-12";
        total = 2;
        drawable = getResources().getDrawable(R.drawable.m12);
        mirrorEffects.add(new MirrorEffect(name, total, 1, 12, drawable));

        name = "M-13";
        total = 4;
        drawable = getResources().getDrawable(R.drawable.m13);
        mirrorEffects.add(new MirrorEffect(name, total, 1, 13, drawable));

        name = "M-14";
        total = 4;
        drawable = getResources().getDrawable(R.drawable.m14);
        mirrorEffects.add(new MirrorEffect(name, total, 1, 14, drawable));

        name = "M-15";
        total = 4;
        drawable = getResources().getDrawable(R.drawable.m15);
        mirrorEffects.add(new MirrorEffect(name, total, 1, 15, drawable));

        name = "M-16";
        total = 4;
        drawable = getResources().getDrawable(R.drawable.m16);
        mirrorEffects.add(new MirrorEffect(name, total, 1, 16, drawable));

        mirrorAdapter = new MirrorAdapter(getApplicationContext(), mirrorEffects);
        recyclerView.setAdapter(mirrorAdapter);
    }

    /**
     * Wires both tabs, loads the photo and attaches every touch listener. It must run after
     * bindViews, because it uses the views that method looks up.
     */
    private void setupListeners() {
        mirrorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror tab: hide the 3D overlay and show whichever tile layout the last mirror
                // pick chose.
                shapeImage.setVisibility(View.GONE);
                shapeLayout.setVisibility(View.GONE);

                if (layoutMode == 0) {
                    twoTileLayout.setVisibility(View.VISIBLE);
                    fourTileLayout.setVisibility(View.GONE);
                } else if (layoutMode == 1) {
                    twoTileLayout.setVisibility(View.GONE);
                    fourTileLayout.setVisibility(View.VISIBLE);
                }
                toolbarTitle.setText(R.string.mirror_image_view);
                // Rebuilding the list drops the 3D adapter; the highlighted position survives
                // because selectedMirrorPosition holds it.
                loadMirrorEffects();

                // The active tab's indicator gets Font_Color and the other gets
                // Button_Hover_Color. Both tab backgrounds use Button_Hover_Color here, while
                // bindViews starts the 3D tab on Button_Normal_Color.
                mirrorTabIndicator.setBackgroundColor(getResources().getColor(R.color.Font_Color));
                threeDTabIndicator.setBackgroundColor(getResources().getColor(R.color.Button_Hover_Color));

                mirrorTab.setBackgroundColor(getResources().getColor(R.color.Button_Hover_Color));
                threeDTab.setBackgroundColor(getResources().getColor(R.color.Button_Hover_Color));

                mirrorTab.setTextColor(getResources().getColor(R.color.Button_Hover_Font_Color));
                threeDTab.setTextColor(getResources().getColor(R.color.Button_Normal_Font_Color));
            }
        });

        threeDTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any 3D pick the tile layouts stay as they are; after one, both are hidden
                // so only the shape views show.
                if (threeDSelected == 1) {
                    twoTileLayout.setVisibility(View.GONE);
                    fourTileLayout.setVisibility(View.GONE);
                }

                shapeImage.setVisibility(View.VISIBLE);
                shapeLayout.setVisibility(View.VISIBLE);

                toolbarTitle.setText(R.string.three_d_effect);

                loadThreeDEffects();

                mirrorTabIndicator.setBackgroundColor(getResources().getColor(R.color.Button_Hover_Color));
                threeDTabIndicator.setBackgroundColor(getResources().getColor(R.color.Font_Color));

                mirrorTab.setBackgroundColor(getResources().getColor(R.color.Button_Hover_Color));
                threeDTab.setBackgroundColor(getResources().getColor(R.color.Button_Hover_Color));

                mirrorTab.setTextColor(getResources().getColor(R.color.Button_Normal_Font_Color));
                threeDTab.setTextColor(getResources().getColor(R.color.Button_Hover_Font_Color));
            }
        });

        // Start in two-tile mode, with only imageView1 showing the photo.
        layoutMode = 0;
        twoTileLayout.setVisibility(View.VISIBLE);
        fourTileLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The photo path comes from the launching intent under AppConstants.imageListKey. It is
        // kept so each effect click can reload an unflipped bitmap.
        sourcePath = b.getString(AppConstants.imageListKey);
        bitmap = BitmapUtils.loadScaledBitmap(sourcePath);
        // A photo that can't be decoded has nothing to mirror.
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), R.string.sdcard_error, Toast.LENGTH_LONG).show();
            finish();
            // Returning here skips every listener below. finish only schedules the close, so
            // onCreate still goes on to the ad code.
            return;
        }

        imageView2.setVisibility(View.GONE);
        imageView1.setImageBitmap(bitmap);

        // For the shape views, a nonzero threeDShapeIndex means the four-piece layout: a move in
        // one view is copied to the other three through syncWithShape, passing source and target
        // numbers 1 to 4. In two-piece mode only the partner view follows, through
        // setShapeImagePosition.
        shapeImageView1.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onTouchChanged() {
                if (threeDShapeIndex != 0) {
                    shapeImageView2.syncWithShape(shapeImageView1, 1, 2);
                    shapeImageView3.syncWithShape(shapeImageView1, 1, 3);
                    shapeImageView4.syncWithShape(shapeImageView1, 1, 4);
                } else {
                    shapeImageView2.setShapeImagePosition(shapeImageView1);
                }
            }
        });

        shapeImageView2.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onTouchChanged() {
                if (threeDShapeIndex != 0) {
                    shapeImageView1.syncWithShape(shapeImageView2, 2, 1);
                    shapeImageView3.syncWithShape(shapeImageView2, 2, 3);
                    shapeImageView4.syncWithShape(shapeImageView2, 2, 4);
                } else {
                    shapeImageView1.setShapeImagePosition(shapeImageView2);
                }
            }
        });

        // Views 3 and 4 are made visible only by the four-piece branch of applyThreeDEffect, so
        // they sync all three others without checking the mode.
        shapeImageView3.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onTouchChanged() {
                shapeImageView1.syncWithShape(shapeImageView3, 3, 1);
                shapeImageView2.syncWithShape(shapeImageView3, 3, 2);
                shapeImageView4.syncWithShape(shapeImageView3, 3, 4);
            }
        });

        shapeImageView4.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onTouchChanged() {
                shapeImageView1.syncWithShape(shapeImageView4, 4, 1);
                shapeImageView2.syncWithShape(shapeImageView4, 4, 2);
                shapeImageView3.syncWithShape(shapeImageView4, 4, 3);
            }
        });


        // The two mirror halves follow each other only while a mirror is applied; selectedMirror
        // also tells syncWithImage which effect to match.
        imageView1.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onTouchChanged() {
                if (selectedMirror != 0)
                    imageView2.syncWithImage(imageView1, selectedMirror);
            }
        });

        imageView2.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onTouchChanged() {
                if (selectedMirror != 0)
                    imageView1.syncWithImage(imageView2, selectedMirror);
            }
        });

        // Each tile copies its move to the other three. index is copied into a final local so the
        // anonymous listener can capture it. Adding 3 turns array positions 0 to 3 into 3 to 6,
        // the numbers in the ids imageView3 to imageView6. Example: touching imageViews[1] calls
        // syncWithTile on tiles 0, 2 and 3 with source 4 and targets 3, 5 and 6.
        for (int i = 0; i < imageViews.length; i++) {
            final int index = i;
            imageViews[index].setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                @Override
                public void onTouchChanged() {
                    for (int j = 0; j < imageViews.length; j++) {
                        if (index != j)
                            imageViews[j].syncWithTile(imageViews[index], selectedMirror, index + 3, j + 3);
                    }
                }
            });
        }
    }

    /**
     * Looks up every view the activity uses and sets the tabs' starting colours, with the mirror
     * tab highlighted. It must run after setContentView and before loadMirrorEffects and
     * setupListeners, which use these fields.
     */
    private void bindViews() {
        mirrorTabIndicator = findViewById(R.id.vmf);
        threeDTabIndicator = findViewById(R.id.vdf);

        captureLayout = findViewById(R.id.captureLayout);

        shapeImage = findViewById(R.id.shapeImageView);
        shapeLayout = findViewById(R.id.shapeLayout);
        shapeImageView1 = findViewById(R.id.shapeImageView1);
        shapeImageView2 = findViewById(R.id.shapeImageView2);
        shapeImageView3 = findViewById(R.id.shapeImageView3);
        shapeImageView4 = findViewById(R.id.shapeImageView4);

        mirrorTab = findViewById(R.id.txtMirror);
        threeDTab = findViewById(R.id.txtThreeD);

        twoTileLayout = findViewById(R.id.mainLayout);
        fourTileLayout = findViewById(R.id.mainLayout1);

        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);

        for (int i = 0; i < imageIds.length; i++) {
            imageViews[i] = findViewById(imageIds[i]);
        }

        recyclerView = findViewById(R.id.recyclerView);

        // A horizontal strip that both adapters share.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        mirrorTab.setBackgroundColor(getResources().getColor(R.color.Button_Hover_Color));
        threeDTab.setBackgroundColor(getResources().getColor(R.color.Button_Normal_Color));

        mirrorTab.setTextColor(getResources().getColor(R.color.Button_Hover_Font_Color));
        threeDTab.setTextColor(getResources().getColor(R.color.Button_Normal_Font_Color));
    }

    /**
     * Order matters here: the layout is set before any lookup, views are bound before the effect
     * list and the listeners need them, and the ads come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mirror);

        // Ads are initialised before the banner and interstitial requests below.
        MobileAds.initialize(getApplicationContext(), getString(R.string.appid));

        setupToolbar();
        bindViews();

        loadMirrorEffects();
        setupListeners();

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        setupAds();

        // The banner request is still sent; the banner is only hidden when there is no connection.
        if (!isNetworkAvailable()) {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the done item, which onOptionsItemSelected turns into saveAndOpenSticker.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_done, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Creates the interstitial and requests its first ad. The listener requests another each time
     * a shown ad is closed, so one is loaded for the next show.
     */
    private void setupAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_intertatials_ads));
        loadAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAd();
            }
        });
    }

    private void loadAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        interstitialAd.loadAd(builder.build());
    }

    /**
     * Snapshots captureLayout as it is drawn now, writes it as a JPEG to a new temp file in the
     * cache directory, asks the media scanner to index it and opens AddStickerMirrorActivity with
     * the file path.
     */
    private void saveAndOpenSticker() {

        // Dropping the old cache first makes getDrawingCache redraw, so the snapshot shows the
        // current effect rather than an earlier capture.
        captureLayout.destroyDrawingCache();
        captureLayout.setDrawingCacheEnabled(true);
        Bitmap capture = captureLayout.getDrawingCache();

        File f = null;
        try {
            // createTempFile picks a fresh name on each call, so earlier captures are not
            // overwritten; a null suffix gives the default .tmp ending.
            f = File.createTempFile("temp", null, getCacheDir());
            // Quality 100 is the highest JPEG setting, and try-with-resources closes the stream
            // even if compress or flush throws.
            try (FileOutputStream ostream = new FileOutputStream(f)) {
                capture.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                ostream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Without a written picture there is nothing for the sticker screen; this one stays.
            Toast.makeText(getApplicationContext(), R.string.save_error, Toast.LENGTH_LONG).show();
            return;
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .fromFile(f)));

        // String.valueOf on a File gives its path.
        savedPath = String.valueOf(f);

        Intent i = new Intent(getApplicationContext(), AddStickerMirrorActivity.class);
        i.putExtra(AppConstants.imageSharePathKey, savedPath);
        startActivity(i);

        // A slide-left transition for moving forward; the exit dialog uses the slide-right pair.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    /**
     * Asks before leaving. The dialog can't be cancelled by tapping outside it or pressing back,
     * so the user must pick Yes to finish with a slide-right transition or No to stay.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MirrorActivity.this);
        builder.setMessage("Are you sure you want to exit without save changes?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Binds mirror entries into the effect strip; a click applies that effect to the enclosing
     * activity's tile views.
     */
    public class MirrorAdapter extends RecyclerView.Adapter {

        Context context;
        ArrayList<MirrorEffect> items;

        public MirrorAdapter(Context context, ArrayList<MirrorEffect> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMirrorItem((MirrorViewHolder) holder, position);
        }

        /**
         * Shows the entry's thumbnail and title, and shows the border only on the item whose
         * position matches selectedMirrorPosition. Example: after a click on position 3 the field
         * holds "3", so once notifyDataSetChanged rebinds the list, only that item's border is
         * visible.
         */
        public void bindMirrorItem(final MirrorViewHolder holder, final int position) {

            holder.imageView.setImageDrawable(items.get(position).getDrawable());
            holder.titleView.setText(items.get(position).getTitle());

            if (selectedMirrorPosition.equals("")) {
                holder.borderView.setVisibility(View.GONE);
            } else if (position == Integer.parseInt(selectedMirrorPosition)) {
                holder.borderView.setVisibility(View.VISIBLE);
            } else {
                holder.borderView.setVisibility(View.GONE);
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured at bind time; notifyDataSetChanged rebinds
                    // every item so the border moves to this one.
                    selectedMirrorPosition = String.valueOf(position);
                    notifyDataSetChanged();

                    // A fresh load, because earlier effects may have left a flipped image in
                    // bitmap.
                    bitmap = BitmapUtils.loadScaledBitmap(sourcePath);

                    // Number 0 means no mirror: the second half is hidden and imageView1 shows the
                    // plain photo.
                    if (items.get(position).getNumber() != 0)
                        imageView2.setVisibility(View.VISIBLE);
                    else {
                        imageView2.setVisibility(View.GONE);
                        selectedMirror = 0;
                        imageView1.setImageBitmap(bitmap);
                        imageView1.invalidate();
                    }

                    // A type of 4 switches to the 2x2 tiles, and a type of 2 returns to two tiles
                    // and applies the entry's orientation to their container. Any other type
                    // leaves the layouts as they are.
                    if (items.get(position).getType() == 4) {
                        twoTileLayout.setVisibility(View.GONE);
                        fourTileLayout.setVisibility(View.VISIBLE);
                        layoutMode = 1;
                    } else if (items.get(position).getType() == 2) {
                        twoTileLayout.setVisibility(View.VISIBLE);
                        fourTileLayout.setVisibility(View.GONE);
                        layoutMode = 0;
                        twoTileLayout.setOrientation(items.get(position).getOrientation());
                    }

                    applyMirrorEffect(items.get(position).getNumber(), items.get(position).getType());
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMirrorViewHolder(parent, viewType);
        }

        public MirrorViewHolder createMirrorViewHolder(ViewGroup parent, int viewType) {
            return new MirrorViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_mirror, parent, false));
        }

        /**
         * Records index in selectedMirror for the touch listeners, then fills the views with the
         * photo and flipped copies: imageView1 and imageView2 when total is 2, otherwise the four
         * tiles. An index with no branch, such as 0, changes no image. Several branches reassign
         * bitmap to a flipped copy, which is why each click reloads it.
         */
        public void applyMirrorEffect(int index, int total) {
            selectedMirror = index;
            if (total == 2) {
                // Example: index 1 puts the photo on imageView1 and its left-right mirror on
                // imageView2; index 2 swaps the two.
                if (index == 1) {
                    imageView1.setImageBitmap(bitmap);
                    imageView2.setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                } else if (index == 2) {
                    imageView1.setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                    imageView2.setImageBitmap(bitmap);
                } else if (index == 3) {
                    imageView1.setImageBitmap(bitmap);
                    imageView2.setImageBitmap(flipBitmap(bitmap, Orientation.VERTICAL));
                } else if (index == 4) {
                    imageView2.setImageBitmap(bitmap);
                    bitmap = flipBitmap(bitmap, Orientation.VERTICAL);
                    imageView1.setImageBitmap(bitmap);
                } else if (index == 9 || index == 10) {
                    imageView1.setImageBitmap(bitmap);
                    imageView2.setImageBitmap(bitmap);
                } else if (index == 11) {
                    imageView1.setImageBitmap(bitmap);
                    bitmap = flipBitmap(bitmap, Orientation.HORIZONTAL);
                    imageView2.setImageBitmap(flipBitmap(bitmap, Orientation.VERTICAL));
                } else if (index == 12) {
                    imageView1.setImageBitmap(bitmap);
                    bitmap = flipBitmap(bitmap, Orientation.VERTICAL);
                    imageView2.setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                }
                imageView1.invalidate();
                imageView2.invalidate();
            } else {
                // Tiles are named in imageViews order. Example for index 5: tile 0 is the photo,
                // tile 1 its left-right mirror, tile 2 its top-bottom mirror and tile 3 a copy
                // flipped both ways; bitmap is left as the top-bottom copy.
                if (index == 5) {
                    imageViews[0].setImageBitmap(bitmap);
                    imageViews[1].setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                    bitmap = flipBitmap(bitmap, Orientation.VERTICAL);
                    imageViews[2].setImageBitmap(bitmap);
                    imageViews[3].setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                } else if (index == 6) {
                    imageViews[1].setImageBitmap(bitmap);
                    imageViews[3].setImageBitmap(flipBitmap(bitmap, Orientation.VERTICAL));
                    bitmap = flipBitmap(bitmap, Orientation.HORIZONTAL);
                    imageViews[0].setImageBitmap(bitmap);
                    imageViews[2].setImageBitmap(flipBitmap(bitmap, Orientation.VERTICAL));
                } else if (index == 7) {
                    imageViews[2].setImageBitmap(bitmap);
                    imageViews[3].setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                    bitmap = flipBitmap(bitmap, Orientation.VERTICAL);
                    imageViews[0].setImageBitmap(bitmap);
                    imageViews[1].setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                } else if (index == 8) {
                    imageViews[3].setImageBitmap(bitmap);
                    imageViews[1].setImageBitmap(flipBitmap(bitmap, Orientation.VERTICAL));
                    bitmap = flipBitmap(bitmap, Orientation.HORIZONTAL);
                    imageViews[2].setImageBitmap(bitmap);
                    imageViews[0].setImageBitmap(flipBitmap(bitmap, Orientation.VERTICAL));
                } else if (index == 13) {
                    imageViews[3].setImageBitmap(bitmap);
                    imageViews[1].setImageBitmap(bitmap);
                    imageViews[2].setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                    imageViews[0].setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                } else if (index == 14) {
                    imageViews[0].setImageBitmap(bitmap);
                    imageViews[3].setImageBitmap(bitmap);
                    imageViews[1].setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                    imageViews[2].setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                } else if (index == 15) {
                    imageViews[1].setImageBitmap(bitmap);
                    imageViews[2].setImageBitmap(bitmap);
                    imageViews[0].setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                    imageViews[3].setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                } else if (index == 16) {
                    imageViews[0].setImageBitmap(bitmap);
                    imageViews[1].setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                    imageViews[2].setImageBitmap(bitmap);
                    imageViews[3].setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                }
                imageViews[0].invalidate();
                imageViews[1].invalidate();
                imageViews[2].invalidate();
                imageViews[3].invalidate();
            }
        }

        /**
         * Holds the thumbnail, title and selection border of one item inflated from
         * R.layout.adapter_mirror.
         */
        public class MirrorViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, borderView;
            TextView titleView;

            public MirrorViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageView);
                titleView = itemView.findViewById(R.id.title);
                borderView = itemView.findViewById(R.id.border);
            }
        }
    }

    /**
     * Follows the same pattern as MirrorAdapter for 3D entries, whose clicks fill the shape views
     * and set shapeImage instead of the tiles.
     */
    public class ThreeDAdapter extends RecyclerView.Adapter {

        Context context;
        ArrayList<ThreeDEffect> items;

        public ThreeDAdapter(Context context, ArrayList<ThreeDEffect> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindThreeDItem((ThreeDViewHolder) holder, position);
        }

        /**
         * Uses the same border logic as bindMirrorItem, keyed on selectedThreeDPosition.
         */
        public void bindThreeDItem(final ThreeDViewHolder holder, final int position) {

            holder.imageView.setImageDrawable(items.get(position).getDrawable());
            holder.titleView.setText(items.get(position).getTitle());

            if (selectedThreeDPosition.equals("")) {
                holder.borderView.setVisibility(View.GONE);
            } else if (position == Integer.parseInt(selectedThreeDPosition)) {
                holder.borderView.setVisibility(View.VISIBLE);
            } else {
                holder.borderView.setVisibility(View.GONE);
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedThreeDPosition = String.valueOf(position);
                    notifyDataSetChanged();

                    // Reloads the photo for the same reason as the mirror adapter does.
                    bitmap = BitmapUtils.loadScaledBitmap(sourcePath);

                    threeDSelected = 1;

                    twoTileLayout.setVisibility(View.GONE);
                    fourTileLayout.setVisibility(View.GONE);

                    // The shape drawable is looked up by name: "shape" followed by the entry's
                    // number.
                    shapeImage.setImageResource(getResources().getIdentifier("shape" +
                            items.get(position).getNumber(), "drawable", getPackageName()));
                    // Group and type choose the arrangement in applyThreeDEffect.
                    applyThreeDEffect(items.get(position).getGroup(), items.get(position).getType());
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThreeDViewHolder(parent, viewType);
        }

        public ThreeDViewHolder createThreeDViewHolder(ViewGroup parent, int viewType) {
            return new ThreeDViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_mirror, parent, false));
        }

        /**
         * When total is 2, shows two views over a weight sum of 2 and clears threeDShapeIndex;
         * otherwise shows all four over a weight sum of 4 and stores index there for the touch
         * listeners. An even index puts the left-right mirror first. Example: for index 2,
         * shapeImageView1 gets the mirror and shapeImageView2 the photo; index 9 would start with
         * the photo.
         */
        private void applyThreeDEffect(int index, int total) {
            if (total == 2) {
                threeDShapeIndex = 0;
                shapeLayout.setWeightSum(2.0f);

                shapeImageView3.setVisibility(View.GONE);
                shapeImageView4.setVisibility(View.GONE);

                if (index % 2 == 0) {
                    shapeImageView1.setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                    shapeImageView2.setImageBitmap(bitmap);
                } else {
                    shapeImageView1.setImageBitmap(bitmap);
                    shapeImageView2.setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                }
                shapeImageView1.invalidate();
                shapeImageView2.invalidate();
            } else {
                threeDShapeIndex = index;
                shapeLayout.setWeightSum(4.0f);

                shapeImageView3.setVisibility(View.VISIBLE);
                shapeImageView4.setVisibility(View.VISIBLE);

                if (index % 2 == 0) {
                    shapeImageView1.setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                    shapeImageView2.setImageBitmap(bitmap);

                    shapeImageView3.setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                    shapeImageView4.setImageBitmap(bitmap);
                } else {
                    shapeImageView1.setImageBitmap(bitmap);
                    shapeImageView2.setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));

                    shapeImageView3.setImageBitmap(bitmap);
                    shapeImageView4.setImageBitmap(flipBitmap(bitmap, Orientation.HORIZONTAL));
                }
                shapeImageView1.invalidate();
                shapeImageView2.invalidate();

                shapeImageView3.invalidate();
                shapeImageView4.invalidate();
            }
        }

        /**
         * Same views as MirrorViewHolder, inflated from the same layout.
         */
        public class ThreeDViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, borderView;
            TextView titleView;

            public ThreeDViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageView);
                titleView = itemView.findViewById(R.id.title);
                borderView = itemView.findViewById(R.id.border);
            }
        }
    }
}
