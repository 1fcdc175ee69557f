/*
 * Declines every touch, so the window never moves and all events reach its content.
 */
package com.ba.floatWin.draggable;

import android.view.MotionEvent;
import android.view.View;

/**
 * 不可拖动
 */
public class NoDraggable extends BaseDraggable {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
