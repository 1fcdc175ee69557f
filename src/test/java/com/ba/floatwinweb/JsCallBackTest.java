/*
 * Robolectric tests for the calls a window's page makes on its "Android" interface, driven through
 * UniHost. setUp opens the default window with the toast option on and the permission check off.
 * Each test therefore starts with one shown window and one recorded payload.
 */
package com.ba.floatwinweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.UniHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsCallBackTest {
    private UniHost host;

    @Before
    public void setUp() throws Exception {
        host = new UniHost();
        host.call("show", "{'isPermission':false,'isToast':true}");
    }

    /**
     * Shared check for a click. The next started Activity must be PandoraEntry with the extras
     * baFloatWinWeb and json. The last event must carry action onClick, an empty tag for the
     * default window, and the same json.
     */
    private void assertAppStartedWith(String json) {
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("io.dcloud.PandoraEntry", intent.getComponent().getClassName());
        assertEquals("onClick", intent.getStringExtra("baFloatWinWeb"));
        assertEquals(json, intent.getStringExtra("json"));
        assertEquals(Map.of("action", "onClick", "tag", "", "json", json), host.events.get(host.events.size() - 1));
    }

    @Test
    public void onClickFiresEventStartsAppAndToasts() throws Exception {
        host.js("default_tag", "onClickFW", "{\"id\":1}");
        assertAppStartedWith("{\"id\":1}");
        // The toast appears because setUp turned the isToast option on.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("action=onClick"));

        // A window with tag b and isStartApp off: its click still fires an event, the second one
        // recorded, but starts no Activity.
        host.call("show", "{'isPermission':false,'tag':'b','isStartApp':false}");
        host.js("b", "onClickFW", "{}");
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        assertEquals("b", host.events.get(1).get("tag"));
    }

    @Test
    public void goAppStartsAppAndFiresEvent() throws Exception {
        // goApp starts the app even though this show turned isStartApp off.
        host.call("show", "{'isPermission':false,'isStartApp':false}");
        host.js("default_tag", "goApp", "{\"id\":2}");
        assertAppStartedWith("{\"id\":2}");
    }

    @Test
    public void sendMsgReachesShowCallback() throws Exception {
        host.js("default_tag", "sendMsg", "hello");
        // Index 1 is used because the show in setUp produced payload 0.
        assertEquals("hello", ((JSONObject) host.payloads.get(1)).getString("sendMsg"));
    }

    @Test
    public void getClipboardContentReadsClipAndLeavesWindowUnfocusable() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "copied"));
        assertEquals("copied", host.js("default_tag", "getClipboardContent"));
        // Reading the clipboard must not make the window focusable.
        assertFalse((Boolean) host.js("default_tag", "isEnableEdit"));
    }

    @Test
    public void enableAndDisableEditSwitchFocusable() throws Exception {
        FloatWin floatWin = FloatWinHistory.getInstance().get();
        host.js("default_tag", "enableEdit");
        assertTrue((Boolean) host.js("default_tag", "isEnableEdit"));
        // The flags come from the attached view's layout params, the ones the window manager
        // holds, so the test shows the change reached the window itself.
        int flags = ((WindowManager.LayoutParams) floatWin.getxToast().getDecorView().getLayoutParams()).flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        host.js("default_tag", "disableEdit");
        assertFalse((Boolean) host.js("default_tag", "isEnableEdit"));
    }

    @Test
    public void keyboardShowsAndHides() throws Exception {
        InputMethodManager inputMethodManager = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        host.js("default_tag", "showKeyboard");
        // js() idles the main looper, so any work posted to the UI thread has run before these
        // checks.
        assertTrue(shadowOf(inputMethodManager).isSoftInputVisible());
        host.js("default_tag", "hideKeyboard");
        assertFalse(shadowOf(inputMethodManager).isSoftInputVisible());
    }
}
