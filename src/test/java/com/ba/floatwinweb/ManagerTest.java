/*
 * Robolectric tests for the module's show, update, updateData and hide calls and for dragging. The
 * show helper calls show with the permission check off and returns the stored window. The drag
 * helper sends down, move and up to the window root and then idles the looper. Sizes given in dp,
 * and ratios of the screen, are checked as pixel values in the window params.
 */
package com.ba.floatwinweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.UniHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen is 640 x 960 px at 2 px a dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
public class ManagerTest {
    private UniHost host;

    @Before
    public void setUp() throws Exception {
        host = new UniHost();
    }

    private FloatWin show(String tag, String options) throws Exception {
        host.call("show", "{'isPermission':false,'tag':'" + tag + "'," + options + "}");
        // A window shown with no tag is stored under default_tag.
        return FloatWinHistory.getInstance().get(tag.isEmpty() ? "default_tag" : tag);
    }

    private JSONObject lastPayload() {
        return (JSONObject) host.payloads.get(host.payloads.size() - 1);
    }

    private static WindowManager.LayoutParams params(FloatWin floatWin) {
        return floatWin.getxToast().getWindowParams();
    }

    private static String url(FloatWin floatWin) {
        return shadowOf(floatWin.getWebView()).getLastLoadedUrl();
    }

    private static void drag(FloatWin floatWin, float dx, float dy) {
        View view = floatWin.getxToast().getDecorView();
        // The move and the up share the end point, so each drag is one jump from (0,0) to (dx,dy).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, dy, 0));
        UniHost.idle();
    }

    @Test
    public void showOpensWindowWithPageSizedAndPlacedFromRatios() throws Exception {
        FloatWin floatWin = show("", "'webUrl':'https://a.test/','widthRatio':0.5,'heightRatio':0.25,'xRatio':0.1,'yRatio':0.2");
        assertTrue(lastPayload().getBooleanValue("ok"));
        assertTrue(host.isShown(floatWin));
        assertEquals("https://a.test/", url(floatWin));
        WindowManager.LayoutParams params = params(floatWin);
        // Ratios scale the screen: width 0.5 × 640 = 320, height 0.25 × 960 = 240, x 0.1 × 640 =
        // 64, y 0.2 × 960 = 192.
        assertEquals(List.of(320, 240, 64, 192), List.of(params.width, params.height, params.x, params.y));
        assertTrue(floatWin.getxToast().hasWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
    }

    @Test
    public void showRules() throws Exception {
        FloatWin first = show("a", "'width':100,'height':50");
        // Sizes are in dp: 100 and 50 at 2 px a dp give 200 and 100.
        assertEquals(List.of(200, 100), List.of(params(first).width, params(first).height));

        FloatWin second = show("a", "'webviewBgColor':'not a colour','fullscreen':true");
        // A second show under the same tag replaces the first window, which must then be off
        // screen.
        assertFalse(host.isShown(first));
        assertTrue(host.isShown(second));
        // A colour that cannot be parsed falls back to transparent.
        assertEquals(Color.TRANSPARENT, shadowOf(second.getWebView()).getBackgroundColor());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params(second).width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params(second).height);
    }

    @Test
    public void updateChangesUrlFullscreenAndSize() throws Exception {
        FloatWin floatWin = show("", "'fullscreen':true");
        host.call("update", "{'webUrl':'https://b.test/','fullscreen':false,'width':80,'heightRatio':0.5}");
        assertTrue(lastPayload().getBooleanValue("ok"));
        assertEquals("https://b.test/", url(floatWin));
        // 80 dp gives 160 px, and heightRatio 0.5 of 960 gives 480. Turning fullscreen off returns
        // to these values instead of MATCH_PARENT.
        assertEquals(List.of(160, 480), List.of(params(floatWin).width, params(floatWin).height));
        // The root's laid-out width shows the new params reached the window, not just the params
        // object.
        assertEquals(160, floatWin.getxToast().getDecorView().getWidth());

        host.call("update", "{'tag':'missing'}");
        // An unknown tag is answered with ok false and a message starting with "update error: ".
        assertTrue(lastPayload().getString("msg").startsWith("update error: "));
        assertFalse(lastPayload().getBooleanValue("ok"));
    }

