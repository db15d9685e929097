/*
 * Opens one web page inside the app and shows a caller-given title above it. The back icon closes
 * the screen.
 */
package com.evsanex.neekindvr.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evsanex.neekindvr.R;

/**
 * Shows the web page of the "uri" extra, with the "webtitle" extra in the title bar.
 */
public class LinkWebsiteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_website);
        // A missing title extra shows an empty title bar instead of the text "null".
        String title = getIntent().getStringExtra("webtitle");
        ((TextView) findViewById(R.id.titlebar_name)).setText(title == null ? "" : title);
        findViewById(R.id.titlebar_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.wv_link_website);
        // Pages that need scripts run here, because JavaScript is off by default in a WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        // With its own WebViewClient set, links clicked on the page load inside this view instead
        // of opening an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("uri"));
    }
}
