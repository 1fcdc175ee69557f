/*
 * Pairs one XToast window with the WebView shown in it and the tag under which the pair is kept.
 */
package com.ba.floatwinweb;

import android.webkit.WebView;

import com.ba.floatWin.XToast;

/**
 * 一个悬浮窗和它的网页
 */
public class FloatWin {
    private final XToast xToast;
    private final WebView webView;
    private String tag = "";

    public FloatWin(XToast xToast, WebView webView) {
        this.xToast = xToast;
        this.webView = webView;
    }

    public XToast getxToast() {
        return xToast;
    }

    public WebView getWebView() {
        return webView;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The tag is copied into the XToast because the draggable reads the XToast's copy when it
     * saves a position, so the two copies have to match.
     */
    public void setTag(String tag) {
        this.tag = tag;
        //拖动后按标识保存位置
        xToast.setTag(tag);
    }
}
