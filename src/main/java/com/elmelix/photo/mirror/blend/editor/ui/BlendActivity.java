/*
 * Lets the user lay a cropped photo over a background, tune how the two blend, and save the
 * composite. Three bottom tabs drive the screen: the photo tab picks and crops an image, which
 * showMirror turns into a semi-transparent layer run through BitmapUtils.applyBlurMask; the
 * background tab shows a horizontal thumbnail list whose picks fill frameImage; the blend tab
 * shows sliders. Each pick goes through the gallery and CropActivity, and the cropped result is
 * read from MainActivity.croppedBitmap. Slider callbacks act on the static overlayImage and
 * sourceBitmap, which onDestroy clears. The done menu item renders captureLayout to a file and
 * hands its path to AddStickerActivity.
 */
package com.elmelix.photo.mirror.blend.editor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elmelix.photo.mirror.blend.editor.R;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;
import com.elmelix.photo.mirror.blend.editor.util.BitmapUtils;
import com.elmelix.photo.mirror.blend.editor.util.MultiTouchListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

/**
 * Acts as the change listener for the border and opacity sliders, which initViews registers;
 * onProgressChanged tells them apart by view id.
 */
public class BlendActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Tab buttons, the two switchable panels, and captureLayout, the area rendered to a file when
     * done is pressed.
     */
    LinearLayout photoLayout, backgroundLayout, blendLayout, seekBarDisplay, backgroundDisplay, captureLayout;
    Toolbar toolbar;
    /**
     * Receives every photo layer that showMirror builds.
     */
    RelativeLayout saveLayout;
    TextView photoText, backgroundText, blendText, toolbarTitle;
    /**
     * frameImage shows the chosen background, either a bundled drawable or a cropped gallery
     * picture.
     */
    ImageView photoIcon, backgroundIcon, blendIcon, frameImage;
    /**
     * Newest photo layer added by showMirror; the border and opacity sliders change this view. It
     * stays null until showMirror first runs.
     */
    public static ImageView overlayImage = null;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    BackgroundAdapter adapter;
    /**
     * Static and public, these point into this activity's layout until onDestroy sets them to
     * null.
     */
    public static SeekBar borderSeekBar, opacitySeekBar, alphaSeekBar;
    /**
     * Created and kept loaded by initInterstitialAd.
     */
    InterstitialAd interstitialAd;
    /**
     * Full-size backgrounds indexed by thumbnail position. Index 0 is the gallery entry and is
     * never loaded as a background, because a click at position 0 opens the gallery instead. It
     * must keep the same length and order as thumbnailResources.
     */
    int[] backgroundResources = new int[]{
            R.drawable.gallery_icon,
            R.drawable.bg1,
            R.drawable.bg2,
            R.drawable.bg3,
            R.drawable.bg4,
            R.drawable.bg5,
            R.drawable.bg6,
            R.drawable.bg7,
            R.drawable.bg8,
            R.drawable.bg9,
            R.drawable.bg10,
            R.drawable.bg11,
            R.drawable.bg12,
            R.drawable.bg13,
            R.drawable.bg14,
            R.drawable.bg16,
            R.drawable.bg17,
            R.drawable.bg18,
            R.drawable.bg19,
            R.drawable.bg20,
            R.drawable.bg21,
            R.drawable.bg22,
            R.drawable.bg23,
            R.drawable.bg24,
            R.drawable.bg25,
            R.drawable.bg26
    };
    /**
     * Small previews handed to BackgroundAdapter; entry i pairs with backgroundResources[i], so a
     * click on cell i loads backgroundResources[i].
     */
    int[] thumbnailResources = new int[] {
            R.drawable.gallery_icon,
            R.drawable.sbg1,
            R.drawable.sbg2,
            R.drawable.sbg3,
            R.drawable.sbg4,
            R.drawable.sbg5,
            R.drawable.sbg6,
            R.drawable.sbg7,
            R.drawable.sbg8,
            R.drawable.sbg9,
            R.drawable.sbg10,
            R.drawable.sbg11,
            R.drawable.sbg12,
            R.drawable.sbg13,
            R.drawable.sbg14,
            R.drawable.sbg16,
            R.drawable.sbg17,
            R.drawable.sbg18,
            R.drawable.sbg19,
            R.drawable.sbg20,
            R.drawable.sbg21,
            R.drawable.sbg22,
            R.drawable.sbg23,
            R.drawable.sbg24,
            R.drawable.sbg25,
            R.drawable.sbg26
    };

    /**
     * Highlighted thumbnail position, kept as text: the empty string means no highlight, and any
     * other value is parsed with Integer.parseInt. It starts at 1 to match the bg1 background that
     * initViews loads. savedPath holds the last saved composite file.
     */
    String selectedIndex = "1", savedPath;
    /**
     * This class only reads this bitmap and clears it in onDestroy; the opacity slider does
     * nothing but show a toast while it is null.
     */
    public static Bitmap sourceBitmap;
    /**
     * Screen size in pixels, measured in initViews before showMirror scales to it. currentValue is
     * the last mask value passed to applyBlurMask.
     */
    int screenHeight, screenWidth, currentValue;

    /**
     * Switches the lower area between the thumbnail list and the slider panel; callers pass
     * View.VISIBLE to one and View.GONE to the other.
     */
    private void setPanelVisibility(int backgroundVisible, int seekBarVisible) {
        backgroundDisplay.setVisibility(backgroundVisible);
        seekBarDisplay.setVisibility(seekBarVisible);
    }

    /**
     * Paints all three tabs in one call. A caller marks one tab active by passing the hover
     * drawable and colours for it and the normal ones for the other two, so no stale highlight is
     * left behind.
     */
    private void applyTabStyle(int photoIconDrawable, int bgIconDrawable, int blendIconDrawable, int photoLayoutBg, int bgLayoutBg, int blendLayoutBg, int photoTextColor, int bgTextColor, int blendTextColor) {
        photoLayout.setBackgroundColor(getResources().getColor(photoLayoutBg));
        backgroundLayout.setBackgroundColor(getResources().getColor(bgLayoutBg));
        blendLayout.setBackgroundColor(getResources().getColor(blendLayoutBg));
        photoText.setTextColor(getResources().getColor(photoTextColor));
        backgroundText.setTextColor(getResources().getColor(bgTextColor));
        blendText.setTextColor(getResources().getColor(blendTextColor));
        photoIcon.setBackgroundResource(photoIconDrawable);
        backgroundIcon.setBackgroundResource(bgIconDrawable);
        blendIcon.setBackgroundResource(blendIconDrawable);
    }

    /**
     * Returns false when getActiveNetworkInfo returns null (no active network) or when that
     * network is not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Creates the interstitial, starts its first load, and reloads it each time it is closed, so a
     * fresh ad is ready afterwards.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(BlendActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_intertatials_ads));
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });
    }

    /**
     * A default request with no extra targeting.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * The photo tab starts a gallery pick but leaves the panels as they are, while the background
     * and blend tabs each show their own panel. Every click restyles all three tabs.
     */
    private void setupTabClicks() {
        photoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openGalleryForPhoto();
                applyTabStyle(R.drawable.photo_btn1, R.drawable.bg_btn, R.drawable.blend_btn,
                        R.color.Button_Hover_Color, R.color.Button_Normal_Color, R.color.Button_Normal_Color,
                        R.color.Button_Hover_Font_Color, R.color.Button_Normal_Font_Color, R.color.Button_Normal_Font_Color);
            }
        });

        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setPanelVisibility(View.VISIBLE, View.GONE);
                applyTabStyle(R.drawable.photo_btn, R.drawable.bg_btn1, R.drawable.blend_btn,
                        R.color.Button_Normal_Color, R.color.Button_Hover_Color, R.color.Button_Normal_Color,
                        R.color.Button_Normal_Font_Color, R.color.Button_Hover_Font_Color, R.color.Button_Normal_Font_Color);
            }
        });

        blendLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setPanelVisibility(View.GONE, View.VISIBLE);
                applyTabStyle(R.drawable.photo_btn, R.drawable.bg_btn, R.drawable.blend_btn1,
                        R.color.Button_Normal_Color, R.color.Button_Normal_Color, R.color.Button_Hover_Color,
                        R.color.Button_Normal_Font_Color, R.color.Button_Normal_Font_Color, R.color.Button_Hover_Font_Color);
            }
        });
    }

    /**
     * Binds the views, starts on the background tab, measures the screen, and builds a layer at
     * once when a cropped bitmap is already waiting. The screen size must be read before that
     * showMirror call, because showMirror scales to it. Only the border and opacity sliders get
     * this activity as their listener here.
     */
    private void initViews() {
        borderSeekBar = (SeekBar) findViewById(R.id.borderSeekbar);
        opacitySeekBar = (SeekBar) findViewById(R.id.opacitySeekbar);
        alphaSeekBar = (SeekBar) findViewById(R.id.alphaSeekbar);
        borderSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        frameImage = (ImageView) findViewById(R.id.frameImage);
        saveLayout = (RelativeLayout) findViewById(R.id.relSave);
        photoLayout = (LinearLayout) findViewById(R.id.photoLayout);
        backgroundLayout = (LinearLayout) findViewById(R.id.backgroundLayout);
        blendLayout = (LinearLayout) findViewById(R.id.blendLayout);
        photoText = (TextView) findViewById(R.id.txtphotoLayout);
        backgroundText = (TextView) findViewById(R.id.txtbackgroundLayout);
        blendText = (TextView) findViewById(R.id.txtblendLayout);
        photoIcon = (ImageView) findViewById(R.id.imgphotoLayout);
        backgroundIcon = (ImageView) findViewById(R.id.imgbackgroundLayout);
        blendIcon = (ImageView) findViewById(R.id.imgblendLayout);
        seekBarDisplay = (LinearLayout) findViewById(R.id.seekbarDisplay);
        backgroundDisplay = (LinearLayout) findViewById(R.id.backgroundDisplay);
        captureLayout = (LinearLayout) findViewById(R.id.captureLayout);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Start on the background tab: thumbnails shown, sliders hidden, background tab
        // highlighted.
        setPanelVisibility(View.VISIBLE, View.GONE);
        applyTabStyle(R.drawable.photo_btn, R.drawable.bg_btn1, R.drawable.blend_btn,
                R.color.Button_Normal_Color, R.color.Button_Hover_Color, R.color.Button_Normal_Color,
                R.color.Button_Normal_Font_Color, R.color.Button_Hover_Font_Color, R.color.Button_Normal_Font_Color);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        // A bitmap already in MainActivity.croppedBitmap becomes the first photo layer without a
        // new pick.
        if (MainActivity.croppedBitmap != null)
            showMirror(MainActivity.croppedBitmap);

        // RecyclerView
        adapter = new BackgroundAdapter(getApplicationContext(), thumbnailResources);
        recyclerView.setAdapter(adapter);
        // Preloads bg1 at index 1, matching the initial selectedIndex of "1".
        Glide.with(getApplicationContext()).load(Integer.valueOf(backgroundResources[1]))
                .into(frameImage);
    }

    /**
     * Request code 1 makes onActivityResult send the pick on to cropping for a photo layer.
     */
    private void openGalleryForPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    /**
     * Request code 6 routes the pick to cropping for a custom background, whose crop then returns
     * as code 5.
     */
    private void openGalleryForBackground() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 6);
    }

    /**
     * Uses the custom toolbar as the action bar with a back arrow; a click on that arrow arrives
     * as android.R.id.home in onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.blend_image));
    }

    /**
     * Adds a new photo layer on top of any earlier ones in saveLayout: a hidden full image plus a
     * visible copy passed through applyBlurMask at alpha 125 of 255, both inside a RelativeLayout
     * that carries a MultiTouchListener. overlayImage then points at the new copy, so the sliders
     * act only on the newest layer.
     */
    public void showMirror(Bitmap bitmap) {
        // Fits the bitmap to the screen size measured in initViews.
        Bitmap scaledBitmap = BitmapUtils.scaleToFit(bitmap, screenWidth, screenHeight);

        RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());

        ImageView imageView = new ImageView(getApplicationContext());
        imageView.setImageBitmap(scaledBitmap);
        // INVISIBLE, unlike GONE, keeps this view's space in the RelativeLayout while drawing
        // nothing; only the masked copy is seen.
        imageView.setVisibility(View.INVISIBLE);
        relativeLayout.addView(imageView);

        ImageView polishedImage = new ImageView(getApplicationContext());
        // Clears the alpha slider's listener before its max and progress change, so these updates
        // fire no callback.
        alphaSeekBar.setOnSeekBarChangeListener(null);
        // The mask value is a sixth of the shorter side: the max is a third of it, and progress
        // starts at half of that. A 900x600 result takes the height branch and gives max 200 and
        // progress 100. A square falls to the last branch, which matches the width branch. Integer
        // division truncates, so a side of 500 gives max 166 and progress 83.
        if (scaledBitmap.getHeight() < scaledBitmap.getWidth()) {
            alphaSeekBar.setMax(scaledBitmap.getHeight() / 3);
            alphaSeekBar.setProgress(scaledBitmap.getHeight() / 3 / 2);
            currentValue = scaledBitmap.getHeight() / 3 / 2;
        } else if (scaledBitmap.getWidth() < scaledBitmap.getHeight()) {
            alphaSeekBar.setMax(scaledBitmap.getWidth() / 3);
            alphaSeekBar.setProgress(scaledBitmap.getWidth() / 3 / 2);
            currentValue = scaledBitmap.getWidth() / 3 / 2;
        } else {
            alphaSeekBar.setMax(scaledBitmap.getWidth() / 3);
            alphaSeekBar.setProgress(scaledBitmap.getWidth() / 3 / 2);
            currentValue = scaledBitmap.getWidth() / 3 / 2;
        }
        polishedImage.setImageBitmap(BitmapUtils.applyBlurMask(scaledBitmap, currentValue));
        // Stores the applied mask value as text, e.g. "100".
        polishedImage.setContentDescription("" + currentValue);

        // API 16 and below use ImageView.setAlpha(int); later levels use setImageAlpha. 125 out of
        // 255 is about half opacity.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            polishedImage.setAlpha(125);
        else
            polishedImage.setImageAlpha(125);

        relativeLayout.addView(polishedImage);

        relativeLayout.setOnTouchListener(new MultiTouchListener());

        // Each call adds another layer; earlier layers stay in saveLayout.
        saveLayout.addView(relativeLayout);
        overlayImage = polishedImage;
    }

    /**
     * Chains gallery and crop steps: code 1 (photo pick) starts CropActivity with code 3, and code
     * 6 (background pick) starts it with code 5. Codes 3 and 5 read the crop from
     * MainActivity.croppedBitmap, not from the returned Intent. Results other than RESULT_OK are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    Intent cropIntent = new Intent(BlendActivity.this, CropActivity.class);
                    // Converts the picked content Uri into a path string for CropActivity.
                    cropIntent.putExtra(AppConstants.imageListKey,
                            BitmapUtils.getImagePath(data.getData(), getApplicationContext())
                    );
                    startActivityForResult(cropIntent, 3);
                    break;
                }
                case 3: {
                    if (resultCode == RESULT_OK && MainActivity.croppedBitmap != null) {
                        showMirror(MainActivity.croppedBitmap);
                    }
                    break;
                }
                case 5: {
                    if (resultCode == RESULT_OK && MainActivity.croppedBitmap != null) {
                        // Clears any background drawable so that only the cropped picture shows.
                        frameImage.setBackgroundResource(0);
                        frameImage.setImageBitmap(MainActivity.croppedBitmap);
                        // Uses frameImage's current width and height, the size from its last
                        // layout pass.
                        saveLayout.setLayoutParams(new LinearLayout.LayoutParams(frameImage.getWidth(), frameImage.getHeight()));
                    }
                    break;
                }
                case 6: {
                    Intent cropIntent = new Intent(BlendActivity.this, CropActivity.class);
                    cropIntent.putExtra(AppConstants.imageListKey,
                            BitmapUtils.getImagePath(data.getData(), getApplicationContext())
                    );
                    startActivityForResult(cropIntent, 5);
                    break;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks before leaving. setCancelable(false) means only Yes or No closes the dialog, and Yes
     * finishes with a slide-to-the-right animation.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder alert = new AlertDialog.Builder(BlendActivity.this);
        alert.setMessage("Are you sure you want to exit without save changes?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * The content view is set first because setupToolbar and initViews look up views;
     * setupTabClicks runs after initViews, which binds the tab views it uses. The banner always
     * loads and is hidden only when no network is up at creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blend);
        MobileAds.initialize(getApplicationContext(), getString(R.string.appid));

        setupToolbar();
        initViews();
        setupTabClicks();

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        initInterstitialAd();

        // Checked once; nothing in this class makes the banner visible again if the network comes
        // back later.
        if (!isNetworkConnected())
            mAdView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The shared fields point into this screen's views; dropping them lets the screen go.
        overlayImage = null;
        borderSeekBar = opacitySeekBar = alphaSeekBar = null;
        sourceBitmap = null;
        super.onDestroy();
    }

    /**
     * Adds the done item that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the done item and the toolbar back arrow; any other item returns false so default
     * handling applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.menu_done:
                // The capture area holds both the background and the overlays. Its saved path is
                // passed on as text to the next screen; when it could not be saved, the screen stays.
                File file = BitmapUtils.saveLayoutAsImage(
                        getApplicationContext(),
                        captureLayout
                );
                if (file == null)
                    return true;
                // String.valueOf on a File gives its path string.
                savedPath = String.valueOf(file);

                Intent intent = new Intent(getApplicationContext(), AddStickerActivity.class);
                intent.putExtra(AppConstants.imageSharePathKey, savedPath);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                return true;

            // The toolbar back arrow reuses the exit confirmation.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    /**
     * Shows the thumbnails in a row. The highlighted cell follows selectedIndex, and a click
     * either opens the gallery (position 0) or loads the matching background into frameImage.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

        int[] resourceIds;
        Context context;

        public BackgroundAdapter(Context context, int[] resourceIds) {
            this.resourceIds = resourceIds;
            this.context = context;
        }

        @Override
        public BackgroundAdapter.BackgroundViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new BackgroundAdapter.BackgroundViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_background, viewGroup, false));
        }

        /**
         * Draws the stroke only on the cell whose position equals selectedIndex. Rows are
         * recycled, so every bind sets a border drawable one way or the other.
         */
        @Override
        public void onBindViewHolder(final BackgroundAdapter.BackgroundViewHolder holder,
                      final int position) {

            if (selectedIndex.equals("")) {
                holder.borderLayout.setBackground(getResources()
                        .getDrawable(R.drawable.stroke_invisible));
            } else {
                if (position == Integer.parseInt(selectedIndex)) {
                    holder.borderLayout.setBackground(getResources()
                            .getDrawable(R.drawable.stroke_visible));
                } else {
                    holder.borderLayout.setBackground(getResources()
                            .getDrawable(R.drawable.stroke_invisible));
                }
            }

            holder.thumbnail.setImageResource(resourceIds[position]);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Position 0 is the gallery icon; other positions index backgroundResources
                    // directly. Either way the clicked cell becomes the selection.
                    if (position == 0) {
                        openGalleryForBackground();
                    } else {
                        Glide.with(getApplicationContext())
                                .load(Integer.valueOf(backgroundResources[position]))
                                .into(frameImage);
                    }
                    selectedIndex = String.valueOf(position);
                    // Rebinds every row so the old highlight is cleared and the new one is drawn.
                    BackgroundAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * One cell per thumbnail; thumbnailResources gives 26.
         */
        @Override
        public int getItemCount() {
            return resourceIds.length;
        }

        /**
         * Holds the adapter_background views: the thumbnail and the layout whose background draws
         * the selection stroke.
         */
        public class BackgroundViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail;
            RelativeLayout borderLayout;

            public BackgroundViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.imageView);
                borderLayout = (RelativeLayout) view.findViewById(R.id.border);
            }
        }
    }

    /**
     * Serves both registered sliders. fromUser is not checked, so changes made from code act the
     * same as drags.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (seekBar.getId()) {
            case R.id.borderSeekbar:
                // Inverted mapping: progress 0 gives an alpha equal to the slider max, and higher
                // progress makes the overlay more transparent. Before any photo layer there is
                // nothing to change.
                if (overlayImage == null)
                    break;
                // For a max of 255, progress 55 gives alpha 200 and progress 255 makes the layer
                // fully transparent.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
                    overlayImage.setAlpha(borderSeekBar.getMax() - progress);
                else
                    overlayImage.setImageAlpha(borderSeekBar.getMax() - progress);
                break;
            case R.id.opacitySeekbar:
                // Progress 0 is raised to 1, so the mask value passed on never drops to zero.
                // Before a layer is touched there is no source, and the toast below asks for one.
                if (progress == 0 && sourceBitmap != null) {
                    overlayImage.setImageBitmap(BitmapUtils.applyBlurMask(sourceBitmap, 1));
                    overlayImage.setContentDescription("1");
                    currentValue = 1;
                } else {
                    if (sourceBitmap != null) {
                        opacitySeekBar.setEnabled(true);
                        // Re-masks the source with the new value. For example, progress 40 calls
                        // applyBlurMask(sourceBitmap, 40) and records 40 in both currentValue and
                        // the content description.
                        overlayImage.setImageBitmap(BitmapUtils.applyBlurMask(sourceBitmap, progress));
                        overlayImage.setContentDescription("" + progress);
                        currentValue = progress;
                    } else {
                        opacitySeekBar.setEnabled(false);
                        Toast.makeText(getApplicationContext(), "Please touch on mirror first.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * No work at drag start or end; every update happens per progress change in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
