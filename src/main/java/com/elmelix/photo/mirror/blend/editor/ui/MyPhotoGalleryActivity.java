/*
 * Shows the images listed in MyPhotoActivity.imagePaths in a swipeable, zoomable ScrollGalleryView
 * with thumbnails, opening at MyPhotoActivity.selectedPosition, and lets the user delete or share
 * the image on screen. onCreate must run setupToolbar, then initGallery, then loadGalleryItems,
 * since the last one reads the path list and gallery view that initGallery fills in. The path list
 * is the same object MyPhotoActivity holds, so a delete here also shrinks that list. The activity
 * then restarts itself and rebuilds the gallery from the shorter list. An empty list sends the
 * user back to MainActivity.
 */
package com.elmelix.photo.mirror.blend.editor.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelix.photo.mirror.blend.editor.R;
import com.elmelix.photo.mirror.blend.editor.scrollgalleryview.GalleryItem;
import com.elmelix.photo.mirror.blend.editor.scrollgalleryview.ImageLoader;
import com.elmelix.photo.mirror.blend.editor.scrollgalleryview.ScrollGalleryView;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;
import com.elmelix.photo.mirror.blend.editor.util.BitmapUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyPhotoGalleryActivity extends AppCompatActivity {

    /**
     * One item per path, in imagePaths order, so an index from galleryView.getCurrentItem()
     * addresses both lists.
     */
    List<GalleryItem> galleryItems;
    ScrollGalleryView galleryView;

    /**
     * Replaced by the shared list in initGallery; this empty list is only held until then.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    int selectedIndex;
    TextView noDataView;
    LinearLayout contentLayout;
    Toolbar toolbar;

    private void loadAdView() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("").build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Makes the layout's toolbar the action bar with a back arrow; pressing the arrow reaches the
     * android.R.id.home case in onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView toolbarTitle = (TextView) toolbar
                .findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(
                R.string.my_photo_gallery));
    }

    private void loadGalleryItems() {

        galleryItems = new ArrayList<GalleryItem>(imagePaths.size());

        // Each loader captures its own final path. Full image and thumbnail are decoded the same
        // way, capped at 1000 px on the longer side, and the callback fires right after, on the
        // calling thread. A file that can't be decoded gives a null bitmap to the view.
        for (final String path : imagePaths) {
            galleryItems.add(GalleryItem.fromLoader(new ImageLoader() {

                @Override
                public void loadImage(Context context, ImageView imageView,
                              ImageLoader.LoadCallback callback) {
                    imageView.setImageBitmap(BitmapUtils.loadScaledBitmap(path));
                    callback.onLoaded();
                }

                @Override
                public void loadThumbnail(Context context, ImageView imageView,
                              ImageLoader.LoadCallback callback) {
                    imageView.setImageBitmap(BitmapUtils.loadScaledBitmap(path));
                    callback.onLoaded();
                }
            }));
        }

        galleryView
                .setThumbnailSize(100)
                .setZoomEnabled(true)
                .setFragmentManager(
                        getSupportFragmentManager())
                .addGalleryItems(galleryItems);
        galleryView
                .setCurrentItem(MyPhotoActivity.selectedPosition);
    }

    private void initGallery() {
        // Copies the reference, not the list, so the removals in the delete handler also change
        // MyPhotoActivity.imagePaths.
        imagePaths = MyPhotoActivity.imagePaths;

        noDataView = (TextView) findViewById(R.id.no_data);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        galleryView = (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);

        // finish() doesn't end onCreate, so loadGalleryItems still runs over zero items before the
        // activity closes. CLEAR_TOP returns to a MainActivity already in the task rather than
        // stacking a new one.
        if (imagePaths.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            finish();

            final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_right,
                    R.anim.anim_slide_out_right);
        }
    }

    /**
     * Removes the media-store row whose DATA column equals the file's path, trying the canonical
     * path first. A second delete with the absolute path runs only when the first deletes nothing
     * and the two paths differ, as through a symbolic link. If the canonical path can't be
     * resolved, the absolute path stands in for it, so no second attempt is made.
     */
    public void deleteMediaEntry(final ContentResolver resolver, final File originalFile) {
        String canonicalPath;
        try {
            canonicalPath = originalFile.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = originalFile.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = originalFile.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo_gallery);
        setupToolbar();
        initGallery();
        loadGalleryItems();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        loadAdView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and share return true; the delete case leaves ret false after showing the dialog.
        int id = item.getItemId();
        boolean ret = false;
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;

            case R.id.menu_delete:
                android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(this);
                adb.setMessage("Are you sure want to delete this mirror?");
                adb.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The index is read when Yes is pressed, not when the menu item
                                // was chosen.
                                selectedIndex = galleryView.getCurrentItem();
                                final File file = new File(imagePaths.get(selectedIndex));

                                // Media-store cleanup runs only if the file exists, but the entry
                                // leaves both lists either way.
                                if (file.exists()) {
                                    deleteMediaEntry(getContentResolver(), file);
                                }

                                imagePaths.remove(selectedIndex);
                                galleryItems.remove(selectedIndex);

                                // Restarts this activity with no animation so onCreate rebuilds
                                // the gallery from the shorter shared list; if the list is now
                                // empty, initGallery sends the user to MainActivity.
                                finish();
                                overridePendingTransition(0, 0);
                                startActivity(getIntent());
                                overridePendingTransition(0, 0);
                            }
                        });
                adb.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                // The dialog can then be closed only with Yes or No.
                adb.setCancelable(false);
                adb.show();
                break;

            case R.id.menu_share:
                selectedIndex = galleryView.getCurrentItem();

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, AppConstants.shareMessage);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(selectedIndex))));
                startActivity(intent);
                ret = true;
                break;

            default:
                break;
        }
        return ret;
    }
}
