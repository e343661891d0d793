package com.utils.controller.simple;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of a page inside a ScrollView: it takes the page's full height (wrap_content) and
 * the ScrollView scrolls it.
 */
public class WebViewScroll extends WebView {

    public WebViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
