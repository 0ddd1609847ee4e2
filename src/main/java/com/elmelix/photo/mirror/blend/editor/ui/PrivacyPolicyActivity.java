/*
 * Shows the privacy policy page bundled in the app's assets in a WebView with JavaScript on, under
 * a toolbar titled Privacy Policy with a back arrow.
 */
package com.elmelix.photo.mirror.blend.editor.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.elmelix.photo.mirror.blend.editor.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    WebView webView;
    Toolbar toolbar;
    TextView toolbarTitle;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbarTitle = (TextView) toolbar
                .findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Privacy Policy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);

        webView = (WebView) findViewById(R.id.privacypolicyweb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/ElmeLix_PrivacyPolicy.html");

        // Runs after setContentView, since the toolbar is looked up in the inflated layout.
        setupToolbar();
    }
}
