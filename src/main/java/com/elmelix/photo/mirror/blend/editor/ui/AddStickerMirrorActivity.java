/*
 * Edits one picture: it loads a scaled bitmap from the path in the launching intent, applies one
 * photo filter at a time, lays drawable and text stickers over it in a StickerView, then saves
 * captureLayout as a file and passes that path to FinalImageSaveActivity. onCreate binds views,
 * wires listeners, posts the building of filter previews, sets up the sticker tabs and starts
 * LoadStickersTask, which refills the static stickerItems list that InitialCropActivity exposes
 * and this class shares. The colour pickers, shadow bar, font list and edit dialog all act on
 * selectedSticker, the current text sticker, and do nothing but warn while it is null. The confirm
 * and cancel buttons both end in resetStickers, which zeroes the shared selection count and
 * reloads the sticker list.
 */
package com.elmelix.photo.mirror.blend.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elmelix.photo.mirror.blend.editor.R;
import com.elmelix.photo.mirror.blend.editor.filters.FilterAdapter;
import com.elmelix.photo.mirror.blend.editor.filters.FilterCallback;
import com.elmelix.photo.mirror.blend.editor.filters.FilterFactory;
import com.elmelix.photo.mirror.blend.editor.filters.FilterItem;
import com.elmelix.photo.mirror.blend.editor.filters.FilterRegistry;
import com.elmelix.photo.mirror.blend.editor.fragments.StickerPageFragment;
import com.elmelix.photo.mirror.blend.editor.model.StickerItem;
import com.elmelix.photo.mirror.blend.editor.stickerview.DrawableSticker;
import com.elmelix.photo.mirror.blend.editor.stickerview.Sticker;
import com.elmelix.photo.mirror.blend.editor.stickerview.StickerLibrary;
import com.elmelix.photo.mirror.blend.editor.stickerview.StickerView;
import com.elmelix.photo.mirror.blend.editor.stickerview.TextSticker;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;
import com.elmelix.photo.mirror.blend.editor.util.BitmapUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

public class AddStickerMirrorActivity extends AppCompatActivity implements FilterCallback {

