/*
 * Returning false from shouldOverrideUrlLoading makes the WebView load every link itself instead
 * of handing it to another app.
 */
package com.ba.floatwinweb.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页里的链接在悬浮窗内打开
 */
public class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }
}
