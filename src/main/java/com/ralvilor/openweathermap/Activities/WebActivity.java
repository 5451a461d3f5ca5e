/*
 * Loads in a WebView the address passed as EXTRA_OPEN_SOURCE_URL, falling back to
 * DEFAULT_OPEN_SOURCE_URL when the intent lacks that extra.
 */
package com.ralvilor.openweathermap.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvilor.openweathermap.R;

public class WebActivity extends AppCompatActivity
{
    private static final String DEFAULT_OPEN_SOURCE_URL="https://docs.example/open.html";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        String webURL =intent.hasExtra("EXTRA_OPEN_SOURCE_URL") ? intent.getStringExtra("EXTRA_OPEN_SOURCE_URL") : DEFAULT_OPEN_SOURCE_URL;
        WebView webView = findViewById(R.id.mWebView);
        webView.loadUrl(webURL);
    }
}
