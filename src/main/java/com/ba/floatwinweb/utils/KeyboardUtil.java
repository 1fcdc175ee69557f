/*
 * Shows or hides the soft keyboard for an Activity, aiming at the focused view or, if none, the
 * window's decor view.
 */
package com.ba.floatwinweb.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘，在UI线程里显示和隐藏
 */
public class KeyboardUtil {

    public static void show(Activity activity) {
        // runOnUiThread runs the task at once on the UI thread and posts it from any other thread.
        // In the posted case the caller returns before the keyboard changes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInputMethodManager(activity).showSoftInput(getView(activity), 0);
            }
        });
    }

    public static void hide(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInputMethodManager(activity).hideSoftInputFromWindow(getView(activity).getWindowToken(), 0);
            }
        });
    }

    private static InputMethodManager getInputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static View getView(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view is used instead, so hideSoftInputFromWindow still
        // gets a window token.
        return view != null ? view : activity.getWindow().getDecorView();
    }
}
