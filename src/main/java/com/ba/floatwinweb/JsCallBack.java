/*
 * Bridges JavaScript in a floating window's WebView to the native side; each @JavascriptInterface
 * method can be called from the page through the name the WebView registers this object under.
 * Click calls can bring this app's io.dcloud.PandoraEntry activity to the front, then broadcast a
 * global "baFloatWinWeb" event carrying the tag and the page's JSON. sendMsg instead forwards the
 * JSON through the kept-alive uniapp callback. Show, hide and update find the window in
 * FloatWinHistory by tag and post their work to the activity's UI thread, because JavaScript
 * interface calls arrive on a background thread. The edit and clipboard methods toggle
 * FLAG_NOT_FOCUSABLE on the window's XToast.
 */
package com.ba.floatwinweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ba.floatWin.XToast;
import com.ba.floatWin.draggable.MovingDraggable;
import com.ba.floatWin.draggable.NoDraggable;
import com.ba.floatWin.draggable.SpringDraggable;
import com.ba.floatWin.utils.DisplayUtil;
import com.ba.floatWin.utils.ScreenUtils;
import com.ba.floatwinweb.utils.ClipboardUtil;
import com.ba.floatwinweb.utils.KeyboardUtil;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

public class JsCallBack {
    /**
     * Used for global events and for its context, which must be an Activity.
     */
    AbsSDKInstance mUniSDKInstance;
    /**
     * The callback given to Manager.show; sendMsg keeps invoking it.
     */
    UniJSCallback callback;
    Activity activity;
    /**
     * When true, every event map is also shown as a short Toast before it is fired.
     */
    boolean isToast;
    /**
     * Gates only the app launch in onClickFW; goApp launches regardless.
     */
    boolean isStartApp;
    /**
     * The tag of the window this bridge was created for; it is attached to every intent and event
     * so listeners can tell which window fired.
     */
    String tag = "";

    public JsCallBack(AbsSDKInstance mUniSDKInstance, UniJSCallback callback, boolean isToast, boolean isStartApp, String tag) {
        this.mUniSDKInstance = mUniSDKInstance;
        // The cast throws ClassCastException at construction if the instance's context is not an
        // Activity.
        this.activity = (Activity) mUniSDKInstance.getContext();
        this.callback = callback;
        this.isToast = isToast;
        this.isStartApp = isStartApp;
        this.tag = tag;
    }

