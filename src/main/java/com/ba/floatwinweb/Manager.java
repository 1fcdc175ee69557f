/*
 * A uniapp module whose JavaScript methods run on the UI thread to create, update, feed data to
 * and hide floating WebView windows, and to handle the overlay permission. show reads its options,
 * builds an XToast from the ba_float_win_web layout, sizes and places it, and sets up its WebView
 * with a JsCallBack registered as "Android". It then wraps both in a FloatWin and stores it in
 * FloatWinHistory under its tag, after the permission is granted when isPermission is set. update,
 * updateData and hide later find that window by tag, where an empty tag means
 * FloatWinHistory.get(). Results go back as {ok, msg[, data]} through invokeAndKeepAlive, so the
 * same callback can also carry later sendMsg messages.
 */
package com.ba.floatwinweb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ba.floatWin.XToast;
import com.ba.floatWin.draggable.MovingDraggable;
import com.ba.floatWin.draggable.NoDraggable;
import com.ba.floatWin.draggable.SpringDraggable;
import com.ba.floatWin.utils.DisplayUtil;
import com.ba.floatWin.utils.MySharedPreUtil;
import com.ba.floatWin.utils.ScreenUtils;
import com.ba.floatwinweb.utils.ClipboardUtil;
import com.ba.floatwinweb.webview.MyWebChromeClient;
import com.ba.floatwinweb.webview.MyWebViewClient;
import com.ba.permission.OnPermissionCallback;
import com.ba.permission.XXPermissions;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class Manager extends UniModule {
    Context mContext;
    /**
     * These two fields live on the module and are changed by show, so a value passed once carries
     * over to later show calls that omit it.
     */
    boolean isToast = false;
    boolean isStartApp = true;

    @UniJSMethod(uiThread = true)
    public void show(JSONObject options, UniJSCallback callback) {
        Context context = mUniSDKInstance.getContext();

        // ClipboardUtil gets the application context here; JsCallBack.getClipboardContent needs it
        // later.
        ClipboardUtil.getInstance().setContextApp(context.getApplicationContext());
        mContext = context;

        try {
            // With no options, the window spans the full width, is 30% of the screen high and sits
            // at the top-left corner.
            float widthRatio = 1.0f;//参数：宽度比例
            float heightRatio = 0.3f;//参数：高度比例
            float xRatio = 0;//参数： x比例
            float yRatio = 0;//参数： y比例
            int width = 0;//参数：宽度
            int height = 0;//参数：高度
            String tag = "";//参数：标识
            boolean isPermission = true;//参数：是否获取权限
            boolean isRememberXY = true;//参数：是否记住上次修改后的位置
            int moveType = 2;//参数：拖动方式，1不可拖动 2跟随手指移动 3靠边移动
            String webUrl = "";//参数：网页地址
            boolean fullscreen = false;//参数：是否全屏
            String webviewBgColor = "";

            if (options != null) {
                if (options.containsKey("tag")) {
                    tag = options.getString("tag");
                }
                if (options.containsKey("isRememberXY")) {
                    isRememberXY = options.getBoolean("isRememberXY");
                }
                if (options.containsKey("isPermission")) {
                    isPermission = options.getBoolean("isPermission");
                }
                if (options.containsKey("isToast")) {
                    isToast = options.getBoolean("isToast");
                }
                if (options.containsKey("isStartApp")) {
                    isStartApp = options.getBoolean("isStartApp");
                }
                if (options.containsKey("widthRatio")) {
                    widthRatio = options.getFloatValue("widthRatio");
                }
                if (options.containsKey("heightRatio")) {
                    heightRatio = options.getFloatValue("heightRatio");
                }
                if (options.containsKey("width")) {
                    width = options.getIntValue("width");
                }
                if (options.containsKey("height")) {
                    height = options.getIntValue("height");
                }
                if (options.containsKey("xRatio")) {
                    xRatio = options.getFloatValue("xRatio");
                }
                if (options.containsKey("yRatio")) {
                    yRatio = options.getFloatValue("yRatio");
                }
                if (options.containsKey("moveType")) {
                    moveType = options.getIntValue("moveType");
                    // A moveType outside 1–3 falls back to 3, for example 5 becomes 3; when the
                    // key is absent, the default 2 stays.
                    if (moveType == 1 || moveType == 2 || moveType == 3) {

                    } else {
                        moveType = 3;
                    }
                }
                if (options.containsKey("webUrl")) {
                    webUrl = options.getString("webUrl");
                }
                if (options.containsKey("webviewBgColor")) {
                    webviewBgColor = options.getString("webviewBgColor");
                }
                if (options.containsKey("fullscreen")) {
                    fullscreen = options.getBoolean("fullscreen");
                }
            }

            XToast xToast = null;
            // With isPermission, the XToast is built on the Application, not this activity, and
            // the overlay permission requested below is needed; otherwise it is built on the
            // Activity.
            if (isPermission) {
                xToast = new XToast(((Activity) context).getApplication());
            } else {
                xToast = new XToast((Activity) context);
            }

            xToast.setContentView(R.layout.ba_float_win_web);
            xToast.setFullscreen(fullscreen);

            int screenHeight = ScreenUtils.getHeight(context);
            int screenWidth = ScreenUtils.getWidth(context);
            // Sizes are fractions of the screen in pixels; for example, a 1080x2340 screen with
            // the defaults gives 1080 x 702.
            int bizHeight = (int) (screenHeight * heightRatio);
            int bizWidth = (int) (screenWidth * widthRatio);
            // Explicit width and height in dp override the ratios and are converted to pixels; 0
            // or negative keeps the ratio value.
            if (width > 0) {
                bizWidth = DisplayUtil.dip2px(context, width);
            }
            if (height > 0) {
                bizHeight = DisplayUtil.dip2px(context, height);
            }
            // Offsets are also fractions, measured from the top-left; yRatio 0.5 on a 2340 px
            // screen gives 1170.
            int bizYOffset = (int) (screenHeight * yRatio);
            int bizXOffset = (int) (screenWidth * xRatio);

            // A position saved for this tag replaces the ratio offsets only if both saved X and Y
            // are positive, so a window saved at x = 0 reopens at the ratio position.
            if (isRememberXY && MySharedPreUtil.getX(context, tag) > 0 && MySharedPreUtil.getY(context, tag) > 0) {
                bizXOffset = MySharedPreUtil.getX(context, tag);
                bizYOffset = MySharedPreUtil.getY(context, tag);
            }

            if (xToast != null){
                xToast.cancel();
            }

            //配置悬浮窗
            xToast.setWidth(bizWidth)
                    .setHeight(bizHeight)
                    .setGravity(Gravity.START | Gravity.TOP)
                    .setXOffset(bizXOffset)
                    .setYOffset(bizYOffset);

            // Drag style: 1 fixed, 2 follows the finger, 3 moves to the edge.
            if (moveType == 1) {
                xToast.setDraggable(new NoDraggable());
            } else if (moveType == 2) {
                xToast.setDraggable(new MovingDraggable());
            } else if (moveType == 3) {
                xToast.setDraggable(new SpringDraggable());
            }

            final WebView webView_ = (WebView) xToast.findViewById(R.id.webview);
            // No colour, or one Color.parseColor rejects, gives a transparent WebView, so the
            // page's own background shows.
            if(TextUtils.isEmpty(webviewBgColor)){
                webView_.setBackgroundColor(Color.TRANSPARENT);
            }else{
                try {
                    webView_.setBackgroundColor(Color.parseColor(webviewBgColor));
                } catch (Exception e) {
                    e.printStackTrace();
                    webView_.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // The bridge copies isToast, isStartApp and tag now; later show calls with other
            // values do not change this window's bridge.
            webView_.addJavascriptInterface(new JsCallBack(mUniSDKInstance, callback, isToast, isStartApp, tag), "Android");

            //启用js
            webView_.getSettings().setJavaScriptEnabled(true);
            // 启用了DomStorage，即可以在js中使用localstorage了……
            webView_.getSettings().setDomStorageEnabled(true);
            webView_.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView_.setWebViewClient(new MyWebViewClient());
            webView_.setWebChromeClient(new MyWebChromeClient());

            // Loads even when webUrl is still "", since no check is made here.
            webView_.loadUrl(webUrl);

            FloatWin floatWin = new FloatWin(xToast, webView_);
            floatWin.setTag(tag);

            // The request is asynchronous: the window is shown only in onGranted, and on denial it
            // is never added to FloatWinHistory.
            if (isPermission) {
                XXPermissions.with(context)
                        .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                show(floatWin);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {

                            }
                        });
            } else {
                show(floatWin);
            }

            // Reached before any permission answer, so "success" means the window was configured,
            // not that it is visible.
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "show error: " + e.getMessage());
        }
    }

    /**
     * 显示
     */
    private void show(FloatWin floatWin) {
        // Replaces the window for the same tag: the old one is hidden, the new one stored, and the
        // new one shown.
        String tag = floatWin.getTag();

        // An empty tag uses FloatWinHistory's no-argument methods, so untagged windows share one
        // slot.
        if (TextUtils.isEmpty(tag)) {
            //隐藏当前展示的
            FloatWinHistory.getInstance().hide();
            //加入到历史
            FloatWinHistory.getInstance().set(floatWin);
            //显示新的
            FloatWinHistory.getInstance().show();
        } else {
            //隐藏当前展示的
            FloatWinHistory.getInstance().hide(tag);
            //加入到历史
            FloatWinHistory.getInstance().set(floatWin, tag);
            //显示新的
            FloatWinHistory.getInstance().show(tag);
        }
    }

    @UniJSMethod(uiThread = true)
    public void update(JSONObject options, UniJSCallback callback) {
        Context context = mUniSDKInstance.getContext();

        try {
            String tag = "";
            if(options != null && options.containsKey("tag")){
                tag = options.getString("tag");
            }

            // Only a window stored by show can be found; a failed lookup surfaces as an exception
            // that the catch reports as "update error".
            FloatWin floatWin = (TextUtils.isEmpty(tag)) ? FloatWinHistory.getInstance().get() : FloatWinHistory.getInstance().get(tag);
            XToast xToast_ = floatWin.getxToast();
            WebView webView_ = floatWin.getWebView();

            String webUrl = "";
            if(options != null){
                if (options.containsKey("webUrl")) {
                    webUrl = options.getString("webUrl");
                }
                if (options.containsKey("fullscreen")) {
                    boolean fullscreen = options.getBoolean("fullscreen");
                    if (fullscreen) {
                        xToast_.setFullscreen(true);
                    } else {
                        xToast_.setFullscreen(false);
                    }
                }
                // As in show, a width in dp wins over widthRatio, but here the ratio applies only
                // when "width" is absent.
                if (options.containsKey("width")) {
                    int width = options.getIntValue("width");
                    width = DisplayUtil.dip2px(context, width);
                    xToast_.setWidth(width);
                } else if (options.containsKey("widthRatio")) {
                    float widthRatio = options.getFloatValue("widthRatio");
                    int bizWidth = (int) (ScreenUtils.getWidth(context) * widthRatio);
                    xToast_.setWidth(bizWidth);
                }
                if (options.containsKey("height")) {
                    int height = options.getIntValue("height");
                    height = DisplayUtil.dip2px(context, height);
                    xToast_.setHeight(height);
                } else if (options.containsKey("heightRatio")) {
                    float heightRatio = options.getFloatValue("heightRatio");
                    int bizHeight = (int) (ScreenUtils.getHeight(context) * heightRatio);
                    xToast_.setHeight(bizHeight);
                }
                // Unlike show, an unknown moveType is ignored, not mapped to 3.
                if (options.containsKey("moveType")) {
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

            // An empty or missing webUrl keeps the page already loaded.
            if(!TextUtils.isEmpty(webUrl)){
                webView_.loadUrl(webUrl);
            }

            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "update error: " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = true)
    public void updateData(JSONObject options, UniJSCallback callback) {
        try {
            String tag = "";
            if (options != null && options.containsKey("tag")) {
                tag = options.getString("tag");
            }

            String json = "";
            if(options != null && options.containsKey("data")){
                // getString returns an object or array value as JSON text, so structured data
                // reaches the page as a string.
                json = options.getString("data");
            }

            FloatWin floatWin = (TextUtils.isEmpty(tag)) ? FloatWinHistory.getInstance().get() : FloatWinHistory.getInstance().get(tag);
            WebView webView = floatWin.getWebView();
            // pass the data as an escaped JS string literal
            webView.evaluateJavascript("javascript:updateData("+JSONObject.toJSONString(String.valueOf(json))+")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // value is the JSON-encoded return value of the page's updateData; it is
                    // reported as data.result.
                    JSONObject options = new JSONObject();
                    options.put("result", value);
                    onResult(callback, true, "success", options);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "updateData error: " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = true)
    public void hide(JSONObject options, UniJSCallback callback) {
        try {
            String tag = "";
            if (options != null && options.containsKey("tag")) {
                tag = options.getString("tag");
            }

            FloatWin floatWin = (TextUtils.isEmpty(tag)) ? FloatWinHistory.getInstance().get() : FloatWinHistory.getInstance().get(tag);
            // Only cancels the XToast; the window is not removed from FloatWinHistory here, so
            // show and update can still find it by tag.
            floatWin.getxToast().cancel();
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "hide error: " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = true)
    public void hide(UniJSCallback callback) {
        // The overload without options hides the window FloatWinHistory.get() returns.
        hide(null, callback);
    }

    @UniJSMethod(uiThread = true)
    public void permission(UniJSCallback callback) {
        try {
            Context context = mUniSDKInstance.getContext();
            // Both permission callbacks are empty, and success is reported without waiting;
            // isPermission tells the actual outcome.
            XXPermissions.with(context)
                    .permission(Manifest.permission.SYSTEM_ALERT_WINDOW)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {

                        }
                    });

            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "permission  error: " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = true)
    public void goPermission(UniJSCallback callback) {
        try {
            Context context = mUniSDKInstance.getContext();
            // Opens the system settings page for the overlay permission; the callback reports only
            // that the page was launched.
            XXPermissions.startPermissionActivity(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "goPermission error: " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = true)
    public void isPermission(UniJSCallback callback) {
        try {
            Context context = mUniSDKInstance.getContext();
            // The result arrives as data.isPermission.
            boolean isPermission = XXPermissions.isGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
            JSONObject data = new JSONObject();
            data.put("isPermission", isPermission);
            onResult(callback, true, "success", data);
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "isPermission error: " + e.getMessage());
        }
    }

    /**
     * Shorthand that sends no data field.
     */
    private void onResult(UniJSCallback callback, boolean ok, String msg) {
        onResult(callback, ok, msg, null);
    }

    private void onResult(UniJSCallback callback, boolean ok, String msg, JSONObject options){
        // A null callback is allowed; the result is then dropped.
        if(callback == null) return;
        JSONObject ret = new JSONObject();
        ret.put("ok", ok);
        ret.put("msg", msg);
        if(options != null) {
            ret.put("data", options);
        }
        // Keeps the callback alive, because JsCallBack.sendMsg invokes the same callback after
        // show has already reported.
        callback.invokeAndKeepAlive(ret);
    }
}
