/*
 * Stores a window's x and y in one private preferences file, under keys built from its tag. A
 * window shown again with the same tag can then return to where it was dragged.
 */
package com.ba.floatWin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按标识保存悬浮窗拖动后的位置
 */
public class MySharedPreUtil {
    private static final String NAME = "ba_float_win";

    public static int getX(Context context, String tag) {
        // A tag that was never saved reads back as 0.
        return getPreferences(context).getInt("x_" + tag, 0);
    }

    public static int getY(Context context, String tag) {
        return getPreferences(context).getInt("y_" + tag, 0);
    }

    public static void setXY(Context context, String tag, int x, int y) {
        // Both keys go in one edit. apply writes to memory at once and to disk in the background.
        getPreferences(context).edit().putInt("x_" + tag, x).putInt("y_" + tag, y).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
