/*
 * Shows the image from the imageListKey extra in a square cropping view, with toolbar buttons that
 * rotate it a quarter turn either way. The done menu item starts an asynchronous crop. A
 * successful crop puts the bitmap in MainActivity.croppedBitmap and opens BlendActivity. If the
 * image fails to load, a dialog closes the screen. setupToolbar must run before setupCropper,
 * because the rotate buttons are found in the toolbar and their listeners are attached in
 * setupCropper.
 */
package com.elmelix.photo.mirror.blend.editor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elmelix.photo.mirror.blend.editor.R;
import com.elmelix.photo.mirror.blend.editor.model.StickerItem;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

public class InitialCropActivity extends AppCompatActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener{
    Toolbar toolbar;
    ImageView leftRotateButton, rightRotateButton;
    String imagePath;
    CropImageView cropView;
    /**
     * Static, so the list and count outlive this activity and are shared with any code that reads
     * them.
     */
    public static ArrayList<StickerItem> stickerItems = new ArrayList<StickerItem>();
    public static int selectedStickerCount = 0;

    private void setupToolbar() {
        toolbar  = (Toolbar) findViewById(R.id.toolbarRotate);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        leftRotateButton = (ImageView) toolbar.findViewById(R.id.leftRotate);
        rightRotateButton = (ImageView) toolbar.findViewById(R.id.rightRotate);
    }
    private void setupCropper(){
        cropView = (CropImageView) findViewById(R.id.cropImageView);
        cropView.setOnSetImageUriCompleteListener(this);
        cropView.setOnCropImageCompleteListener(this);
        // Locks the crop frame to a 1:1 square.
        cropView.setAspectRatio(1, 1);
        cropView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        cropView.setCropShape(CropImageView.CropShape.RECTANGLE);

        // The extra must be a file system path, which is wrapped with Uri.fromFile.
        imagePath = getIntent().getExtras().getString(AppConstants.imageListKey);
        // Loading is asynchronous; the outcome arrives in onSetImageUriComplete.
        cropView.setImageUriAsync(Uri.fromFile(new File(imagePath)));

        leftRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -90 and 90 turn the image a quarter turn in opposite directions.
                cropView.rotateImage(-90);
            }
        });
        rightRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.rotateImage(90);
            }
        });
    }
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // A non-null error means the image could not be loaded. The dialog cannot be cancelled, so
        // Ok, which closes the screen, is the only way out.
        if (!(error == null)){
            AlertDialog.Builder builder = new AlertDialog.Builder(InitialCropActivity.this);
            builder.setMessage(getResources().getString(R.string.sdcard_error)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setCancelable(false);
            builder.show();
        }
    }
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // The screen moves on only when result.getError() is null. Otherwise the user stays here and can
        // crop again.
        if(result.getError() == null){
            // The bitmap is passed through a static field of MainActivity, not through the intent.
            MainActivity.croppedBitmap = result.getBitmap();
            Intent blendIntent = new Intent(getApplicationContext(), BlendActivity.class);
            startActivity(blendIntent);
            finish();
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }
        else {
            Toast.makeText(this, "Image crop failed.", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onBackPressed(){
        // finish followed by overridePendingTransition applies the slide-right animation when
        // leaving, the reverse of the slide-left used when moving forward.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        super.onBackPressed();
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_crop);
        setupToolbar();
        setupCropper();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the done item, which starts the crop.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_done:
                // Starts the crop in the background; onCropImageComplete receives the result and
                // decides whether to move on.
                cropView.getCroppedImageAsync();
                break;
            default:
                // Unhandled items return false so the framework can handle them.
                return false;
        }
        return true;
    }
}
