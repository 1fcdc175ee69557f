/*
 * Sends each page console message to Logcat at debug level, under the tag FloatWinWeb, as "message
 * (source:line)".
 */
package com.ba.floatwinweb.webview;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * 把网页的 console 输出到 Log
 */
public class MyWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("FloatWinWeb", consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        // Returning true marks the message as handled.
        return true;
    }
}
