/*
 * Creates a WebView in code in onCreate, makes it the whole content view and loads the URL from
 * the launching intent; the public field lets tests read what it loaded.
 */
package com.renvolor.sStandard.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the page of the "url" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