    @Test
    public void updateDataPassesDataToPageAndAnswersItsResult() throws Exception {
        FloatWin floatWin = show("a", "'webUrl':'https://a.test/'");
        host.call("updateData", "{'tag':'a','data':{'n':1}}");
        // The data is serialized to JSON and then quoted again as a string argument to updateData,
        // which is why the quotes are escaped.
        assertEquals("javascript:updateData(\"{\\\"n\\\":1}\")", shadowOf(floatWin.getWebView()).getLastEvaluatedJavascript());
        shadowOf(floatWin.getWebView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"done\"");
        // The page's return value is passed back unparsed, quotes included.
        assertEquals("\"done\"", lastPayload().getJSONObject("data").getString("result"));
    }

    @Test
    public void hideAndPageShowFWHideFWReachTaggedAndUntaggedWindows() throws Exception {
        FloatWin tagged = show("a", "'webUrl':'https://a.test/'");
        FloatWin untagged = show("", "'webUrl':'https://b.test/'");
        host.call("hide", "{'tag':'a'}");
        assertFalse(host.isShown(tagged));
        assertTrue(host.isShown(untagged));
        host.call("hide", null);
        assertFalse(host.isShown(untagged));
        // From page a, showFW with no argument targets the default window, not the calling page's
        // own window.
        host.js("a", "showFW");
        assertTrue(host.isShown(untagged));
        host.js("default_tag", "showFW", "a");
        assertTrue(host.isShown(tagged));
        // hideFW with no argument likewise hides the default window and leaves a shown.
        host.js("a", "hideFW");
        assertFalse(host.isShown(untagged));
        assertTrue(host.isShown(tagged));
        host.js("a", "hideFW", "a");
        assertFalse(host.isShown(tagged));
    }

    @Test
    public void pageUpdatesWindow() throws Exception {
        FloatWin floatWin = show("a", "'webUrl':'https://a.test/'");
        host.js("a", "updateFW", "{'tag':'a','webUrl':'https://c.test/','widthRatio':0.5,'height':40}");
        assertEquals("https://c.test/", url(floatWin));
        // widthRatio 0.5 gives 320 px, and height 40 dp gives 80 px.
        assertEquals(List.of(320, 80), List.of(params(floatWin).width, params(floatWin).height));
    }

    @Test
    public void dragMovesWindowLetsTapsThroughAndShowReopensItThere() throws Exception {
        FloatWin floatWin = show("a", "'width':100,'height':100,'xRatio':0.1,'yRatio':0.1");
        List<Integer> contentTouches = new ArrayList<>();
        // what reaches the window's content (Robolectric's WebView measures 0)
        floatWin.getxToast().getDecorView().setOnTouchListener((v, event) -> contentTouches.add(event.getAction()) && false);
        // A zero drag stays under the touch slop, so all three events reach the content's
        // listener.
        drag(floatWin, 0, 0);
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP), contentTouches);

        drag(floatWin, 60, 40);
        // xRatio and yRatio 0.1 place the window at 64 and 96; the 60 by 40 px drag moves it to
        // 124 and 136.
        assertEquals(List.of(124, 136), List.of(params(floatWin).x, params(floatWin).y));
        // Showing tag a again restores the position saved under that tag on release.
        FloatWin again = show("a", "'width':100");
        assertEquals(List.of(124, 136), List.of(params(again).x, params(again).y));
        // With isRememberXY false and no xRatio, the saved x is ignored and x is 0.
        assertEquals(0, params(show("a", "'isRememberXY':false")).x);
    }

    @Test
    public void moveTypeRules() throws Exception {
        FloatWin fixed = show("a", "'width':100,'height':100,'moveType':1");
        drag(fixed, 60, 40);
        // With moveType 1, the drag leaves x at 0.
        assertEquals(0, params(fixed).x);

        FloatWin settling = show("b", "'width':100,'height':100,'moveType':9");
        drag(settling, 400, 40);
        // With moveType 9 the window follows the finger to x 400. With a window 200 px wide, its
        // centre is at 500, past 320, so it snaps to 640 − 200 = 440; y stays 40.
        assertEquals(List.of(440, 40), List.of(params(settling).x, params(settling).y));
        drag(settling, -300, 0);
        // From 440, a move of −300 gives 140 with its centre at 240, so the window snaps to the
        // left edge.
        assertEquals(0, params(settling).x);
    }
}
