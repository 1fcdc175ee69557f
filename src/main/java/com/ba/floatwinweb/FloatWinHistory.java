/*
 * Holds FloatWin objects by tag for the whole process, with show and hide calls that act on the
 * registered window's XToast. Each overload without a tag forwards to DEFAULT_TAG.
 */
package com.ba.floatwinweb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按标识保存悬浮窗；不带标识的方法用 "default_tag"，和网页里不带标识的调用是同一个窗口
 */
public class FloatWinHistory {
    static final String DEFAULT_TAG = "default_tag";
    private static FloatWinHistory instance;
    /**
     * ConcurrentHashMap rejects null keys and values, so a null tag or window throws
     * NullPointerException.
     */
    private final Map<String, FloatWin> floatWins = new ConcurrentHashMap<>();

    public static synchronized FloatWinHistory getInstance() {
        if (instance == null) {
            instance = new FloatWinHistory();
        }
        return instance;
    }

    public FloatWin get() {
        return get(DEFAULT_TAG);
    }

    public FloatWin get(String tag) {
        return floatWins.get(tag);
    }

    public void set(FloatWin floatWin) {
        set(floatWin, DEFAULT_TAG);
    }

    public void set(FloatWin floatWin, String tag) {
        // Replaces any window already registered under the same tag; this method does not hide the
        // replaced window.
        floatWins.put(tag, floatWin);
    }

    public void show() {
        show(DEFAULT_TAG);
    }

    public void show(String tag) {
        FloatWin floatWin = get(tag);
        // An unknown tag does nothing. A repeated show or hide changes nothing, because XToast
        // checks its own shown state.
        if (floatWin != null) {
            floatWin.getxToast().show();
        }
    }

    public void hide() {
        hide(DEFAULT_TAG);
    }

    public void hide(String tag) {
        FloatWin floatWin = get(tag);
        if (floatWin != null) {
            floatWin.getxToast().cancel();
        }
    }
}
