/*
 * Robolectric tests for the overlay permission calls and for show with the permission check on.
 * ShadowSettings.setCanDrawOverlays sets what Settings.canDrawOverlays returns, and UniHost.answer
 * replays the user coming back from the settings page.
 */
package com.ba.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.ba.floatwinweb.FloatWin;
import com.ba.floatwinweb.FloatWinHistory;

import io.dcloud.UniHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class XXPermissionsTest {
    private UniHost host;

    @Before
    public void setUp() throws Exception {
        host = new UniHost();
    }

    /**
     * Checks that the next started Activity is the overlay settings page for the app's own
     * package.
     */
    private void assertOverlayScreenOpened() {
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:uni.UNI0FCA674", intent.getDataString());
    }

    @Test
    public void permissionOpensOverlayScreenOnlyWhenNotGranted() throws Exception {
        host.call("permission", null);
        assertOverlayScreenOpened();
        ShadowSettings.setCanDrawOverlays(true);
        host.call("permission", null);
        // Once permission is granted, no settings page opens.
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void goPermissionOpensOverlayScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // goPermission opens the page even when permission is already granted.
        host.call("goPermission", null);
        assertOverlayScreenOpened();
    }

    @Test
    public void isPermissionAnswersWhetherOverlaysMayBeDrawn() throws Exception {
        host.call("isPermission", null);
        // Each call adds one payload, and its data.isPermission follows the setting.
        assertFalse(((JSONObject) host.payloads.get(0)).getJSONObject("data").getBooleanValue("isPermission"));
        ShadowSettings.setCanDrawOverlays(true);
        host.call("isPermission", null);
        assertTrue(((JSONObject) host.payloads.get(1)).getJSONObject("data").getBooleanValue("isPermission"));
    }

    @Test
    public void showWithPermissionGrantedOpensAppWideWindowAtOnce() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        host.call("show", "{'tag':'a'}");
        FloatWin floatWin = FloatWinHistory.getInstance().get("a");
        assertTrue(host.isShown(floatWin));
        // With permission granted the window is app-wide, of overlay type, as an XToast built from
        // an Application is.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, floatWin.getxToast().getWindowParams().type);
    }

    @Test
    public void showWithoutPermissionWaitsForTheUsersAnswer() throws Exception {
        host.call("show", "{'tag':'a'}");
        assertOverlayScreenOpened();
        // Denying leaves no window stored under a.
        host.answer(false);
        // The second request waits: nothing is stored under b until answer(true) resumes the
        // Activity.
        host.call("show", "{'tag':'b'}");
        assertNull(FloatWinHistory.getInstance().get("b"));
        host.answer(true);
        assertTrue(host.isShown(FloatWinHistory.getInstance().get("b")));
        // a, whose request was denied, is never stored, even after a later grant.
        assertNull(FloatWinHistory.getInstance().get("a"));
    }
}
