/*
 * Fills the screen with a BaseWebView and loads the URL from the "inner_adx_url" extra, finishing
 * at once when that extra is absent.
 */
package com.tp.adx.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows an ad's landing page ("inner_adx_url") inside the app.
 */
public class InnerWebViewActivity extends Activity {
    private BaseWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new BaseWebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("inner_adx_url");
        if (url == null) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity goes away, and this also runs after the
        // early finish, because the view was created before the URL check.
        webView.destroy();
        super.onDestroy();
    }
}