    static {
        // Runs once, when the class is first initialised and so before onCreate; the native code
        // has to be loaded before any Filter processes a bitmap.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Alpha is fixed at 255, so every colour is opaque; hue is in degrees and saturation and value
     * are 0 to 1, so toHsvColor(0, 1, 1) gives opaque red.
     */
    public static int toHsvColor(float hue, float saturation, float value) {
        return Color.HSVToColor(255, new float[]{hue, saturation, value});
    }

    LinearLayout mainLayout;
    ImageView imageView;
    ImageView overlayImage;
    LinearLayout stickerButton;
    LinearLayout textButton;
    LinearLayout filterButton;
    StickerView stickerView;
    ImageView stickerIcon;
    ImageView textIcon;
    ImageView filterIcon;
    RelativeLayout filterPanel;
    RelativeLayout textPanel;
    TextView stickerLabel;
    TextView textLabel;
    TextView filterLabel;
    LinearLayout captureLayout;
    RecyclerView filterList;
    LinearLayout stickerFullLayout;
    LinearLayout confirmButton;
    LinearLayout cancelButton;
    TextView stickerCountText;
    /**
     * Supplies font names and typefaces to FontAdapter; it is built from the app resources in
     * bindViews.
     */
    StickerLibrary stickerLibrary;
    /**
     * The text sticker made by the latest addTextSticker call; it is replaced on each call, and
     * later styling goes through selectedSticker instead.
     */
    TextSticker textSticker;
    ViewPager viewPager;
    SmartTabLayout tabLayout;
    LineColorPicker hueColorPicker;
    LineColorPicker shadeColorPicker;
    LineColorPicker shadowColorPicker;
    RecyclerView fontList;
    LinearLayout colorPanelBack;
    LinearLayout fontPanelBack;
    LinearLayout shadowPanelBack;
    LinearLayout colorPanel;
    LinearLayout fontListPanel;
    LinearLayout shadowPanel;
    SeekBar radiusSeekBar;
    LinearLayout fontMainPanel;
    LinearLayout addTextButton;
    LinearLayout colorButton;
    LinearLayout fontTypeButton;
    LinearLayout fontEditButton;
    LinearLayout fontShadowButton;
    RelativeLayout addTextPanel;
    RelativeLayout fontColorContainer;
    RelativeLayout fontTypeContainer;
    RelativeLayout fontEditContainer;
    RelativeLayout fontShadowContainer;
    Toolbar toolbar;

    FontAdapter fontAdapter;
    LinearLayoutManager fontLayoutManager;
    LinearLayoutManager filterLayoutManager;
    /**
     * The unfiltered image; onFilterApplied always starts from it, and every filter preview item
     * points at this same bitmap.
     */
    Bitmap sourceBitmap;
    /**
     * Set in onCreate before loadFilterPreviews runs, which casts it to FilterCallback for the
     * filter adapter.
     */
    Activity activity;

    /**
     * Filled by setupListeners and never cleared, so only one call to setupListeners keeps the
     * picker colours as built.
     */
    ArrayList<Integer> hueColors = new ArrayList<>();
    ArrayList<Integer> shadeColors = new ArrayList<>();
    // The shadow colour; it starts as BG_Color, read in bindViews.
    int shadowColor;
    /**
     * Used as the shadow radius until the seek bar moves; the bar's progress then becomes the
     * radius directly.
     */
    int shadowRadius = 2;
    /**
     * Holds the row index of the chosen font as text; the empty string means no font chosen yet,
     * so no row shows a border.
     */
    String selectedFontIndex = "";
    float textAngle = 0;
    /**
     * Target of every colour, shadow, font and edit action; it is set by addTextSticker and by
     * onStickerAdded for text stickers, and stays null until one exists.
     */
    TextSticker selectedSticker = null;

    /**
     * Reports false when there is no active network at all (a null NetworkInfo) or when the active
     * one is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Must run after setContentView, since it looks up the toolbar in the layout; once
     * setSupportActionBar is called, getSupportActionBar returns the action bar it just installed.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.edit_img));
    }

    /**
     * Builds the filter strip: eighteen items that all show the source bitmap, the first with no
     * filter and the other seventeen each with one factory filter, registered in order in the
     * static FilterRegistry.
     */
    private void loadFilterPreviews() {
        final Context appContext = getApplication();
        // The Handler is created on the UI thread, so the runnable runs there too, once onCreate
        // has returned; sourceBitmap and filterList are already set by bindViews by then.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // No pixels are copied; each item's image refers to the same bitmap object.
                final Bitmap sourceCopy = sourceBitmap;

                // Create 18 filter items
                FilterItem fi0 = new FilterItem();
                FilterItem fi1 = new FilterItem();
                FilterItem fi2 = new FilterItem();
                FilterItem fi3 = new FilterItem();
                FilterItem fi4 = new FilterItem();
                FilterItem fi5 = new FilterItem();
                FilterItem fi6 = new FilterItem();
                FilterItem fi7 = new FilterItem();
                FilterItem fi8 = new FilterItem();
                FilterItem fi9 = new FilterItem();
                FilterItem fi10 = new FilterItem();
                FilterItem fi11 = new FilterItem();
                FilterItem fi12 = new FilterItem();
                FilterItem fi13 = new FilterItem();
                FilterItem fi14 = new FilterItem();
                FilterItem fi15 = new FilterItem();
                FilterItem fi16 = new FilterItem();
                FilterItem fi17 = new FilterItem();

                // Set preview bitmaps
                fi0.image = sourceCopy;
                fi1.image = sourceCopy;
                fi2.image = sourceCopy;
                fi3.image = sourceCopy;
                fi4.image = sourceCopy;
                fi5.image = sourceCopy;
                fi6.image = sourceCopy;
                fi7.image = sourceCopy;
                fi8.image = sourceCopy;
                fi9.image = sourceCopy;
                fi10.image = sourceCopy;
                fi11.image = sourceCopy;
                fi12.image = sourceCopy;
                fi13.image = sourceCopy;
                fi14.image = sourceCopy;
                fi15.image = sourceCopy;
                fi16.image = sourceCopy;
                fi17.image = sourceCopy;

                // The registry is static and outlives this activity, so clearing first keeps items
                // from an earlier run from piling up ahead of the new ones.
                FilterRegistry.clearItems();
                // This first item gets no filter field, unlike the seventeen items after it.
                FilterRegistry.addItem(fi0);

                fi1.filter = FilterFactory.accentFilter();
                FilterRegistry.addItem(fi1);
                fi2.filter = FilterFactory.airFilter();
                FilterRegistry.addItem(fi2);
                fi3.filter = FilterFactory.bwFilter();
                FilterRegistry.addItem(fi3);
                fi4.filter = FilterFactory.bwLightFilter();
                FilterRegistry.addItem(fi4);
                fi5.filter = FilterFactory.coldFilter();
                FilterRegistry.addItem(fi5);
                fi6.filter = FilterFactory.contrastFilter();
                FilterRegistry.addItem(fi6);
                fi7.filter = FilterFactory.cracklesFilter();
                FilterRegistry.addItem(fi7);
                fi8.filter = FilterFactory.edgeFilter();
                FilterRegistry.addItem(fi8);
                fi9.filter = FilterFactory.gammaFilter();
                FilterRegistry.addItem(fi9);
                fi10.filter = FilterFactory.greyscaleFilter();
                FilterRegistry.addItem(fi10);
                fi11.filter = FilterFactory.grungeFilter();
                FilterRegistry.addItem(fi11);
                fi12.filter = FilterFactory.invertFilter();
                FilterRegistry.addItem(fi12);
                fi13.filter = FilterFactory.lightBleakFilter();
                FilterRegistry.addItem(fi13);
                fi14.filter = FilterFactory.longestShadowFilter();
                FilterRegistry.addItem(fi14);
                fi15.filter = FilterFactory.noiseFilter();
                FilterRegistry.addItem(fi15);
                fi16.filter = FilterFactory.oldPaperFilter();
                FilterRegistry.addItem(fi16);
                fi17.filter = FilterFactory.scratchFilter();
                FilterRegistry.addItem(fi17);

                // The adapter gets whatever list processItems builds from the registered items,
                // and reports taps back through this activity's onFilterApplied.
                FilterAdapter adapter = new FilterAdapter(
                        FilterRegistry.processItems(appContext),
                        (FilterCallback) activity,
                        getApplicationContext()
                );
                filterList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Needs bindViews to have run, as every view used here is a field it assigns; setupTabs, which
     * sets viewPager and tabLayout, runs later in onCreate but still before any click can reach
     * the sticker button handler.
     */
    private void setupListeners() {
        // Populate color lists
        for (int angle = 0; angle <= 360; angle += 10) {
            hueColors.add(toHsvColor(angle, 1.0f, 1.0f));
        }
        // Each of the same 37 hues is added at saturation 0.25, 0.5 and 0.75, giving 111 paler
        // colours in that order per hue.
        for (int angle = 0; angle <= 360; angle += 10) {
            shadeColors.add(toHsvColor(angle, 0.25f, 1.0f));
            shadeColors.add(toHsvColor(angle, 0.5f, 1.0f));
            shadeColors.add(toHsvColor(angle, 0.75f, 1.0f));
        }

        // LineColorPicker takes an int array, so the boxed lists are copied over index by index.
        int[] hueArray = new int[hueColors.size()];
        int[] shadeArray = new int[shadeColors.size()];

        for (int j = 0; j < hueArray.length; j++) {
            hueArray[j] = hueColors.get(j);
        }
        for (int k = 0; k < shadeArray.length; k++) {
            shadeArray[k] = shadeColors.get(k);
        }

        hueColorPicker.setColors(hueArray);
        shadeColorPicker.setColors(shadeArray);
        // The shadow picker reuses the 111 pale shades rather than a palette of its own.
        shadowColorPicker.setColors(shadeArray);

        // The hue picker and shade picker both set the text colour; when no text sticker is
        // selected, a pick is ignored.
        hueColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int i) {
                if (selectedSticker != null) {
                    selectedSticker.setTextColor(i);
                    stickerView.invalidate();
                }
            }
        });

        shadeColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int i) {
                if (selectedSticker != null) {
                    selectedSticker.setTextColor(i);
                    stickerView.invalidate();
                }
            }
        });

        // This picker sets the shadow colour. The chosen colour is kept in shadowColor so the
        // radius bar can reapply it.
        shadowColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int i) {
                if (selectedSticker != null) {
                    shadowColor = i;
                    selectedSticker.setShadow(shadowRadius, shadowColor);
                    stickerView.invalidate();
                }
            }
        });

        // The seek bar's progress becomes the radius, and it is reapplied with the last chosen
        // shadow colour, which is BG_Color until the shadow picker is used.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    shadowRadius = progress;
                    selectedSticker.setShadow(shadowRadius, shadowColor);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every entry of the shared stickerItems list is checked. After each reset it stays
                // empty until LoadStickersTask hands it the new entries on the UI thread.
                for (int i = 0; i < InitialCropActivity.stickerItems.size(); i++) {
                    if (InitialCropActivity.stickerItems.get(i).isSelected()) {
                        // Each item name must match a drawable resource name in this package,
                        // since getIdentifier turns that name into the resource id the drawable is
                        // loaded from.
                        Drawable d = ContextCompat.getDrawable(getApplicationContext(),
                                getResources().getIdentifier(InitialCropActivity.stickerItems.get(i).getName(), "drawable", getPackageName()));
                        stickerView.addSticker(new DrawableSticker(d));
                    }
                }

                // Runs after the selected items have been added, as the reset reloads stickerItems
                // with every item unselected.
                resetStickers();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStickers();
            }
        });

        // Marks the sticker tab as active, swaps the main layout for the full sticker picker and
        // gives the pager a new adapter of ten StickerPageFragment pages.
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                applyButtonTheme(R.color.Button_Normal_Color, R.color.Button_Hover_Color, R.color.Button_Normal_Color,
                        R.color.Button_Normal_Font_Color, R.color.Button_Hover_Font_Color, R.color.Button_Normal_Font_Color,
                        R.drawable.filter_btn, R.drawable.sticker_btn1, R.drawable.text_btn);

                stickerFullLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);

                // Ten pages, to match the ten positions (0 to 9) that the tab provider from
                // setupTabs draws icons for; any further page would reach that provider's
                // exception.
                FragmentPagerItems pages = new FragmentPagerItems(AddStickerMirrorActivity.this);
                pages.add(FragmentPagerItem.of("Fragment_Sticker1", StickerPageFragment.class));
                pages.add(FragmentPagerItem.of("Fragment_Sticker2", StickerPageFragment.class));
                pages.add(FragmentPagerItem.of("Fragment_Sticker3", StickerPageFragment.class));
                pages.add(FragmentPagerItem.of("Fragment_Sticker4", StickerPageFragment.class));
                pages.add(FragmentPagerItem.of("Fragment_Sticker5", StickerPageFragment.class));
                pages.add(FragmentPagerItem.of("Fragment_Sticker6", StickerPageFragment.class));
                pages.add(FragmentPagerItem.of("Fragment_Sticker7", StickerPageFragment.class));
                pages.add(FragmentPagerItem.of("Fragment_Sticker8", StickerPageFragment.class));
                pages.add(FragmentPagerItem.of("Fragment_Sticker9", StickerPageFragment.class));
                pages.add(FragmentPagerItem.of("Fragment_Sticker10", StickerPageFragment.class));

                FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                        getSupportFragmentManager(), pages);

                viewPager.setAdapter(adapter);
                // Tab views are built by setViewPager through the custom provider, which onCreate
                // installed in setupTabs before any click.
                tabLayout.setViewPager(viewPager);
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyButtonTheme(R.color.Button_Normal_Color, R.color.Button_Normal_Color, R.color.Button_Hover_Color,
                        R.color.Button_Normal_Font_Color, R.color.Button_Normal_Font_Color, R.color.Button_Hover_Font_Color,
                        R.drawable.filter_btn, R.drawable.sticker_btn, R.drawable.text_btn1);
                // Hides the filter panel and shows the text panel.
                setMainPanelVisibility(View.GONE, View.VISIBLE);
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyButtonTheme(R.color.Button_Hover_Color, R.color.Button_Normal_Color, R.color.Button_Normal_Color,
                        R.color.Button_Hover_Font_Color, R.color.Button_Normal_Font_Color, R.color.Button_Normal_Font_Color,
                        R.drawable.filter_btn1, R.drawable.sticker_btn, R.drawable.text_btn);
                setMainPanelVisibility(View.VISIBLE, View.GONE);
            }
        });

        // Each of the three back buttons hides its own sub-panel and brings back fontMainPanel,
        // undoing showColorPanel, showShadowPanel or showFontListPanel.
        colorPanelBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPanel.setVisibility(View.GONE);
                fontMainPanel.setVisibility(View.VISIBLE);
            }
        });

        shadowPanelBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shadowPanel.setVisibility(View.GONE);
                fontMainPanel.setVisibility(View.VISIBLE);
            }
        });

        fontPanelBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fontListPanel.setVisibility(View.GONE);
                fontMainPanel.setVisibility(View.VISIBLE);
            }
        });

        // The dialog only opens here; the text sticker is made later, in its input callback, while
        // the container visibility below changes at once.
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddTextDialog();
                setFontPanelVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPanel();
                setFontPanelVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
            }
        });

        fontTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontListPanel();
                setFontPanelVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            }
        });

        fontEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no selected sticker this only shows a snackbar, yet the edit container
                // below is still shown.
                showTextEditDialog();
                setFontPanelVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
            }
        });

        fontShadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShadowPanel();
                setFontPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
            }
        });
    }

    /**
     * Must run after setContentView and before setupListeners, which uses the views bound here.
     */
    private void bindViews() {
        imageView = (ImageView) findViewById(R.id.imageView);
        overlayImage = (ImageView) findViewById(R.id.imageViewOverlay);
        captureLayout = (LinearLayout) findViewById(R.id.captureLayout);
        stickerButton = (LinearLayout) findViewById(R.id.btnSticker);
        textButton = (LinearLayout) findViewById(R.id.btnText);
        filterButton = (LinearLayout) findViewById(R.id.btnFilter);
        stickerIcon = (ImageView) findViewById(R.id.imgSticker);
        textIcon = (ImageView) findViewById(R.id.imgText);
        filterIcon = (ImageView) findViewById(R.id.imgFilter);
        stickerLabel = (TextView) findViewById(R.id.txtSticker);
        textLabel = (TextView) findViewById(R.id.txtText);
        filterLabel = (TextView) findViewById(R.id.txtFilter);
        textPanel = (RelativeLayout) findViewById(R.id.rel_text);
        filterPanel = (RelativeLayout) findViewById(R.id.rel_filter);
        cancelButton = (LinearLayout) findViewById(R.id.stickerCross);
        confirmButton = (LinearLayout) findViewById(R.id.stickerCheck);
        stickerCountText = (TextView) findViewById(R.id.stickerCount);

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        // The editing layout starts out visible and the full sticker picker hidden; resetStickers
        // restores this same state.
        mainLayout.setVisibility(LinearLayout.VISIBLE);
        stickerFullLayout = (LinearLayout) findViewById(R.id.stickerFullLayout);
        stickerFullLayout.setVisibility(LinearLayout.GONE);

        filterList = (RecyclerView) findViewById(R.id.recyclerView_filter);
        filterLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(filterLayoutManager);

        // Sticker view
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        shadowColor = getResources().getColor(R.color.BG_Color);

        // Load source bitmap
        sourceBitmap = BitmapUtils.loadScaledBitmap(
                getIntent().getExtras().getString(AppConstants.imageSharePathKey)
        );
        imageView.setImageBitmap(sourceBitmap);

        // Initial button theme
        applyButtonTheme(R.color.Button_Hover_Color, R.color.Button_Normal_Color, R.color.Button_Normal_Color,
                R.color.Button_Hover_Font_Color, R.color.Button_Normal_Font_Color, R.color.Button_Normal_Font_Color,
                R.drawable.filter_btn1, R.drawable.sticker_btn, R.drawable.text_btn);
        setMainPanelVisibility(View.VISIBLE, View.GONE);

        hueColorPicker = (LineColorPicker) findViewById(R.id.picker1);
        shadeColorPicker = (LineColorPicker) findViewById(R.id.picker2);
        shadowColorPicker = (LineColorPicker) findViewById(R.id.picker3);

        fontList = (RecyclerView) findViewById(R.id.font_list);
        fontLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        fontList.setLayoutManager(fontLayoutManager);

        fontPanelBack = (LinearLayout) findViewById(R.id.text_font_view_back);
        fontListPanel = (LinearLayout) findViewById(R.id.text_font_view);
        colorPanelBack = (LinearLayout) findViewById(R.id.text_color_view_back);
        colorPanel = (LinearLayout) findViewById(R.id.text_color_view);
        shadowPanelBack = (LinearLayout) findViewById(R.id.text_shadow_view_back);
        shadowPanel = (LinearLayout) findViewById(R.id.text_shadow_view);
        radiusSeekBar = (SeekBar) findViewById(R.id.radiusSeekbar);
        fontMainPanel = (LinearLayout) findViewById(R.id.linearFontView);
        addTextButton = (LinearLayout) findViewById(R.id.fontAdd);
        colorButton = (LinearLayout) findViewById(R.id.fontColor);
        fontTypeButton = (LinearLayout) findViewById(R.id.fontType);
        fontEditButton = (LinearLayout) findViewById(R.id.fontEdit);
        fontShadowButton = (LinearLayout) findViewById(R.id.fontShadow);
        addTextPanel = (RelativeLayout) findViewById(R.id.fontAddRel);
        fontColorContainer = (RelativeLayout) findViewById(R.id.fontColorRel);
        fontTypeContainer = (RelativeLayout) findViewById(R.id.fontTypeRel);
        fontEditContainer = (RelativeLayout) findViewById(R.id.fontEditRel);
        fontShadowContainer = (RelativeLayout) findViewById(R.id.fontShadowRel);

        stickerLibrary = new StickerLibrary(getResources());
        // The font list comes from stickerLibrary, so its row count is the number of font names
        // the library reports.
        fontAdapter = new FontAdapter(this, stickerLibrary.getFontNames(), stickerLibrary);
        fontList.setAdapter(fontAdapter);

        // All five font containers start out hidden until one of the font buttons is tapped.
        setFontPanelVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);

        // Only onStickerAdded does anything; clicking, deleting, dragging, zooming or flipping a
        // sticker does not change selectedSticker.
        stickerView.setOnStickerOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
                // A new text sticker becomes the selected one, while DrawableStickers from the
                // confirm button leave the selection as it was.
                if (sticker instanceof TextSticker) {
                    stickerView.updateSticker(sticker);
                    selectedSticker = (TextSticker) sticker;
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerClicked(Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onStickerDragged(Sticker sticker) {

            }

            @Override
            public void onStickerZoomed(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }
        });
    }

    /**
     * Takes background colour, label colour and icon resources for the filter, sticker and text
     * buttons, in that order in each group; callers give the active button the hover colours and
     * its alternate icon, and the other two the normal ones.
     */
    private void applyButtonTheme(int filterBg, int stickerBg, int textBg,
                                  int filterText, int stickerText, int textText,
                                  int filterIconDrawable, int stickerIconDrawable, int textIconDrawable) {
        filterButton.setBackgroundColor(getResources().getColor(filterBg));
        stickerButton.setBackgroundColor(getResources().getColor(stickerBg));
        textButton.setBackgroundColor(getResources().getColor(textBg));

        filterLabel.setTextColor(getResources().getColor(filterText));
        stickerLabel.setTextColor(getResources().getColor(stickerText));
        textLabel.setTextColor(getResources().getColor(textText));

        filterIcon.setBackgroundResource(filterIconDrawable);
        stickerIcon.setBackgroundResource(stickerIconDrawable);
        textIcon.setBackgroundResource(textIconDrawable);
    }

    /**
     * Inflates the extra tab layout into R.id.tab and installs an icon-only tab provider; no
     * adapter is set here, as the sticker button handler does that on each click.
     */
    private void setupTabs() {
        ViewGroup tab = (ViewGroup) findViewById(R.id.tab);

        View v = LayoutInflater.from(this).inflate(R.layout.demo_custom_tab_icons, tab, false);
        tab.addView(v);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);

        final LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());
        // Each tab view is one ImageView whose icon is picked by page position.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                ImageView icon = (ImageView) inflater.inflate(R.layout.custom_tab_icon, container, false);
                switch (position) {
                    case 0:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_a));
                        break;
                    case 1:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_b));
                        break;
                    case 2:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_c));
                        break;
                    case 3:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_d));
                        break;
                    case 4:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_e));
                        break;
                    case 5:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_f));
                        break;
                    case 6:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_g));
                        break;
                    case 7:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_h));
                        break;
                    case 8:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_i));
                        break;
                    case 9:
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_j));
                        break;
                    default:
                        // Only positions 0 to 9 have icons, matching the ten pages the sticker
                        // button adds.
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return icon;
            }
        });
    }

    private void showTextEditDialog() {
        // Editing needs a text sticker; without one, only a snackbar on captureLayout appears.
        if (selectedSticker == null) {
            Snackbar.make(captureLayout, getString(R.string.alert), Snackbar.LENGTH_SHORT).show();
            return;
        }

        new MaterialDialog.Builder(this)
                .title("Set Text")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .inputRange(2, 100)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .negativeText("Cancel")
                .positiveText("Set")
                .input("", selectedSticker.getText().toString(), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence text) {
                        selectedSticker.setText(text.toString());
                        selectedSticker.resizeText();
                        stickerView.invalidate();
                    }
                })
                .show();
    }

    /**
     * Same dialog as the edit one, but it starts empty and each accepted input adds a new text
     * sticker through addTextSticker.
     */
    private void showAddTextDialog() {
        new MaterialDialog.Builder(this)
                .title("Set Text")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .inputRange(2, 100)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .negativeText("Cancel")
                .positiveText("Set")
                .input("", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence text) {
                        addTextSticker(text.toString());
                    }
                })
                .show();
    }

    /**
     * Filter and text panels are toggled as a pair; callers pass VISIBLE to one and GONE to the
     * other.
     */
    public void setMainPanelVisibility(int filterVisible, int textVisible) {
        filterPanel.setVisibility(filterVisible);
        textPanel.setVisibility(textVisible);
    }

    /**
     * Each argument is a visibility value (View.VISIBLE or View.GONE) for the add, colour, type,
     * edit and shadow containers, in that order.
     */
    public void setFontPanelVisibility(int addTextVisible, int colorVisible, int typeVisible, int editVisible, int shadowVisible) {
        addTextPanel.setVisibility(addTextVisible);
        fontColorContainer.setVisibility(colorVisible);
        fontTypeContainer.setVisibility(typeVisible);
        fontEditContainer.setVisibility(editVisible);
        fontShadowContainer.setVisibility(shadowVisible);
    }

    @Override // FilterCallback
    public void onFilterApplied(Filter filter) {
        // Every filter starts again from sourceBitmap, so choosing a second filter replaces the
        // first instead of stacking on it. The copy is 700 wide and keeps the aspect ratio, so a
        // 1080 by 1920 image gives 700 by 1244.
        Bitmap scaled = Bitmap.createScaledBitmap(sourceBitmap, 700, 700 * sourceBitmap.getHeight() / sourceBitmap.getWidth(), false);
        // The filtered bitmap is only displayed in imageView; sourceBitmap itself is not changed.
        Bitmap filtered = filter.processFilter(scaled);
        imageView.setImageBitmap(filtered);
    }

    /**
     * Shows the given text as it stands; resetStickers puts it back to "0".
     */
    public void setStickerCount(String count) {
        stickerCountText.setText(count);
    }

    /**
     * A transparent drawable gives the text sticker its backing, and the text is resized to fit
     * before it is added.
     */
    public void addTextSticker(String text) {
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);
        textSticker = new TextSticker(getApplicationContext());
        textSticker.setDrawable(drawable);
        textSticker.setText(text);
        textSticker.resizeText();
        stickerView.addSticker(textSticker);
        // Selecting the new sticker here means the colour, font, shadow and edit controls act on
        // it at once.
        selectedSticker = textSticker;
    }

    /**
     * Used by both the confirm and cancel buttons, so either one closes the sticker picker and
     * drops any selection made in it.
     */
    public void resetStickers() {
        stickerFullLayout.setVisibility(LinearLayout.GONE);
        mainLayout.setVisibility(LinearLayout.VISIBLE);
        stickerCountText.setText("0");

        // The selected sticker count goes back to 0 together with the count text, and stickerItems
        // is then refilled by LoadStickersTask.
        InitialCropActivity.selectedStickerCount = 0;
        new LoadStickersTask().execute();
    }

    /**
     * Each of these three methods shows one font sub-panel and hides fontMainPanel; the matching
     * back button reverses it.
     */
    public void showShadowPanel() {
        shadowPanel.setVisibility(View.VISIBLE);
        fontMainPanel.setVisibility(View.GONE);
    }

    public void showColorPanel() {
        colorPanel.setVisibility(View.VISIBLE);
        fontMainPanel.setVisibility(View.GONE);
    }

    public void showFontListPanel() {
        fontListPanel.setVisibility(View.VISIBLE);
        fontMainPanel.setVisibility(View.GONE);
    }

    // region Inner Classes

    public class LoadStickersTask extends AsyncTask<String, Integer, Void> {
        /**
         * Built off the UI thread; only onPostExecute, on the UI thread, moves it into stickerItems.
         */
        final ArrayList<StickerItem> loaded = new ArrayList<StickerItem>();

        @Override
        protected void onPreExecute() {
            // Clearing runs on the UI thread before the background fill starts, so stickerItems is
            // empty until onPostExecute hands it the whole new list.
            InitialCropActivity.stickerItems.clear();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Runs on a worker thread and only writes to loaded, never to the shared list.
            int k = 0;
            // Fills loaded with 392 unselected items named "s0" to "s391". k advances only
            // after a successful add, so an index whose add throws is retried rather than skipped.
            while (k <= 391) {
                try {
                    StickerItem sticker = new StickerItem("s" + k, false);
                    loaded.add(sticker);
                    k++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Replaces what an earlier run handed over, so two runs in a row leave one list.
            InitialCropActivity.stickerItems.clear();
            InitialCropActivity.stickerItems.addAll(loaded);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Lists one row per font name, drawn in its own typeface; tapping a row applies that typeface
     * to selectedSticker and moves the border to that row.
     */
    public class FontAdapter extends RecyclerView.Adapter {

        Context context;
        LayoutInflater inflater;
        StickerLibrary fontLibrary;
        List<String> fontNames;

        /**
         * The font list is kept as passed, so getItemCount follows its size.
         */
        public FontAdapter(Context context, List<String> fontNames, StickerLibrary stickerLibrary) {
            this.inflater = LayoutInflater.from(context);
            this.fontLibrary = stickerLibrary;
            this.context = context;
            this.fontNames = fontNames;
        }

        @Override
        public int getItemCount() {
            return fontNames.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFontHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createFontHolder, so this cast always holds.
            bindFontHolder((FontViewHolder) holder, position);
        }

        public void bindFontHolder(FontViewHolder holder, final int position) {
            // With "" no row has a border; with "3", only row 3 shows it.
            if (selectedFontIndex.equals("")) {
                holder.borderLayout.setVisibility(View.GONE);
            } else if (position == Integer.parseInt(selectedFontIndex)) {
                holder.borderLayout.setVisibility(View.VISIBLE);
            } else {
                holder.borderLayout.setVisibility(View.GONE);
            }

            holder.fontText.setTypeface(fontLibrary.getTypeface(fontNames.get(position)));
            holder.fontText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedSticker == null) {
                        Snackbar.make(captureLayout, getString(R.string.alert), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // The position is captured when the row is bound; notifyDataSetChanged below
                    // rebinds every row, so the click handlers are set up again with new
                    // positions.
                    selectedFontIndex = String.valueOf(position);
                    selectedSticker.setTypeface(fontLibrary.getTypeface(fontNames.get(position)));
                    stickerView.invalidate();
                    // Rebinding all rows moves the border from the old row to the tapped one.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Rows are inflated from adapter_font with the adapter's context and are not attached to
         * the parent right away.
         */
        public FontViewHolder createFontHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_font, parent, false));
        }

        public class FontViewHolder extends RecyclerView.ViewHolder {

            TextView fontText;
            RelativeLayout borderLayout;

            /**
             * The layout has to contain the ids textView and border, which bindFontHolder uses on
             * every bind.
             */
            public FontViewHolder(View view) {
                super(view);
                fontText = (TextView) view.findViewById(R.id.textView);
                borderLayout = (RelativeLayout) view.findViewById(R.id.border);
            }
        }
    }

    // endregion

    @Override
    public void onBackPressed() {
        // Closes the editor with a slide-to-the-right transition; the toolbar home button also
        // comes here.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sticker_mirror);
        // Kept so the posted runnable in loadFilterPreviews can cast it to FilterCallback.
        activity = this;

        // The order matters: bindViews needs the layout, setupListeners needs the bound views,
        // loadFilterPreviews needs sourceBitmap and filterList, and setupTabs must finish before a
        // sticker click reaches viewPager.
        setupToolbar();
        bindViews();
        setupListeners();
        loadFilterPreviews();
        setupTabs();

        // Fills stickerItems for the first time; until then the confirm handler finds it empty.
        new LoadStickersTask().execute();
        // An ad is always requested; only when there is no connected network is the view hidden.
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        if (!isNetworkAvailable())
            mAdView.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the done action, which onOptionsItemSelected handles as a save.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                // The sticker view is locked while captureLayout is turned into an image file.
                stickerView.setLocked(true);
                File file = BitmapUtils.saveLayoutAsImage(getApplicationContext(), captureLayout);
                // Not saved: the screen stays, editable again.
                if (file == null) {
                    stickerView.setLocked(false);
                    return true;
                }
                // The saved file's path and the store name are passed on, and this activity then
                // finishes with a slide-to-the-left transition.
                Intent intent = new Intent(getApplicationContext(), FinalImageSaveActivity.class);
                intent.putExtra(AppConstants.imagePathKey, file.getAbsolutePath());
                intent.putExtra(AppConstants.storePathKey, getResources().getString(R.string.save_image_name2));
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                finish();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            // Returning false leaves any other menu items unhandled here.
            default:
                return false;
        }
    }

    @Override
    protected void onResume() {
        // Makes the stickers editable again whenever the screen comes back; the null check covers
        // the case where bindViews has not set stickerView.
        if (stickerView != null) {
            stickerView.setLocked(false);
        }
        super.onResume();
    }

}
