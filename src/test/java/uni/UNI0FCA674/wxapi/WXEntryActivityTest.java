/*
 * Checks under Robolectric that both callback activity classes are declared in the app's manifest
 * under the package plus their simple class name, are exported, and finish as soon as they are
 * started.
 */
package uni.UNI0FCA674.wxapi;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * A1: WeChat returns to these exact names, exported; the stand-ins report nothing and close.
     */
    @Test
    public void callbackActivitiesStartUnderTheirExactNames() throws Exception {
        for (Class<? extends Activity> type : new Class[]{WXEntryActivity.class, WXPayEntryActivity.class}) {
            ComponentName name = new ComponentName("uni.UNI0FCA674", "uni.UNI0FCA674.wxapi." + type.getSimpleName());
            // getActivityInfo throws NameNotFoundException for an undeclared component, which
            // fails the test through the throws clause.
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0);
            assertTrue(info.exported);
            // setup() runs create, start and resume, so the activity must call finish() within
            // them for isFinishing() to hold.
            Activity activity = Robolectric.buildActivity(type, new Intent().setComponent(name)).setup().get();
            assertTrue(activity.isFinishing());
        }
    }
}
