/*
 * Sets the toolbar title and wires four buttons, each starting its screen through open so every
 * forward step uses the same slide. Both edit buttons first go to ImageSelectionActivity, which
 * carries on to Blend or Mirror according to the extra passed with it.
 */
package com.elmelix.photo.mirror.blend.editor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.elmelix.photo.mirror.blend.editor.R;
import com.elmelix.photo.mirror.blend.editor.util.AppConstants;

/**
 * The home screen: opens the Blend flow, the Mirror flow, the saved photos and the privacy policy.
 */
public class MainActivity extends AppCompatActivity {

    /** The crop result that InitialCropActivity and CropActivity hand to BlendActivity. */
    public static Bitmap croppedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title view is looked up inside the toolbar, which is not made the support action bar
        // here.
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.app_name));

        findViewById(R.id.btnBlend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageSelection("1");
            }
        });
        findViewById(R.id.btnMirror).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageSelection("2");
            }
        });
        findViewById(R.id.btnMyPhotos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(MainActivity.this, MyPhotoActivity.class));
            }
        });
        findViewById(R.id.btnPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
            }
        });
    }

    /** Picks one photo, then goes on to the Blend ("1") or Mirror ("2") screen. */
    private void openImageSelection(String gotoActivity) {
        Intent intent = new Intent(this, ImageSelectionActivity.class);
        // Both flows send image "1" through imageIdKey; only gotoActivityKey tells them apart.
        intent.putExtra(AppConstants.imageIdKey, "1");
        intent.putExtra(AppConstants.gotoActivityKey, gotoActivity);
        open(intent);
    }

    private void open(Intent intent) {
        startActivity(intent);
        // Must follow startActivity to replace the default transition. MyPhotoActivity's back path
        // uses the opposite, rightward slide.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }
}