    /**
     * 点击
     */
    @JavascriptInterface
    public void onClickFW(String json) {
        // Launching first and firing the event second means the uniapp side is being brought
        // forward when it receives the event.
        if(this.isStartApp){
            try {
                //启动app前台
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Targets the class io.dcloud.PandoraEntry inside this app's own package, so the
                // launch opens this app and no other.
                intent.setClassName(activity.getPackageName(), "io.dcloud.PandoraEntry");
                // These extras let the launched activity see that a floating-window click started
                // it, and which tag and JSON came with it.
                intent.putExtra("baFloatWinWeb", "onClick");
                intent.putExtra("tag", tag);
                intent.putExtra("json", json);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Kept in its own try so a failure here does not depend on the launch step, and the
        // reverse.
        try {
            //创建返回值
            Map ret = new HashMap();
            ret.put("action", "onClick");
            ret.put("tag", tag);
            ret.put("json", json);
            if(isToast){
                Toast.makeText(this.activity, "baFloatWinWeb："+ret.toString(), Toast.LENGTH_SHORT).show();
            }
            // Listeners on "baFloatWinWeb" receive a map; for example tag "chat" and json
            // "{\"id\":1}" become {action: "onClick", tag: "chat", json: "{\"id\":1}"}.
            this.mUniSDKInstance.fireGlobalEventCallback("baFloatWinWeb", ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开app
     */
    @JavascriptInterface
    public void goApp(String json) {
        // Behaves like onClickFW with isStartApp forced on; the event still reports action
        // "onClick", so listeners cannot tell the two calls apart.
        try {
            //启动app前台
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(activity.getPackageName(), "io.dcloud.PandoraEntry");
            intent.putExtra("baFloatWinWeb", "onClick");
            intent.putExtra("tag", tag);
            intent.putExtra("json", json);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //创建返回值
            Map ret = new HashMap();
            ret.put("action", "onClick");
            ret.put("tag", tag);
            ret.put("json", json);
            if(isToast){
                Toast.makeText(this.activity, "baFloatWinWeb："+ret.toString(), Toast.LENGTH_SHORT).show();
            }
            this.mUniSDKInstance.fireGlobalEventCallback("baFloatWinWeb", ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void hideFW() {
        // The no-argument overloads act on FloatWinHistory.DEFAULT_TAG, not on this bridge's own
        // tag.
        hideFW(FloatWinHistory.DEFAULT_TAG);
    }

    /**
     * 隐藏float_win
     */
    @JavascriptInterface
    public void hideFW(String tag) {
        // Window views must be changed on the main thread; the call returns to JavaScript before
        // the hide has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatWinHistory.getInstance().hide(tag);
            }
        });
    }

    @JavascriptInterface
    public void showFW() {
        showFW(FloatWinHistory.DEFAULT_TAG);
    }

    /**
     * 显示float_win
     */
    @JavascriptInterface
    public void showFW(String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatWinHistory.getInstance().show(tag);
            }
        });
    }

    /**
     * 更新float_win
     */
    @JavascriptInterface
    public void updateFW(String json) {
        // Mirrors Manager.update, but nothing is returned to the page, and errors are only
        // printed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = mUniSDKInstance.getContext();

                try {
                    //数据
                    JSONObject options = JSONObject.parseObject(json);

                    // This local tag shadows the field; when the option is missing or empty,
                    // FloatWinHistory.get() picks the window, not the one this bridge belongs to.
                    String tag = "";
                    //参数：标识
                    if (options != null && options.containsKey("tag")) {
                        tag = options.getString("tag");
                    }

                    // If the lookup yields null, the next line throws, and the catch below
                    // swallows it.
                    FloatWin floatWin = (TextUtils.isEmpty(tag)) ? FloatWinHistory.getInstance().get() : FloatWinHistory.getInstance().get(tag);
                    XToast xToast_ = floatWin.getxToast();

                    WebView webView_ = floatWin.getWebView();

                    String webUrl = "";
                    if (options != null) {
                        //参数：网页地址
                        if (options.containsKey("webUrl")) {
                            webUrl = options.getString("webUrl");
                        }

                        //参数：是否全屏
                        if (options.containsKey("fullscreen")) {
                            boolean fullscreen = options.getBoolean("fullscreen");
                            if (fullscreen) {
                                xToast_.setFullscreen(true);
                            } else {
                                xToast_.setFullscreen(false);
                            }
                        }

                        //参数：宽度(dp)
                        if (options.containsKey("width")) {
                            // An explicit width in dp takes precedence; widthRatio is read only
                            // when "width" is absent.
                            int width = options.getIntValue("width");
                            width = DisplayUtil.dip2px(context, width);
                            xToast_.setWidth(width);
                        } else if (options.containsKey("widthRatio")) {
                            //参数：宽度比例(0.00~1.00)
                            float widthRatio = options.getFloatValue("widthRatio");
                            // Ratio of the screen width in pixels, truncated; for example 1080 *
                            // 0.5 gives 540.
                            int bizWidth = (int) (ScreenUtils.getWidth(context) * widthRatio);
                            xToast_.setWidth(bizWidth);
                        }

                        //参数：高度(dp)
                        if (options.containsKey("height")) {
                            int height = options.getIntValue("height");
                            height = DisplayUtil.dip2px(context, height);
                            xToast_.setHeight(height);
                        } else if (options.containsKey("heightRatio")) {
                            //参数：高度比例(0.00~1.00)
                            float heightRatio = options.getFloatValue("heightRatio");
                            int bizHeight = (int) (ScreenUtils.getHeight(context) * heightRatio);
                            xToast_.setHeight(bizHeight);
                        }

                        //参数：拖动样式 1不可拖动 2跟随手指移动 3靠边移动
                        if (options.containsKey("moveType")) {
                            // Values other than 1, 2 or 3 leave the current drag behaviour
                            // unchanged.
                            int moveType = options.getIntValue("moveType");
                            if (moveType == 1) {
                                xToast_.setDraggable(new NoDraggable());
                            } else if (moveType == 2) {
                                xToast_.setDraggable(new MovingDraggable());
                            } else if (moveType == 3) {
                                xToast_.setDraggable(new SpringDraggable());
                            }
                        }
                    }

                    // The URL loads last, and only if it is non-empty, so an update that only
                    // resizes keeps the current page.
                    if (!TextUtils.isEmpty(webUrl)) {
                        webView_.loadUrl(webUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送消息给uniapp vue
     */
    @JavascriptInterface
    public void sendMsg(String json){
        // The raw string is wrapped as {sendMsg: json}; invokeAndKeepAlive keeps the callback
        // usable, so the page can send any number of messages.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //参数：uniCallBack回调对象
                    JSONObject ret = new JSONObject();
                    ret.put("sendMsg", json);

                    //持续返回
                    callback.invokeAndKeepAlive(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取剪切板的内容
     * 如果是禁止编辑，则设为可编辑。
     */
    @JavascriptInterface
    public String getClipboardContent() {
        return getClipboardContent(FloatWinHistory.DEFAULT_TAG);
    }
    /**
     * 获取剪切板的内容
     * 如果是禁止编辑，则设为可编辑。
     */
    @JavascriptInterface
    public String getClipboardContent(String tag) {
        // Clearing FLAG_NOT_FOCUSABLE lets the window take focus; recent Android versions let only
        // the focused app read the clipboard.
        FloatWinHistory.getInstance().get(tag).getxToast().clearWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        String ret = "";
        try {
            // Up to four reads, with a 500 ms sleep after each empty one; when all are empty, the
            // JavaScript bridge thread blocks for about 2 s and "" is returned.
            for (int i = 0; i < 4; i++) {
                //获取
                ret = ClipboardUtil.getInstance().getClipboardContent();
                Log.d("FloatWinWeb", ret);
                if (TextUtils.isEmpty(ret)) {
                    Thread.sleep(500);
                } else {
                    break;
                }
            }

            // Restores the non-focusable state; if a sleep is interrupted, this line is skipped
            // and the window stays focusable.
            FloatWinHistory.getInstance().get(tag).getxToast().addWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @JavascriptInterface
    public void enableEdit() {
        enableEdit(FloatWinHistory.DEFAULT_TAG);
    }

    /**
     * 启用可编辑
     */
    @JavascriptInterface
    public void enableEdit(String tag) {
        // A focusable window lets inputs in the page take focus and receive typing.
        FloatWinHistory.getInstance().get(tag).getxToast().clearWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @JavascriptInterface
    public void disableEdit() {
        disableEdit(FloatWinHistory.DEFAULT_TAG);
    }

    /**
     * 禁用可编辑
     */
    @JavascriptInterface
    public void disableEdit(String tag) {
        // With the flag set, touches still reach the page, but the window cannot take input focus.
        FloatWinHistory.getInstance().get(tag).getxToast().addWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @JavascriptInterface
    public boolean isEnableEdit() {
        return isEnableEdit(FloatWinHistory.DEFAULT_TAG);
    }

    @JavascriptInterface
    public boolean isEnableEdit(String tag) {
        // True exactly when FLAG_NOT_FOCUSABLE is absent, so it reflects the last enableEdit,
        // disableEdit or clipboard read.
        return !FloatWinHistory.getInstance().get(tag).getxToast().hasWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 显示键盘
     */
    @JavascriptInterface
    public void showKeyboard() {
        // Works through the activity, not the floating window.
        KeyboardUtil.show(activity);
    }

    /**
     * 隐藏键盘
     */
    @JavascriptInterface
    public void hideKeyboard() {
        KeyboardUtil.hide(activity);
    }
}
