/*
 * Lets the user pick a set number of images from the device's media store. The screen first shows
 * a list of albums (image buckets), then a grid of one bucket's images. onCreate builds the
 * toolbar, reads the target count and the next-screen mode from the intent extras, loads the
 * albums and then wires the listeners. Album taps fill the grid. Grid taps append paths to
 * selectedPaths, which a horizontal strip displays, and advance the counter until it reads the
 * done string. Tapping the done counter opens the crop or mirror screen with the first path. The
 * toolbar title doubles as state: while it shows the album string, the album list is on screen.
 */
package com.elmelix.photo.mirror.blend.editor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elmelix.photo.mirror.blend.editor.R;
import com.elmelix.photo.mirror.blend.editor.model.AlbumItem;
import com.elmelix.photo.mirror.blend.editor.model.ImageItem;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class ImageSelectionActivity extends AppCompatActivity {
    /**
     * Column order matters: index 0 is the bucket id, 1 the bucket display name and 2 the file
     * path, and both loaders read columns by these indices.
     */
    private final String[] PROJECTION = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
    Toolbar toolbar;
    TextView titleText;
    AlbumAdapter albumAdapter;
    ImageGridAdapter imageAdapter;
    SelectedImageAdapter selectedAdapter;
    /**
     * Counter text shows "selectedCount/maxCount" until selectedCount reaches maxCount, when it
     * switches to the done string; deleting from the strip decrements it.
     */
    int selectedCount = 0;
    int maxCount;
    String limitText, mode;
    ListView albumList;
    GridView imageGrid;
    TextView counterText;
    LinearLayoutManager layoutManager;
    RecyclerView selectedRecycler;
    /**
     * Backs the grid; grid taps read paths from it by position, so it must stay in the order the
     * adapter shows.
     */
    ArrayList<ImageItem> images = new ArrayList<ImageItem>();
    ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();
    /**
     * Backs the selection strip and is shared with its adapter; grid taps append without checking,
     * so the same path can appear twice.
     */
    ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Replaces images with the bucket's existing files, newest first, and installs a fresh grid
     * adapter. Ids of old items flagged selected whose files still exist are collected so that
     * matching rows keep their selected flag.
     */
    private void loadImages(long bucketId) {
        final HashSet ids = new HashSet();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                ImageItem item = images.get(i);
                File curFile = new File(item.path);
                if (curFile.exists())
                    if (item.selected) {
                        ids.add(item.id);
                    }
            }
        }
        // Rows come back in ascending DATE_ADDED order and the loop walks from last to first, so
        // rows added at times 10, 20 and 30 end up as 30, 20, 10.
        Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, MediaStore.Images.ImageColumns.BUCKET_ID + " =?", new String[]{String.valueOf(bucketId)}, MediaStore.Images.Media.DATE_ADDED);
        // Sized to the row count, but rows whose files are missing are skipped, so the list can
        // end up shorter.
        ArrayList<ImageItem> tmpImages = new ArrayList<ImageItem>(query.getCount());
        int count;
        if (query.moveToLast()) {
            count = 0;
            do {
                // Thread.interrupted also clears the flag; on interruption the method returns
                // before images or the grid is changed.
                if (Thread.interrupted())
                    return;
                // The id is read from PROJECTION[0], the bucket id column.
                long id = query.getLong(query.getColumnIndex(PROJECTION[0]));
                String name = query.getString(query.getColumnIndex(PROJECTION[1]));
                String path = query.getString(query.getColumnIndex(PROJECTION[2]));
                boolean selected = ids.contains(id);
                if (selected)
                    count++;
                File curFile = new File(path);
                // Only files still on disk become grid items.
                if (curFile.exists())
                    tmpImages.add(new ImageItem(id, name, path, selected));
            } while (query.moveToPrevious());
        }
        query.close();
        if (images == null)
            images = new ArrayList<ImageItem>();
        // Refills the same list object rather than assigning a new one; the grid tap listener
        // reads images by position.
        images.clear();
        images.addAll(tmpImages);
        imageAdapter = new ImageGridAdapter(getApplicationContext(), images);
        imageGrid.setAdapter(imageAdapter);
    }

    private void setupToolbar() {
        toolbar  = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleText =(TextView) toolbar.findViewById(R.id.toolbar_title);
        titleText.setText(getResources().getString(R.string.album));
    }
    /**
     * Builds one entry per bucket, with the newest existing image as its cover and the number of
     * images stored in that bucket.
     */
    private void loadAlbums() {
        // Ascending DATE_ADDED order combined with the backward walk below is what makes each
        // cover the newest file, and it orders albums by their newest image.
        Cursor query = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED);
        // ContentResolver.query may return null. The dialog cannot be cancelled, so its Ok button,
        // which finishes the activity, is the only way out.
        if (query == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(ImageSelectionActivity.this);
            builder.setMessage(getResources().getString(R.string.sdcard_error)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setCancelable(false);
            builder.show();
        }
        else {
            ArrayList<AlbumItem> tmpAlbums = new ArrayList<AlbumItem>(query.getCount());
            // Bucket ids already given an entry, so each bucket appears once.
            HashSet ids = new HashSet();
            if (query.moveToLast()) {
                // one entry per bucket, with the number of images in it
                do {
                    if (Thread.interrupted()) {
                        return;
                    }
                    long id = query.getLong(query.getColumnIndex(PROJECTION[0]));
                    String name = query.getString(query.getColumnIndex(PROJECTION[1]));
                    String path = query.getString(query.getColumnIndex(PROJECTION[2]));
                    // A bucket is marked seen only once a row with an existing file is found. If a
                    // bucket's newest row points to a deleted file, the next older existing file
                    // becomes the cover instead.
                    if (!ids.contains(id)) {
                        File curFile = new File(path);
                        if (curFile.exists()) {
                            // The count is every row the store holds for that bucket, including
                            // rows whose file no longer exists.
                            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, MediaStore.Images.ImageColumns.BUCKET_ID + " =?", new String[]{String.valueOf(id)}, MediaStore.Images.Media.DATE_ADDED);
                            // The count is stored as a string, for example "12".
                            tmpAlbums.add(new AlbumItem(id, name, path, cursor.getCount() + ""));
                            ids.add(id);
                            cursor.close();
                        }
                    }
                } while (query.moveToPrevious());
            }
            query.close();
            if (albums == null)
                albums = new ArrayList<AlbumItem>();
            albums.clear();
            albums.addAll(tmpAlbums);
            albumAdapter = new AlbumAdapter(getApplicationContext(), albums);
            albumList.setAdapter(albumAdapter);
        }
    }
    /**
     * Must run after initViews and loadAlbums, since the listeners use the views and lists those
     * methods set up.
     */
    private void setListeners(){
        counterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter doubles as the done button. It proceeds only when its text equals
                // the done string, which happens once selectedCount reaches maxCount.
                if (counterText.getText().equals(getResources().getString(R.string.done))){
                    Intent nextIntent = null;
                    // Mode "1" leads to cropping and "2" to the mirror screen. Only the first
                    // selected path is passed on, even when maxCount is above one.
                    if (mode.equals("1")) {
                        nextIntent = new Intent(getApplicationContext(), InitialCropActivity.class);
                    }
                    else if (mode.equals("2")){
                        nextIntent = new Intent(getApplicationContext(), MirrorActivity.class);
                    }
                    nextIntent.putExtra(AppConstants.imageListKey, selectedPaths.get(0));
                    startActivity(nextIntent);
                    finish();
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }
                else {
                    Toast.makeText(getApplicationContext(), "Please select " + maxCount + " mirror(s)", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Hiding the list reveals the grid beneath it. Setting the title to the album name is what
        // makes back return to the list.
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                albumList.setVisibility(View.GONE);
                titleText.setText(albums.get(position).getName());
                loadImages(albums.get(position).getId());
            }
        });
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once the done string is showing, further picks are refused until a strip
                // deletion lowers the count.
                if (counterText.getText().equals(getResources().getString(R.string.done))){
                    Toast.makeText(getApplicationContext(), "Can't select more than " + maxCount + " mirror(s)", Toast.LENGTH_SHORT).show();
                }
                else {
                    // With maxCount 3, taps move the counter from "0/3" to "1/3" and "2/3". On the
                    // third tap selectedCount is 2, equal to maxCount-1, so it becomes 3 and the
                    // done string is shown.
                    if (selectedCount == maxCount-1) {
                        selectedCount++;
                        counterText.setText(getResources().getString(R.string.done));
                    }
                    else {
                        selectedCount++;
                        counterText.setText(selectedCount + "/" + maxCount);
                    }
                    selectedPaths.add(images.get(position).path);

                    // The strip adapter is created on the first pick and later only notified,
                    // because it holds the same selectedPaths list. If deletions empty the list,
                    // the next pick creates a fresh adapter.
                    if (selectedPaths.size() == 1){
                        selectedAdapter = new SelectedImageAdapter(getApplicationContext(), selectedPaths);
                        selectedRecycler.setAdapter(selectedAdapter);
                    }
                    else {
                        selectedAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
    private void initViews(){
        // The launching intent must carry both extras, and imageIdKey must hold a decimal integer,
        // or Integer.parseInt throws NumberFormatException.
        maxCount = Integer.parseInt(getIntent().getExtras().getString(AppConstants.imageIdKey));
        limitText = getIntent().getExtras().getString(AppConstants.imageIdKey);
        mode = getIntent().getExtras().getString(AppConstants.gotoActivityKey);
        counterText = (TextView) findViewById(R.id.txtTotalImg);
        imageGrid = (GridView) findViewById(R.id.gridView);
        albumList = (ListView) findViewById(R.id.listView);
        selectedRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedRecycler.setLayoutManager(layoutManager);
        counterText.setText(selectedCount + "/" + maxCount);
    }
    public void onBackPressed(){
        // The album string in the title means the album list is showing, so back leaves the
        // screen. Otherwise the grid is showing: back restores the title and shows the list over
        // the grid, and selections are kept.
        if (titleText.getText().equals(getResources().getString(R.string.album))){
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            super.onBackPressed();
        }
        else {
            titleText.setText(getResources().getString(R.string.album));
            albumList.setVisibility(View.VISIBLE);
        }
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        setupToolbar();
        initViews();
        loadAlbums();
        setListeners();
    }
    /**
     * The toolbar's up arrow goes through onBackPressed, so it has the same two-level behaviour;
     * other items return false for default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
               onBackPressed();
               break;
            default:
                result = false;
        }

        return result;
    }

    /**
     * Inflates a fresh row on each getView call. getItem and getItemId both return the position,
     * and click handlers index albums directly.
     */
    public class AlbumAdapter extends BaseAdapter {
        ArrayList<AlbumItem> albums;
        Context context;

        public AlbumAdapter(Context context, ArrayList<AlbumItem> albums) {
            this.albums = albums;
            this.context = context;
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(R.layout.adapter_album_select, parent, false);
            AlbumViewHolder holder = new AlbumViewHolder();
            holder.cover = (ImageView) row.findViewById(R.id.album_img);
            holder.name = (TextView) row.findViewById(R.id.album_name);
            holder.count = (TextView) row.findViewById(R.id.album_total);
            holder.name.setText(albums.get(position).getName());
            // Glide loads the cover file asynchronously and shows the placeholder until it is
            // ready.
            Glide.with(context).load(albums.get(position).getCover())
                    .placeholder(R.drawable.placeholder)
                    .into(holder.cover);
            // Shown in parentheses, for example "(12)".
            holder.count.setText("(" + albums.get(position).getCount() + ")");
            return row;
        }

        public class AlbumViewHolder {
            ImageView cover;
            TextView name, count;
        }
    }
    /**
     * Shows each image's file as a thumbnail. The list it holds is the activity's images list,
     * which loadImages refills.
     */
    public class ImageGridAdapter extends BaseAdapter {
        ArrayList<ImageItem> items;
        Context context;

        public ImageGridAdapter(Context context, ArrayList<ImageItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(R.layout.adapter_image_select, parent, false);
            GridViewHolder holder = new GridViewHolder();
            holder.thumbnail = (ImageView) row.findViewById(R.id.imageView);
            Glide.with(context).load(items.get(position).path)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.thumbnail);
            return row;
        }

        public class GridViewHolder {
            ImageView thumbnail;
        }
    }
    /**
     * Shows selectedPaths as thumbnails, each with a delete button. The list is shared with the
     * activity, so deletions here change which path the done action passes on.
     */
    public class SelectedImageAdapter extends RecyclerView.Adapter {
        ArrayList<String> paths;
        Context context;

        public SelectedImageAdapter(Context context, ArrayList<String> paths) {
            this.paths = paths;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((SelectedViewHolder) holder, position);
        }

        public void bindItem(SelectedViewHolder holder, int i) {
            Glide.with(context).load(paths.get(i))
                    .placeholder(R.drawable.placeholder)
                    .into(holder.thumbnail);
            // The listener captures the position at bind time. Each deletion calls
            // notifyDataSetChanged, which rebinds every row, so captured positions line up with
            // the shortened list again.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(i));
        }

        public SelectedViewHolder createItem(ViewGroup parent, int viewType) {
            return new SelectedViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.adapter_selected_image, parent, false));
        }

        public class SelectedViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            RelativeLayout deleteButton;

            public SelectedViewHolder(View v) {
                super(v);
                thumbnail = (ImageView) v.findViewById(R.id.imageView);
                deleteButton = (RelativeLayout) v.findViewById(R.id.delete_img);
            }
        }

        class DeleteClickListener implements View.OnClickListener {
            final int position;

            DeleteClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                // Resetting the counter text to "n/max" also leaves the done state, so the grid
                // accepts picks again. With maxCount 2 and done showing, one deletion gives "1/2".
                paths.remove(position);
                notifyDataSetChanged();
                selectedCount--;
                counterText.setText(selectedCount + "/" + maxCount);
            }
        }
    }
}
