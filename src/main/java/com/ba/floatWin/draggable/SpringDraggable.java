/*
 * After a drag, moves the window to x 0 or to the right edge, whichever side of the screen its
 * centre is on.
 */
package com.ba.floatWin.draggable;

import com.ba.floatWin.XToast;
import com.ba.floatWin.utils.ScreenUtils;

/**
 * 跟随手指移动，松手后靠到较近的左边或右边
 */
public class SpringDraggable extends BaseDraggable {

    @Override
    protected void onMoveEnd() {
        XToast xToast = getXToast();
        int screenWidth = ScreenUtils.getWidth(xToast.getDecorView().getContext());
        int width = xToast.getDecorView().getWidth();
        int centerX = xToast.getWindowParams().x + width / 2;
        // Example: on a 640 px screen, a window 200 wide at x 400 has its centre at 500, so x
        // becomes 440. At x 140 the centre is 240, so x becomes 0.
        xToast.setXOffset(centerX < screenWidth / 2 ? 0 : screenWidth - width);
    }
}
