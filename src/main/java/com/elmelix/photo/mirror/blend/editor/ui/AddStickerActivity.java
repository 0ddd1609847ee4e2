/*
 * An Android editing screen that takes an image path from the launching intent, shows a scaled
 * bitmap of it, and lets the user decorate it before saving. The user can add picture stickers,
 * text stickers, an overlay picture and photo filters. onCreate wires things in a fixed order:
 * views and the bitmap first, then listeners, then a posted filter-list build, then the sticker
 * tabs, then a background task that fills the shared sticker list held by InitialCropActivity.
 * Four bottom tabs switch panels, and text styling always acts on selectedSticker, the text
 * sticker added most recently. The done menu item captures captureLayout to a file and hands its
 * path to FinalImageSaveActivity.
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
import com.bumptech.glide.Glide;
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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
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

/**
 * Implements FilterCallback so that the filter adapter built in setupFilters can report a tapped
 * filter back through onFilterApplied. The adapter gets this instance through the activity field.
 */
public class AddStickerActivity extends AppCompatActivity implements FilterCallback {
    // Loads the native image processing library.
    static {
        // Runs once, when the class is first loaded and before any onCreate, so the native code is
        // already present by the time a Filter processes a bitmap in onFilterApplied.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Overlay images, chosen by position in the overlay list. BackgroundAdapter shows
     * stickerResources[pos] as the thumbnail and loads overlayResources[pos] on a tap, so the two
     * arrays must keep the same length and matching order; each has 13 entries now.
     */
    int[] overlayResources = new int[]{R.drawable.o0, R.drawable.o1, R.drawable.o2, R.drawable.o3, R.drawable.o4,
            R.drawable.o5, R.drawable.o6, R.drawable.o7, R.drawable.o8, R.drawable.o9, R.drawable.o10, R.drawable.o11, R.drawable.o12};
    /**
     * Thumbnails for the overlay list, passed to BackgroundAdapter in initViews. The list's item
     * count is this array's length.
     */
    int[] stickerResources = new int[]{R.drawable.so0, R.drawable.so1, R.drawable.so2,
            R.drawable.so3, R.drawable.so4, R.drawable.so5, R.drawable.so6, R.drawable.so7,
            R.drawable.so8, R.drawable.so9, R.drawable.so10, R.drawable.so11, R.drawable.so12};
    /**
     * Set to this in onCreate and later cast to FilterCallback in setupFilters, so the filter
     * adapter calls back into this activity.
     */
    Activity activity;
    StickerView stickerView;
    ImageView previewImage;
    ImageView overlayImage;
    RecyclerView filterList;
    /**
     * Holds the text sticker created by the latest addTextSticker call.
     */
    TextSticker textSticker;
    /**
     * Target of every text styling control: both colour pickers, the shadow controls, the font
     * list and the edit dialog. It starts null, which each of those controls checks. It is
     * assigned only when a text sticker is added, by addTextSticker or by the onStickerAdded
     * listener in initViews.
     */
    TextSticker selectedSticker = null;
    LinearLayout stickerButton;
    LinearLayout textButton;
    LinearLayout filterButton;
    LinearLayout overlayButton;
    LinearLayout captureLayout;

    ImageView stickerIcon;
    ImageView textIcon;
    ImageView filterIcon;
    ImageView overlayIcon;

    TextView stickerLabel;
    TextView textLabel;
    TextView filterLabel;
    TextView overlayLabel;

    RelativeLayout textPanel;
    RelativeLayout filterPanel;
    RelativeLayout overlayPanel;
    LinearLayout confirmButton;
    LinearLayout cancelButton;

    TextView stickerCountText;
    LinearLayout mainPanel;
    LinearLayout stickerPanel;

    SmartTabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Adapter for the overlay list, built in initViews over stickerResources.
     */
    BackgroundAdapter backgroundAdapter;
    LineColorPicker huePicker;
    LineColorPicker shadeColorPicker;
    LineColorPicker shadowColorPicker;
    SeekBar radiusSeekBar;
    /**
     * Bitmap decoded and scaled from the intent's image path in initViews. Every FilterItem in
     * setupFilters refers to it, and each filter preview starts again from it.
     */
    Bitmap sourceBitmap;
    LinearLayoutManager filterLayoutManager;
    RecyclerView overlayList;
    LinearLayoutManager overlayLayoutManager;
    /**
     * Shadow color and radius for the selected text sticker; the color starts as BG_Color, read in
     * initViews.
     */
    int shadowColor;
    /**
     * Taken from the radius seek bar's progress and 2 until that bar first moves. Both shadow
     * listeners always pass the current radius and colour together.
     */
    int shadowRadius = 2;

    /**
     * Filled in setupControls: hueColors gets 37 full-saturation hues and shadeColors gets 111
     * lighter tints, three per hue.
     */
    ArrayList<Integer> hueColors = new ArrayList<>();
    ArrayList<Integer> shadeColors = new ArrayList<>();

    Toolbar toolbar;
    LinearLayout fontAddButton;
    LinearLayout fontColorButton;
    LinearLayout fontTypeButton;
    LinearLayout fontEditButton;
    LinearLayout fontShadowButton;

    RelativeLayout fontAddPanel;
    RelativeLayout fontColorPanel;
    RelativeLayout fontTypePanel;
    RelativeLayout fontEditPanel;
    RelativeLayout fontShadowPanel;

    LinearLayout colorBackButton;
    LinearLayout colorPanel;
    LinearLayout fontBackButton;
    LinearLayout fontPanel;
    LinearLayout shadowBackButton;
    LinearLayout shadowPanel;

    RecyclerView fontList;

    FontAdapter fontAdapter;

    /**
     * Built in initViews from the app resources; supplies FontAdapter with both the list of font
     * names and the Typeface for each name.
     */
    StickerLibrary typefaceProvider;
    /**
     * Position of the chosen font in the font list, stored as a string. The empty string means no
     * font has been picked yet, so FontAdapter shows no border; any other value must parse as an
     * int.
     */
    String selectedFontPosition = "";

    LinearLayoutManager fontLayoutManager;


    float lastValue = 0;

    LinearLayout fontViewPanel;

    /**
     * Builds an opaque ARGB colour from hue, saturation and value through Color.HSVToColor with
     * alpha 255. For example, hsvToColor(120, 1, 1) gives pure green, 0xFF00FF00.
     */
    public static int hsvToColor(float h, float s, float v) {
        return Color.HSVToColor(255, new float[]{h, s, v});
    }

    /**
     * Styles all four bottom tabs in one call. Arguments come in groups of four, each in the order
     * filter, sticker, text, overlay: background colour resources first, then label colour
     * resources, then icon drawables. Callers pass the hover colours and the icon variant ending
     * in 1 for the active tab. The sticker tab click, for example, puts Button_Hover_Color in the
     * second slot and sticker_btn1 in the tenth.
     */
    private void setTabColors(int filterC, int stickerC, int textC, int overlayC, int filterTC, int stickerTC, int textTC, int overlayTC, int filterI, int stickerI, int textI, int overlayI) {
        filterButton.setBackgroundColor(getResources().getColor(filterC));
        stickerButton.setBackgroundColor(getResources().getColor(stickerC));
        textButton.setBackgroundColor(getResources().getColor(textC));
        overlayButton.setBackgroundColor(getResources().getColor(overlayC));
        filterLabel.setTextColor(getResources().getColor(filterTC));
        stickerLabel.setTextColor(getResources().getColor(stickerTC));
        textLabel.setTextColor(getResources().getColor(textTC));
        overlayLabel.setTextColor(getResources().getColor(overlayTC));
        filterIcon.setBackgroundResource(filterI);
        stickerIcon.setBackgroundResource(stickerI);
        textIcon.setBackgroundResource(textI);
        overlayIcon.setBackgroundResource(overlayI);
    }

    /**
     * Position in the overlay list whose thumbnail gets the visible border, stored as a string.
     * "0" marks the first item at start and the empty string would mark none; BackgroundAdapter
     * parses any other value as an int.
     */
    String selectedBackgroundIndex = "0";

    /**
     * Returns true only when there is an active network and it reports itself connected. A null
     * active network, as with no connection at all, gives false. onCreate uses the result to hide
     * the ad banner.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Installs the layout's Toolbar as the action bar with an up arrow. A press on that arrow
     * reaches onOptionsItemSelected as android.R.id.home and goes on to onBackPressed.
     * getSupportActionBar returns the bar here because setSupportActionBar ran just before.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.edit_img));

    }

    /**
     * Builds the filter thumbnail list. The work is posted rather than run inline, so it happens
     * after onCreate returns, by which time initViews has set both sourceBitmap and filterList.
     */
    private void setupFilters() {
        final Context current = this.getApplication();

        // A Handler made with no arguments binds to the calling thread's Looper. That is the main
        // thread here, so the adapter below is set on the UI thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // All eighteen items below share this one bitmap reference rather than separate
                // copies.
                Bitmap image = sourceBitmap;

                final FilterItem noneItem = new FilterItem();
                final FilterItem accentItem = new FilterItem();
                final FilterItem airItem = new FilterItem();
                final FilterItem bwItem = new FilterItem();
                final FilterItem bwLightItem = new FilterItem();
                final FilterItem coldItem = new FilterItem();
                final FilterItem contrastItem = new FilterItem();
                final FilterItem cracklesItem = new FilterItem();
                final FilterItem edgeItem = new FilterItem();
                final FilterItem gammaItem = new FilterItem();
                final FilterItem greyscaleItem = new FilterItem();
                final FilterItem grungeItem = new FilterItem();
                final FilterItem invertItem = new FilterItem();
                final FilterItem lightBleakItem = new FilterItem();
                final FilterItem longestShadowItem = new FilterItem();
                final FilterItem noiseItem = new FilterItem();
                final FilterItem oldPaperItem = new FilterItem();
                final FilterItem scratchItem = new FilterItem();

                noneItem.image = image;
                accentItem.image = image;
                airItem.image = image;
                bwItem.image = image;
                bwLightItem.image = image;
                coldItem.image = image;
                contrastItem.image = image;
                cracklesItem.image = image;
                edgeItem.image = image;
                gammaItem.image = image;
                greyscaleItem.image = image;
                grungeItem.image = image;
                invertItem.image = image;
                lightBleakItem.image = image;
                longestShadowItem.image = image;
                noiseItem.image = image;
                oldPaperItem.image = image;
                scratchItem.image = image;

                // Clears the registry first, so running this method again does not append a second
                // set. The items are then added in the order listed, starting with noneItem, which
                // is given no filter.
                FilterRegistry.clearItems();

                FilterRegistry.addItem(noneItem);

                accentItem.filter = FilterFactory.accentFilter();
                FilterRegistry.addItem(accentItem);

                airItem.filter = FilterFactory.airFilter();
                FilterRegistry.addItem(airItem);

                bwItem.filter = FilterFactory.bwFilter();
                FilterRegistry.addItem(bwItem);

                bwLightItem.filter = FilterFactory.bwLightFilter();
                FilterRegistry.addItem(bwLightItem);

                coldItem.filter = FilterFactory.coldFilter();
                FilterRegistry.addItem(coldItem);

                contrastItem.filter = FilterFactory.contrastFilter();
                FilterRegistry.addItem(contrastItem);

                cracklesItem.filter = FilterFactory.cracklesFilter();
                FilterRegistry.addItem(cracklesItem);

                edgeItem.filter = FilterFactory.edgeFilter();
                FilterRegistry.addItem(edgeItem);

                gammaItem.filter = FilterFactory.gammaFilter();
                FilterRegistry.addItem(gammaItem);

                greyscaleItem.filter = FilterFactory.greyscaleFilter();
                FilterRegistry.addItem(greyscaleItem);

                grungeItem.filter = FilterFactory.grungeFilter();
                FilterRegistry.addItem(grungeItem);

                invertItem.filter = FilterFactory.invertFilter();
                FilterRegistry.addItem(invertItem);

                lightBleakItem.filter = FilterFactory.lightBleakFilter();
                FilterRegistry.addItem(lightBleakItem);

                longestShadowItem.filter = FilterFactory.longestShadowFilter();
                FilterRegistry.addItem(longestShadowItem);

                noiseItem.filter = FilterFactory.noiseFilter();
                FilterRegistry.addItem(noiseItem);

                oldPaperItem.filter = FilterFactory.oldPaperFilter();
                FilterRegistry.addItem(oldPaperItem);

                scratchItem.filter = FilterFactory.scratchFilter();
                FilterRegistry.addItem(scratchItem);

                // processItems turns the registered items into the adapter's list, using the
                // application context. The cast works because activity holds this activity, which
                // implements FilterCallback, so a tapped thumbnail ends in onFilterApplied.
                FilterAdapter filterAdapter = new FilterAdapter(FilterRegistry.processItems(current), (FilterCallback) activity, getApplicationContext());
                filterList.setAdapter(filterAdapter);
                filterAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Attaches the listeners for the colour pickers, the shadow controls, the sticker panel's
     * confirm and cancel buttons, the four bottom tabs and the text sub-panels. It must run after
     * initViews, because every view field it touches is null before that.
     */
    private void setupControls() {
        /**
         * Generate color grid
         */
        for (int h = 0; h <= 360; h += 10) {
            hueColors.add(hsvToColor(h, 1, 1));
        }

        // Adds three tints per hue, at saturation 0.25, 0.5 and 0.75 in that order, giving 37 × 3
        // = 111 colours. The same array feeds both the text shade picker and the shadow picker.
        for (int h = 0; h <= 360; h += 10) {
            shadeColors.add(hsvToColor(h, 0.25f, 1));
            shadeColors.add(hsvToColor(h, 0.5f, 1));
            shadeColors.add(hsvToColor(h, 0.75f, 1));
        }

        // LineColorPicker.setColors takes an int[], so the boxed lists are copied element by
        // element.
        int[] huesInt = new int[hueColors.size()];
        int[] shadesInt = new int[shadeColors.size()];

        for (int i = 0; i < huesInt.length; i++) {
            huesInt[i] = hueColors.get(i);
        }

        for (int i = 0; i < shadesInt.length; i++) {
            shadesInt[i] = shadeColors.get(i);
        }

        huePicker.setColors(huesInt);
        shadeColorPicker.setColors(shadesInt);
        shadowColorPicker.setColors(shadesInt);

        // The hue picker and the shade picker both set the text colour, so whichever was touched
        // last wins. With no text sticker selected, a pick changes nothing.
        huePicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                if (selectedSticker != null) {
                    selectedSticker.setTextColor(c);
                    stickerView.invalidate();
                }
            }
        });

        shadeColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                if (selectedSticker != null) {
                    selectedSticker.setTextColor(c);
                    stickerView.invalidate();
                }
            }
        });

        /**
         * Shadow color
         */
        shadowColorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                // The colour is stored only while a sticker is selected, so a pick made before any
                // text exists leaves the earlier shadowColor in place. Each change reapplies the
                // current radius together with the new colour.
                if (selectedSticker != null) {
                    shadowColor = c;
                    selectedSticker.setShadow(shadowRadius, shadowColor);
                    stickerView.invalidate();
                }
            }
        });

        /**
         * Shadow value
         */
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets the radius to the bar's progress and reapplies it with the stored colour.
                // Progress 8 with the starting colour, for example, gives setShadow(8, the
                // BG_Color value).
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

        // Turns every selected entry of the shared list into a DrawableSticker on the canvas, then
        // closes the panel.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads every entry of stickerItems. LoadStickersTask hands it 392 entries named
                // "s0" to "s391" once its background work has finished; until then it is empty.
                // Each selected name is resolved as a drawable resource in this package.
                for (int i = 0; i < InitialCropActivity.stickerItems.size(); i++) {
                    if (InitialCropActivity.stickerItems.get(i).isSelected()) {
                        // getIdentifier looks up the entry's name, such as "s12", among this
                        // package's drawable resources and returns its resource id.
                        int stickerID = getResources().getIdentifier(InitialCropActivity.stickerItems.get(i).getName(), "drawable", getPackageName());
                        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), stickerID);
                        DrawableSticker sticker = new DrawableSticker(drawable);
                        stickerView.addSticker(sticker);
                    }
                }
                // Runs after the loop, so the list is rebuilt only once every selected sticker is
                // on the canvas.
                hideStickerPanel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStickerPanel();
            }
        });

        // Opens the full sticker panel in place of the main panel and builds a fresh ten-page
        // adapter on each click. The page count must not go above ten: the tab view provider in
        // setupTabs has icons only for positions 0 to 9 and throws for any other.
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabColors(R.color.Button_Normal_Color, R.color.Button_Hover_Color, R.color.Button_Normal_Color, R.color.Button_Normal_Color, R.color.Button_Normal_Font_Color,
                        R.color.Button_Hover_Font_Color, R.color.Button_Normal_Font_Color, R.color.Button_Normal_Font_Color, R.drawable.filter_btn,
                        R.drawable.sticker_btn1, R.drawable.text_btn, R.drawable.overlay_btn);
                stickerPanel.setVisibility(View.VISIBLE);
                mainPanel.setVisibility(View.GONE);

                // Each page is a StickerPageFragment. FragmentPagerItem.of is called with only a
                // title and a class, so no Bundle is passed to the pages here.
                FragmentPagerItems pages = new FragmentPagerItems(AddStickerActivity.this);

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

                FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);

                viewPager.setAdapter(adapter);
                // setViewPager follows setAdapter because SmartTabLayout builds its tabs from the
                // adapter it finds on the pager, one custom icon per page.
                tabLayout.setViewPager(viewPager);
            }
        });

        // The text, filter and overlay tabs each highlight themselves and show one of the three
        // top panels. setTopPanelsVisibility takes its arguments in the order filter, overlay,
        // text, which differs from the order setTabColors uses.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabColors(R.color.Button_Normal_Color, R.color.Button_Normal_Color, R.color.Button_Hover_Color, R.color.Button_Normal_Color, R.color.Button_Normal_Font_Color,
                        R.color.Button_Normal_Font_Color, R.color.Button_Hover_Font_Color, R.color.Button_Normal_Font_Color, R.drawable.filter_btn,
                        R.drawable.sticker_btn, R.drawable.text_btn1, R.drawable.overlay_btn);
                setTopPanelsVisibility(View.GONE, View.GONE, View.VISIBLE);
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabColors(R.color.Button_Hover_Color, R.color.Button_Normal_Color, R.color.Button_Normal_Color, R.color.Button_Normal_Color, R.color.Button_Hover_Font_Color,
                        R.color.Button_Normal_Font_Color, R.color.Button_Normal_Font_Color, R.color.Button_Normal_Font_Color, R.drawable.filter_btn1,
                        R.drawable.sticker_btn, R.drawable.text_btn, R.drawable.overlay_btn);
                setTopPanelsVisibility(View.VISIBLE, View.GONE, View.GONE);
            }
        });

        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabColors(R.color.Button_Normal_Color, R.color.Button_Normal_Color, R.color.Button_Normal_Color, R.color.Button_Hover_Color, R.color.Button_Normal_Font_Color,
                        R.color.Button_Normal_Font_Color, R.color.Button_Normal_Font_Color, R.color.Button_Hover_Font_Color, R.drawable.filter_btn,
                        R.drawable.sticker_btn, R.drawable.text_btn, R.drawable.overlay_btn1);
                setTopPanelsVisibility(View.GONE, View.VISIBLE, View.GONE);
            }
        });

        // The three back buttons undo showColorPanel, showShadowPanel and showFontPanel: each
        // hides its sub-panel and brings back the row of font tools.
        colorBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPanel.setVisibility(View.GONE);
                fontViewPanel.setVisibility(View.VISIBLE);
            }
        });

        shadowBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowPanel.setVisibility(View.GONE);
                fontViewPanel.setVisibility(View.VISIBLE);
            }
        });

        fontBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontPanel.setVisibility(View.GONE);
                fontViewPanel.setVisibility(View.VISIBLE);
            }
        });

        // Each font tool runs its action and then shows only its own one of the five font*Rel
        // views, hiding the other four.
        fontAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTextDialog();
                setFontPanelsVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
            }
        });

        fontColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPanel();
                setFontPanelsVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
            }
        });

        fontTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontPanel();
                setFontPanelsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            }
        });

        fontEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit view is marked even when no text sticker is selected and the dialog
                // method only shows an alert.
                showEditTextDialog();
                setFontPanelsVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
            }
        });

        fontShadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShadowPanel();
                setFontPanelsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
            }
        });
    }

    /**
     * Looks up every view and sets the starting state. The order inside matters: sourceBitmap must
     * exist before the preview shows it and before the posted filter build reads it. The pickers,
     * font views and back buttons are found here because setupControls attaches listeners to them
     * afterwards.
     */
    private void initViews() {
        previewImage = (ImageView) findViewById(R.id.imageView);
        overlayImage = (ImageView) findViewById(R.id.imageViewOverlay);
        captureLayout = (LinearLayout) findViewById(R.id.captureLayout);

        stickerButton = (LinearLayout) findViewById(R.id.btnSticker);
        textButton = (LinearLayout) findViewById(R.id.btnText);
        filterButton = (LinearLayout) findViewById(R.id.btnFilter);
        overlayButton = (LinearLayout) findViewById(R.id.btnOverlay);

        stickerIcon = (ImageView) findViewById(R.id.imgSticker);
        textIcon = (ImageView) findViewById(R.id.imgText);
        filterIcon = (ImageView) findViewById(R.id.imgFilter);
        overlayIcon = (ImageView) findViewById(R.id.imgOverlay);

        stickerLabel = (TextView) findViewById(R.id.txtSticker);
        textLabel = (TextView) findViewById(R.id.txtText);
        filterLabel = (TextView) findViewById(R.id.txtFilter);
        overlayLabel = (TextView) findViewById(R.id.txtOverlay);

        textPanel = (RelativeLayout) findViewById(R.id.rel_text);
        filterPanel = (RelativeLayout) findViewById(R.id.rel_filter);
        overlayPanel = (RelativeLayout) findViewById(R.id.rel_overlay);

        cancelButton = (LinearLayout) findViewById(R.id.stickerCross);
        confirmButton = (LinearLayout) findViewById(R.id.stickerCheck);
        stickerCountText = (TextView) findViewById(R.id.stickerCount);

        mainPanel = (LinearLayout) findViewById(R.id.mainLayout);
        // Starts with the main panel shown and the sticker panel hidden. The sticker tab and
        // hideStickerPanel swap the two later.
        mainPanel.setVisibility(View.VISIBLE);
        stickerPanel = (LinearLayout) findViewById(R.id.stickerFullLayout);
        stickerPanel.setVisibility(View.GONE);

        filterList = (RecyclerView) findViewById(R.id.recyclerView_filter);
        filterLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(filterLayoutManager);

        overlayList = (RecyclerView) findViewById(R.id.recyclerView_overlay);
        overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        overlayList.setLayoutManager(overlayLayoutManager);

        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerView.setBackgroundColor(Color.WHITE);
        // setLocked toggles editing of the stickers: the done action locks the view before
        // capturing, while this call and onResume unlock it.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        shadowColor = getResources().getColor(R.color.BG_Color);

        // The launching intent must carry extras with the image path under imageSharePathKey,
        // because getExtras returns null otherwise and this line would throw. BitmapUtils decodes
        // the file at that path into a scaled bitmap.
        sourceBitmap = BitmapUtils.loadScaledBitmap(getIntent().getExtras().getString(AppConstants.imageSharePathKey));
        previewImage.setImageBitmap(sourceBitmap);

        backgroundAdapter = new BackgroundAdapter(getApplicationContext(), stickerResources);
        overlayList.setAdapter(backgroundAdapter);

        // Opening state: the overlay tab is highlighted and its panel is the visible one, while
        // selectedBackgroundIndex already marks the first overlay thumbnail.
        setTabColors(R.color.Button_Normal_Color, R.color.Button_Normal_Color, R.color.Button_Normal_Color, R.color.Button_Hover_Color, R.color.Button_Normal_Font_Color,
                R.color.Button_Normal_Font_Color, R.color.Button_Normal_Font_Color, R.color.Button_Hover_Font_Color, R.drawable.filter_btn,
                R.drawable.sticker_btn, R.drawable.text_btn, R.drawable.overlay_btn1);
        setTopPanelsVisibility(View.GONE, View.VISIBLE, View.GONE);

        huePicker = (LineColorPicker) findViewById(R.id.picker1);
        shadeColorPicker = (LineColorPicker) findViewById(R.id.picker2);
        shadowColorPicker = (LineColorPicker) findViewById(R.id.picker3);

        fontList = (RecyclerView) findViewById(R.id.font_list);

        fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        fontList.setLayoutManager(fontLayoutManager);

        fontBackButton = (LinearLayout) findViewById(R.id.text_font_view_back);
        fontPanel = (LinearLayout) findViewById(R.id.text_font_view);
        colorBackButton = (LinearLayout) findViewById(R.id.text_color_view_back);
        colorPanel = (LinearLayout) findViewById(R.id.text_color_view);
        shadowBackButton = (LinearLayout) findViewById(R.id.text_shadow_view_back);
        shadowPanel = (LinearLayout) findViewById(R.id.text_shadow_view);

        radiusSeekBar = (SeekBar) findViewById(R.id.radiusSeekbar);

        fontViewPanel = (LinearLayout) findViewById(R.id.linearFontView);

        fontAddButton = (LinearLayout) findViewById(R.id.fontAdd);
        fontColorButton = (LinearLayout) findViewById(R.id.fontColor);
        fontTypeButton = (LinearLayout) findViewById(R.id.fontType);
        fontEditButton = (LinearLayout) findViewById(R.id.fontEdit);
        fontShadowButton = (LinearLayout) findViewById(R.id.fontShadow);

        fontAddPanel = (RelativeLayout) findViewById(R.id.fontAddRel);
        fontColorPanel = (RelativeLayout) findViewById(R.id.fontColorRel);
        fontTypePanel = (RelativeLayout) findViewById(R.id.fontTypeRel);
        fontEditPanel = (RelativeLayout) findViewById(R.id.fontEditRel);
        fontShadowPanel = (RelativeLayout) findViewById(R.id.fontShadowRel);

        // StickerLibrary is built from the app resources; both the font name list and the per-name
        // Typeface lookup come from it.
        typefaceProvider = new StickerLibrary(getResources());
        fontAdapter = new FontAdapter(this, typefaceProvider.getFontNames(), typefaceProvider);

        fontList.setAdapter(fontAdapter);

        // All five font tool views start hidden until a font tool is tapped.
        setFontPanelsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);

        // When the view reports an added sticker, only a TextSticker becomes the selected one.
        // Picture stickers added from the sticker panel therefore leave text styling aimed at the
        // last text sticker. The other callbacks do nothing.
        stickerView.setOnStickerOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker s) {
                if (s instanceof TextSticker) {
                    stickerView.updateSticker(s);
                    selectedSticker = (TextSticker) s;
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
     * Adds the custom tab strip layout to the tab container, then finds the pager and the tab
     * layout and gives the tab layout an icon provider. This must run before the first sticker tab
     * click, since that click sets an adapter on viewPager and hands the pager to tabLayout.
     */
    private void setupTabs() {
        ViewGroup tabContainer = (ViewGroup) findViewById(R.id.tab);
        tabContainer.addView(LayoutInflater.from(this).inflate(R.layout.demo_custom_tab_icons, tabContainer, false));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);


        final LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());

        // Called once per page to build its tab. The position picks icon a through j, and
        // positions above 9 throw IllegalStateException, which ties the sticker tab's page count
        // to ten.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                ImageView tab = (ImageView) inflater.inflate(R.layout.custom_tab_icon, container, false);

                switch (position) {
                    case 0:
                        tab.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_a));
                        break;
                    case 1:
                        tab.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_b));
                        break;
                    case 2:
                        tab.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_c));
                        break;
                    case 3:
                        tab.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_d));
                        break;
                    case 4:
                        tab.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_e));
                        break;
                    case 5:
                        tab.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_f));
                        break;
                    case 6:
                        tab.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_g));
                        break;
                    case 7:
                        tab.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_h));
                        break;
                    case 8:
                        tab.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_i));
                        break;
                    case 9:
                        tab.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_j));
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return tab;
            }
        });
    }

    /**
     * The call order is required. activity must be set before the posted filter build casts it.
     * initViews finds the views and loads the bitmap, and setupControls attaches listeners to
     * those views. setupFilters posts work that reads sourceBitmap, and setupTabs finds the pager
     * the sticker tab uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sticker);

        activity = this;

        setupToolbar();
        initViews();
        setupControls();
        setupFilters();
        setupTabs();
        // Fills InitialCropActivity.stickerItems off the UI thread. Until onPostExecute runs the
        // list is empty, so a confirm tapped that early adds nothing.
        new LoadStickersTask().execute();

        // The ad request is sent either way; when isOnline reports no connection, the banner is
        // only hidden.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        if (!isOnline()) {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the three top panels in the order filter, overlay, text. Every caller in this class
     * passes VISIBLE for exactly one of them.
     */
    public void setTopPanelsVisibility(int filter, int overlay, int text) {
        filterPanel.setVisibility(filter);
        overlayPanel.setVisibility(overlay);
        textPanel.setVisibility(text);
    }

    /**
     * Arguments come in the order add, color, type, edit, shadow. The font tool buttons each pass
     * VISIBLE for one, and initViews passes GONE for all five.
     */
    public void setFontPanelsVisibility(int add, int color, int type, int edit, int shadow) {
        fontAddPanel.setVisibility(add);
        fontColorPanel.setVisibility(color);
        fontTypePanel.setVisibility(type);
        fontEditPanel.setVisibility(edit);
        fontShadowPanel.setVisibility(shadow);
    }

    @Override
    public void onFilterApplied(Filter filter) {
        // Each tap filters a new scaled copy of sourceBitmap, so filters replace each other
        // instead of stacking. With filter set to false, createScaledBitmap uses nearest-neighbour
        // sampling. The output is 700 wide and keeps the aspect ratio: 1400x1050 gives 700x525.
        previewImage.setImageBitmap(filter.processFilter(Bitmap.createScaledBitmap(sourceBitmap, 700, 700 * sourceBitmap.getHeight() / sourceBitmap.getWidth(), false)));
    }

    /**
     * Inflates the menu that holds the done item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for the done item and for the home arrow, and false for any other item so the
     * default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                // Locks the sticker view, then has BitmapUtils write captureLayout to a file. The
                // returned file is null when saving fails.
                stickerView.setLocked(true);
                File file = BitmapUtils.saveLayoutAsImage(getApplicationContext(), captureLayout);
                // Not saved: the screen stays, editable again.
                if (file == null) {
                    stickerView.setLocked(false);
                    break;
                }

                // On success, the file path and an image name from resources go to
                // FinalImageSaveActivity. This screen then finishes, so going back from there does
                // not return here.
                Intent intent = new Intent(getApplicationContext(), FinalImageSaveActivity.class);
                intent.putExtra(AppConstants.imagePathKey, file.getAbsolutePath());
                intent.putExtra(AppConstants.storePathKey, getResources().getString(R.string.save_image_name1));
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                finish();

                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Finishes the screen with a slide-to-the-right transition, the reverse of the slide-left used
     * when moving on to the save screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        super.onBackPressed();
    }

    /**
     * Sets the counter label on the sticker panel; hideStickerPanel resets it to "0".
     */
    public void setStickerCount(String cnt) {
        stickerCountText.setText(cnt);
    }

    /**
     * Creates a new text sticker on a transparent background drawable, sets its text and fits it
     * with resizeText before adding it. It then becomes the selected sticker, so the style
     * controls act on it.
     */
    public void addTextSticker(String str) {
        Drawable background = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);
        textSticker = new TextSticker(getApplicationContext());
        textSticker.setDrawable(background);
        textSticker.setText(str);
        textSticker.resizeText();
        stickerView.addSticker(textSticker);
        selectedSticker = textSticker;
    }

    /**
     * Returns from the sticker panel to the main panel; both the confirm and cancel buttons call
     * this.
     */
    public void hideStickerPanel() {
        stickerPanel.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        stickerCountText.setText("0");
        InitialCropActivity.selectedStickerCount = 0;
        // Rebuilding the list drops every selection, so a later confirm adds only stickers picked
        // after this point. Cancel and confirm both end here with the count shown as "0" and the
        // selected sticker count reset.
        new LoadStickersTask().execute();
    }

    /**
     * Each of these three methods swaps the row of font tools for one sub-panel, and the matching
     * back button in setupControls swaps them back.
     */
    public void showShadowPanel() {
        shadowPanel.setVisibility(View.VISIBLE);
        fontViewPanel.setVisibility(View.GONE);
    }

    public void showColorPanel() {
        colorPanel.setVisibility(View.VISIBLE);
        fontViewPanel.setVisibility(View.GONE);
    }

    public void showFontPanel() {
        fontPanel.setVisibility(View.VISIBLE);
        fontViewPanel.setVisibility(View.GONE);
    }

    /**
     * Lists the overlay choices as thumbnails built from the given resource ids. Tapping item pos
     * loads overlayResources[pos] into overlayImage, records pos in selectedBackgroundIndex and
     * rebinds every row so the border moves to the tapped one. It is an inner class because it
     * reads and writes those activity fields.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter {
        Context context;
        int[] resourceIds;

        public BackgroundAdapter(Context context, int[] resourceIds) {
            this.resourceIds = resourceIds;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return resourceIds.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBackgroundHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBackground((BackgroundViewHolder) holder, position);
        }

        public void bindBackground(final BackgroundViewHolder holder, final int pos) {
            // An empty index means no row gets a border. Otherwise only the row whose position
            // equals the parsed index gets the visible stroke. Both branches set the border
            // explicitly because recycled holders would otherwise keep the previous one.
            if (selectedBackgroundIndex.equals("")) {
                holder.border.setBackground(getResources().getDrawable(R.drawable.stroke_invisible));
            } else {
                if (pos == Integer.parseInt(selectedBackgroundIndex)) {
                    holder.border.setBackground(getResources().getDrawable(R.drawable.stroke_visible));
                } else {
                    holder.border.setBackground(getResources().getDrawable(R.drawable.stroke_invisible));
                }
            }

            // Glide loads the thumbnail from its resource id into the holder's image view,
            // decoding it away from the main thread.
            Glide.with(this.context).load(resourceIds[pos]).into(holder.thumbnail);

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Glide.with(getApplicationContext())
                            .load(overlayResources[pos])
                            .into(overlayImage);
                    // notifyDataSetChanged rebinds all rows, which is how the old border gets
                    // cleared: only the tapped row now matches the new index.
                    selectedBackgroundIndex = String.valueOf(pos);
                    BackgroundAdapter.this.notifyDataSetChanged();
                }
            });
        }

        public BackgroundViewHolder createBackgroundHolder(ViewGroup parent, int viewType) {
            return new AddStickerActivity.BackgroundAdapter.BackgroundViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_background, parent, false));
        }

        public class BackgroundViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            RelativeLayout border;

            public BackgroundViewHolder(View v) {
                super(v);
                thumbnail = (ImageView) v.findViewById(R.id.imageView);
                border = (RelativeLayout) v.findViewById(R.id.border);
            }
        }
    }

    /**
     * One row per font name, each label drawn in its own typeface. Tapping a row applies that
     * typeface to selectedSticker and marks the row with a border. With no sticker selected, the
     * tap only shows an alert and the marked row stays as it was.
     */
    public class FontAdapter extends RecyclerView.Adapter {
        Context context;
        List<String> fontNames;
        StickerLibrary typefaces;
        LayoutInflater inflater;

        public FontAdapter(Context context, List<String> fontNames, StickerLibrary typefaces) {
            inflater = LayoutInflater.from(context);
            this.typefaces = typefaces;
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
            bindFont((FontViewHolder) holder, position);
        }

        public void bindFont(FontViewHolder holder, final int pos) {
            // Same rule as the overlay list: the empty string marks no row, and otherwise only the
            // row equal to the parsed position shows its border.
            if (selectedFontPosition.equals("")) {
                holder.border.setVisibility(View.GONE);
            } else {
                if (pos == Integer.parseInt(selectedFontPosition)) {
                    holder.border.setVisibility(View.VISIBLE);
                } else {
                    holder.border.setVisibility(View.GONE);
                }
            }
            holder.label.setTypeface(typefaces.getTypeface(fontNames.get(pos)));
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedSticker == null) {
                        Snackbar.make(captureLayout, getString(R.string.alert), Snackbar.LENGTH_SHORT).show();
                    } else {
                        // The stored position is shared by all stickers: it marks the font applied
                        // last, not the font of whichever sticker is selected.
                        selectedFontPosition = String.valueOf(pos);
                        selectedSticker.setTypeface(typefaces.getTypeface(fontNames.get(pos)));
                        stickerView.invalidate();
                        FontAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }

        public FontViewHolder createFontHolder(ViewGroup parent, int viewType) {
            return new FontAdapter.FontViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_font, parent, false));
        }

        public class FontViewHolder extends RecyclerView.ViewHolder {
            TextView label;
            RelativeLayout border;

            public FontViewHolder(View v) {
                super(v);
                label = (TextView) v.findViewById(R.id.textView);
                border = (RelativeLayout) v.findViewById(R.id.border);
            }
        }
    }

    /**
     * Rebuilds InitialCropActivity.stickerItems in three steps. onPreExecute clears the list on
     * the UI thread, doInBackground builds the entries into this task's own list, and
     * onPostExecute replaces the shared list with them. An AsyncTask instance can run only once,
     * so each rebuild, as in onCreate and hideStickerPanel, creates a new task.
     */
    public class LoadStickersTask extends AsyncTask<String, Integer, Void> {
        /**
         * Built off the UI thread; only onPostExecute, on the UI thread, moves it into stickerItems.
         */
        final ArrayList<StickerItem> loaded = new ArrayList<StickerItem>();

        /**
         * Clearing here, before the background work starts, means anything that reads the list
         * meanwhile sees it empty rather than holding stale selections.
         */
        protected void onPreExecute() {
            InitialCropActivity.stickerItems.clear();
            super.onPreExecute();
        }

        /**
         * Each entry is named "s" plus its index and starts unselected. The names must match
         * drawable resource names, because the confirm button resolves them with getIdentifier.
         */
        protected Void loadStickerList(String... params) {
            int i = 0;
            while (i <= 391) {
                try {
                    loaded.add(new StickerItem("s" + i, false));
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void finishLoading(Void results) {
            // Replaces what an earlier run handed over, so two runs in a row leave one list.
            InitialCropActivity.stickerItems.clear();
            InitialCropActivity.stickerItems.addAll(loaded);
            super.onPostExecute(results);
        }

        /**
         * doInBackground delegates to loadStickerList on a worker thread, and onPostExecute
         * delegates to finishLoading on the UI thread.
         */
        @Override
        protected Void doInBackground(String... params) {
            return loadStickerList(params);
        }

        @Override
        protected void onPostExecute(Void results) {
            finishLoading(results);
        }
    }

    private void showEditTextDialog() {
        // Editing needs a selected text sticker. Otherwise only a short alert is shown.
        if (selectedSticker == null) {
            Snackbar.make(captureLayout, getString(R.string.alert), Snackbar.LENGTH_SHORT).show();
        } else {
            // The dialog is prefilled with the selected sticker's current text, and inputRange(2,
            // 100) limits the accepted length to 2 through 100 characters. On Set, the text is
            // replaced, refitted with resizeText and redrawn.
            new MaterialDialog.Builder(this)
                    .title("Set Text")
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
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
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            selectedSticker.setText(input.toString());
                            selectedSticker.resizeText();
                            stickerView.invalidate();
                        }
                    }).show();
        }
    }

    /**
     * Same dialog, but with an empty prefill. Each accepted input creates a new text sticker
     * through addTextSticker instead of changing the selected one.
     */
    private void showAddTextDialog() {
        new MaterialDialog.Builder(this)
                .title("Set Text")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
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
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        addTextSticker(input.toString());
                    }
                }).show();
    }

    /**
     * Unlocks the sticker view whenever the screen comes back to the front, undoing the lock the
     * done action sets before capturing.
     */
    @Override
    protected void onResume() {
        if (stickerView != null) {
            stickerView.setLocked(false);
        }
        super.onResume();
    }
}
