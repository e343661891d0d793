package com.quarino.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarino.R;
import com.util.topbar.TopBar;
import com.utils.app.ActivityFrame;

/**
 * Shows the "url" extra in a web view, with the "title" extra in the top bar.
 */
public class ActWebView extends ActivityFrame {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_webview);
        Bundle bundle = getIntent().getExtras();
        ((TopBar) findViewById(R.id.topbar)).setMText(bundle.getString("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bundle.getString("url"));
    }
}
