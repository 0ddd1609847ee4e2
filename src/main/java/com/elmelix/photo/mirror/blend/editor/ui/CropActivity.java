/*
 * The Javadoc's behaviour is wired up in onCreate, which must call setupToolbar before
 * setupCropView, because the rotate buttons it finds inside the toolbar are given click listeners
 * in setupCropView and would still be null otherwise. The image loads asynchronously, and a load
 * failure ends in a dialog that closes the screen. The done menu item starts an asynchronous crop
 * whose result arrives in onCropImageComplete. Back, or the home arrow, closes the screen without
 * setting a result, so the caller sees RESULT_CANCELED.
 */
package com.elmelix.photo.mirror.blend.editor.ui;

import android.content.DialogInterface;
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
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

/**
 * Loads one image file into the crop view. After a successful crop it stores the result in
 * MainActivity.croppedBitmap and returns RESULT_OK.
 */
public class CropActivity extends AppCompatActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    Toolbar toolbar;
    CropImageView cropImageView;
    /**
     * Both rotate buttons are children of the toolbar layout, not the content layout, so they are
     * looked up through the toolbar view.
     */
    ImageView rightRotateButton;
    ImageView leftRotateButton;

    String imagePath;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbarRotate);
        setSupportActionBar(toolbar);

        // getSupportActionBar() returns the toolbar only after setSupportActionBar above, so these
        // calls depend on that order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        leftRotateButton = (ImageView) toolbar.findViewById(R.id.leftRotate);
        rightRotateButton = (ImageView) toolbar.findViewById(R.id.rightRotate);
    }

    private void setupCropView() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);

        // A 1:1 ratio keeps the crop window square, so the cropped bitmap's width and height
        // match.
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);

        // The starting intent must carry a file path under imageListKey; without extras, or
        // without that string, this line or the File constructor below throws before anything is
        // shown.
        imagePath = getIntent().getExtras().getString(AppConstants.imageListKey);

        // Loading runs off the main thread, and its outcome is reported to onSetImageUriComplete.
        cropImageView.setImageUriAsync(Uri.fromFile(new File(imagePath)));

        leftRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns the image a further 90 degrees counterclockwise, and the right
                // button turns it clockwise, so four taps on one button restore the start.
                cropImageView.rotateImage(-90);
            }
        });

        rightRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(90);
            }
        });
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (null != error) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getResources().getString(R.string.sdcard_error));
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // Without cancel, the Ok button is the only way out, and it closes the activity
            // without a result.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // A null getError() counts as success. Any other value keeps the activity open with a toast, so
        // the user can try again.
        if (result.getError() == null) {
            // The bitmap goes back through a static field rather than the result intent, so
            // MainActivity must read it after RESULT_OK arrives.
            MainActivity.croppedBitmap = result.getBitmap();
            setResult(RESULT_OK);
            finish();
            // Called after finish() so the slide-left pair replaces the default exit transition.
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        } else {
            Toast.makeText(this, "Image crop failed.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The slide-right pair here is the reverse of the slide-left exit that follows a
        // successful crop.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_crop);

        setupToolbar();
        setupCropView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_done:
                // Returns at once; the cropped bitmap or error is delivered later to
                // onCropImageComplete.
                cropImageView.getCroppedImageAsync();
                return true;
            default:
                return false;
        }
    }
}
