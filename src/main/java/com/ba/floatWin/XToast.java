/*
 * Wraps a FrameLayout root in a WindowManager window and holds the WindowManager.LayoutParams that
 * place and size it. Setters write into those params and call update(). update() turns the
 * fullscreen flag and the stored width and height into the params and, once show() has added the
 * view, pushes them to the window on the UI thread. A BaseDraggable given to setDraggable sees
 * each touch before the content and moves the window through setXOffset and setYOffset. show() and
 * cancel() check isShow, so repeated calls add or remove the view only once.
 */
package com.ba.floatWin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ba.floatWin.draggable.BaseDraggable;

/**
 * 悬浮窗：用 Application 创建是全局悬浮窗，用 Activity 创建是该 Activity 内的窗口
 */
public class XToast {
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
    private final FrameLayout mDecorView;
    private BaseDraggable mDraggable;
    private String mTag = "";
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFullscreen;
    private boolean isShow;

    public XToast(Application application) {
        this(application, (WindowManager) application.getSystemService(Context.WINDOW_SERVICE));
        // An Application has no window token, so the window becomes an overlay above other apps.
        // The Activity path keeps the default type of a new LayoutParams, TYPE_APPLICATION, which
        // ties the window to that Activity.
        mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    public XToast(Activity activity) {
        this(activity, activity.getWindowManager());
    }

    private XToast(Context context, WindowManager windowManager) {
        mWindowManager = windowManager;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        //新窗口不可获取焦点，按键留给下面的应用
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //拖动先于内容（如WebView）处理触摸，点击仍然传给内容
        mDecorView = new FrameLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // When the draggable returns true, the event stops here and the content never sees
                // it. With no draggable, or when it declines, the event goes to the children as
                // usual.
                return (mDraggable != null && mDraggable.onTouch(this, ev)) || super.dispatchTouchEvent(ev);
            }
        };
    }

    public View getDecorView() {
        return mDecorView;
    }

    /**
     * The live params object is returned, and BaseDraggable reads the window's x and y straight
     * from it.
     */
    public WindowManager.LayoutParams getWindowParams() {
        return mWindowParams;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setContentView(int layoutId) {
        // The layout is added inside the root, so a second call stacks both layouts in the same
        // FrameLayout.
        LayoutInflater.from(mDecorView.getContext()).inflate(layoutId, mDecorView, true);
    }

    public View findViewById(int id) {
        return mDecorView.findViewById(id);
    }

    public XToast setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        // Before show() this only records the value; width and height reach the params on the next
        // update().
        return update();
    }

    public XToast setWidth(int width) {
        mWidth = width;
        return update();
    }

    public XToast setHeight(int height) {
        mHeight = height;
        return update();
    }

    public XToast setGravity(int gravity) {
        mWindowParams.gravity = gravity;
        return update();
    }

    public XToast setXOffset(int x) {
        mWindowParams.x = x;
        return update();
    }

    public XToast setYOffset(int y) {
        mWindowParams.y = y;
        return update();
    }

    public void setDraggable(BaseDraggable draggable) {
        mDraggable = draggable;
        // start binds the draggable to this window, so its onTouch can read and move this window's
        // params.
        draggable.start(this);
    }

    public void addWindowFlags(int flags) {
        mWindowParams.flags |= flags;
        update();
    }

    public void clearWindowFlags(int flags) {
        mWindowParams.flags &= ~flags;
        update();
    }

    /**
     * True when any one of the given bits is set, not only when all are: with flags A|B, asking
     * for A|C returns true.
     */
    public boolean hasWindowFlags(int flags) {
        return (mWindowParams.flags & flags) != 0;
    }

    public void show() {
        if (!isShow) {
            // Setters called before show() only stored width and height, so update() must write
            // them into the params before addView.
            update();
            mWindowManager.addView(mDecorView, mWindowParams);
            // isShow is set after addView, so the update() above took its not-shown branch and did
            // not call updateViewLayout on a view that was not yet attached.
            isShow = true;
        }
    }

    public void cancel() {
        if (isShow) {
            mWindowManager.removeView(mDecorView);
            isShow = false;
        }
    }

    /**
     * 参数立即用于正在显示的窗口，不在UI线程时交给UI线程
     */
    private XToast update() {
        mWindowParams.width = mFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : mWidth;
        mWindowParams.height = mFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : mHeight;
        // Off the main thread, the call is posted to the root view, where it runs again on the UI
        // thread and takes the first branch. While the window is hidden, only the params change.
        if (isShow && Looper.myLooper() == Looper.getMainLooper()) {
            mWindowManager.updateViewLayout(mDecorView, mWindowParams);
        } else if (isShow) {
            mDecorView.post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
        return this;
    }
}
