/*
 * Singleton that reads the primary clip as text, using an application context that must be set
 * first.
 */
package com.ba.floatwinweb.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪切板
 */
public class ClipboardUtil {
    private static ClipboardUtil instance;
    private Context contextApp;

    public static synchronized ClipboardUtil getInstance() {
        if (instance == null) {
            instance = new ClipboardUtil();
        }
        return instance;
    }

    /**
     * Must be called before getClipboardContent; without a context, the read throws
     * NullPointerException.
     */
    public void setContextApp(Context contextApp) {
        this.contextApp = contextApp;
    }

    /**
     * 剪切板的文字，没有时返回 ""
     */
    public String getClipboardContent() {
        ClipboardManager clipboardManager = (ClipboardManager) contextApp.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // Only the first item is read. coerceToText also turns a URI or Intent item into text.
        CharSequence text = clip.getItemAt(0).coerceToText(contextApp);
        return text == null ? "" : text.toString();
    }
}
