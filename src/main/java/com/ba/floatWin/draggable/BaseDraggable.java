/*
 * Turns the touch stream of an XToast's root into window moves. On down it records the finger and
 * the window position. Once the finger passes the touch slop, it moves the window by the finger's
 * displacement. On release it calls the onMoveEnd hook and saves the final position under the
 * window's tag. start() must run before the first touch, because onTouch reads that window's
 * params.
 */
package com.ba.floatWin.draggable;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.ba.floatWin.XToast;
import com.ba.floatWin.utils.MySharedPreUtil;

/**
 * 拖动基类：移动超过触摸阈值才算拖动，点击仍然传给内容；拖动结束后按标识保存位置
 */
public abstract class BaseDraggable {
    private XToast mXToast;
    private float mDownX;
    private float mDownY;
    private int mStartX;
    private int mStartY;
    private boolean isMoving;

    public void start(XToast xToast) {
        mXToast = xToast;
    }

    public XToast getXToast() {
        return mXToast;
    }

    /**
     * @return 是否消费了这个触摸事件
     */
    public boolean onTouch(View view, MotionEvent event) {
        WindowManager.LayoutParams params = mXToast.getWindowParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = params.x;
                mStartY = params.y;
                isMoving = false;
                // Down is never consumed, so the content still receives the start of a tap.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Displacement is measured from the down point, not from the last move, so each
                // move sets an absolute position. Example: down at raw (0,0) with the window at
                // (64,96); a move to (60,40) puts the window at (124,136).
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                if (!isMoving && Math.hypot(dx, dy) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    return false;
                }
                // Once set, the flag stays set until up or cancel, so small moves later in the
                // gesture still drag.
                isMoving = true;
                mXToast.setXOffset(mStartX + (int) dx).setYOffset(mStartY + (int) dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isMoving) {
                    return false;
                }
                isMoving = false;
                // onMoveEnd runs before the save, and params is the same object the window
                // updates. A subclass's snap is therefore the position that gets stored.
                onMoveEnd();
                MySharedPreUtil.setXY(view.getContext(), mXToast.getTag(), params.x, params.y);
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only while a drag is under
                // way.
                return isMoving;
        }
    }

    /**
     * 拖动结束
     */
    protected void onMoveEnd() {
    }
}
