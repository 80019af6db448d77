/*
 * Minimal page viewer: the caller's "title" extra goes into the header, and the "url" extra is
 * loaded in the WebView with no settings changed.
 */
package com.cap.camera;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.hps.audeclink.R;

/**
 * Shows the "title" extra over a WebView that loads the "url" extra.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("url"));
    }
}
