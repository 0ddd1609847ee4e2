/*
 * Lists the files in the app's folder on external storage as a grid of Glide thumbnails,
 * rebuilding the list and the adapter on every onResume. imagePaths and selectedPosition are
 * static so MyPhotoGalleryActivity can read the same list and the tapped index. Grid positions
 * match imagePaths because the adapter shows that very list. The toolbar's up arrow and the back
 * key both finish with a rightward slide.
 */
package com.elmelix.photo.mirror.blend.editor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elmelix.photo.mirror.blend.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Grid of the photos saved by FinalImageSaveActivity, newest first. A tap opens
 * MyPhotoGalleryActivity at that photo.
 */
public class MyPhotoActivity extends AppCompatActivity {

    /**
     * The listed paths, shared with MyPhotoGalleryActivity, which removes the ones it deletes.
     * Each onResume puts a new list here, so a gallery still open keeps the list it was built from.
     */
    public static ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * The index into imagePaths of the tapped thumbnail, set just before the gallery starts.
     */
    public static int selectedPosition;

    GridView gridView;
    TextView noDataText;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must come first, or getSupportActionBar returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.my_photo_gallery));
    }

    /** The files in the app's folder on external storage, newest first, then by name. */
    private ArrayList<String> loadImagePaths() {
        File dir = new File(Environment.getExternalStorageDirectory().toString()
                + File.separator + getResources().getString(R.string.app_name));
        ArrayList<String> paths = new ArrayList<String>();
        // listFiles gives null when the folder does not exist or cannot be read; an empty list
        // then shows the empty text.
        File[] files = dir.listFiles();
        if (files == null)
            return paths;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newest first. On equal times names sort in descending order, so b.jpg comes
                // before a.jpg.
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        for (File file : files) {
            // Folders are sorted along with the files but left out here.
            if (file.isFile())
                paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo);
        setupToolbar();
        gridView = (GridView) findViewById(R.id.gridView);
        noDataText = (TextView) findViewById(R.id.no_data);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // The gallery opens on selectedPosition in the list it reads.
                startActivity(new Intent(MyPhotoActivity.this, MyPhotoGalleryActivity.class));
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread every time the screen comes back, so photos deleted in the gallery are gone.
        imagePaths = loadImagePaths();
        // The new adapter holds this same list object, so removals the gallery makes in it are
        // seen by this adapter too until the next reread.
        gridView.setAdapter(new PhotoAdapter(this, imagePaths));
        // The empty text shows only when the folder gave no files.
        noDataText.setVisibility(imagePaths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back.
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
        // Slides out to the right, the reverse of the forward transition.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        super.onBackPressed();
    }

    /** Thumbnails of the given paths. */
    public class PhotoAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> paths;

        /**
         * Keeps the reference to the list, not a copy.
         */
        public PhotoAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its inflated layout; only the picture is loaded again.
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_photo, parent, false);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            // The placeholder shows until Glide has loaded the file.
            Glide.with(context).load(paths.get(position))
                    .placeholder(R.drawable.placeholder).into(imageView);
            return convertView;
        }
    }
}
