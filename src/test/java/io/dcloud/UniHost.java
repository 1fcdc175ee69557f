/*
 * Serves as the SDK instance the loaded module reports to: fireGlobalEventCallback and
 * invokeAndKeepAlive record into events and payloads, which tests read by index. Each entry point,
 * call, js and answer, ends by idling the main looper, so posted window and keyboard work has run
 * before a caller checks. The constructor clears the FloatWinHistory singleton, so a test never
 * sees an earlier test's windows. report() compares each window and script with what it printed
 * last and prints only the changes.
 */
package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ba.floatwinweb.FloatWin;
import com.ba.floatwinweb.FloatWinHistory;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The uni-app runtime's part, for the start and the tests, under Robolectric: opens PandoraEntry,
 * loads the module that dcloud_uniplugins.json names, calls its @UniJSMethod methods by name and a
 * window's "Android" interface as its page would, and prints what a user would see change.
 * main() runs the lines of the file named by -Dinput.
 */
public class UniHost extends AbsSDKInstance implements UniJSCallback {
    /**
     * setup() takes the Activity through create, start and resume, so windows can be added to it
     * at once.
     */
    private final ActivityController<PandoraEntry> controller = Robolectric.buildActivity(PandoraEntry.class).setup();
    public final PandoraEntry activity = controller.get();
    private final UniModule module;
    public final List<Object> payloads = new ArrayList<>();
    public final List<Map<String, Object>> events = new ArrayList<>();
    private final Map<String, String> seen = new HashMap<>();
    private WebView lastScriptView;
    private int toasts;

    public UniHost() throws Exception {
        // a new host has no windows yet
        Field instance = FloatWinHistory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance() build a fresh registry.
        instance.set(null, null);

        JSONObject plugins = JSONObject.parseObject(activity.getAssets().open("dcloud_uniplugins.json"), JSONObject.class);
        // Only the first plugin of the first nativePlugins entry is loaded.
        String className = plugins.getJSONArray("nativePlugins").getJSONObject(0).getJSONArray("plugins").getJSONObject(0).getString("class");
        module = (UniModule) Class.forName(className).getDeclaredConstructor().newInstance();
        // The module reaches getContext and the callbacks through this field.
        module.mUniSDKInstance = this;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        // Only the params are kept; the event name is printed but not stored.
        events.add(params);
        System.out.println("event " + eventName + " " + params);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        payloads.add(data);
        System.out.println("callback " + data);
    }

    // calls the module's @UniJSMethod NAME, with options when json is given
    public void call(String name, String json) throws Exception {
        JSONObject options = json == null ? null : JSONObject.parseObject(json);
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(UniJSMethod.class)
                    && (method == null || m.getParameterCount() == (options == null ? 1 : 2))) {
                method = m;
            }
        }
        // One-parameter methods get only the callback; two-parameter methods get the options, then
        // the callback.
        method.invoke(module, method.getParameterCount() == 1 ? new Object[]{this} : new Object[]{options, this});
        idle();
    }

    // calls METHOD on the "Android" interface of the window with that tag, as its page would
    public Object js(String tag, String method, String... args) throws Exception {
        // Throws NullPointerException when no window is stored under the tag.
        Object bridge = shadowOf(FloatWinHistory.getInstance().get(tag).getWebView()).getJavascriptInterface("Android");
        Class<?>[] types = new Class<?>[args.length];
        // Every argument is a String, so the interface method is found by its name and argument
        // count.
        Arrays.fill(types, String.class);
        Object ret = bridge.getClass().getMethod(method, types).invoke(bridge, (Object[]) args);
        idle();
        return ret;
    }

    // the user's answer on the overlay-permission screen, then back in the app
    public void answer(boolean grant) {
        ShadowSettings.setCanDrawOverlays(grant);
        // Pausing and resuming the Activity delivers the onActivityResumed that XXPermissions
        // waits for.
        controller.pause().resume();
        idle();
    }

    public boolean isShown(FloatWin floatWin) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        // A window counts as shown while its root is among the views held by the Activity's window
        // manager shadow.
        return windowManager.getViews().contains(floatWin.getxToast().getDecorView());
    }

    public static void idle() {
        // Runs every task queued on the main looper, such as the runnable XToast.update posts from
        // another thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // prints what a user would see change: activities started, toasts, windows and scripts
    private void report() throws Exception {
        Intent intent;
        // Drains every started Activity. An intent with a component prints that class; any other
        // intent prints its data URI.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("activity " + intent.getAction() + " " + (intent.getComponent() != null
                    ? intent.getComponent().getClassName() : intent.getData()) + " " + intent.getExtras());
        }
        // A line prints only when the toast count has grown, and it shows the latest toast.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        // Reflection reads the private map, because FloatWinHistory only offers lookup by tag.
        Field floatWins = FloatWinHistory.class.getDeclaredField("floatWins");
        floatWins.setAccessible(true);
        for (Map.Entry<String, FloatWin> entry : ((Map<String, FloatWin>) floatWins.get(FloatWinHistory.getInstance())).entrySet()) {
            FloatWin floatWin = entry.getValue();
            WindowManager.LayoutParams params = floatWin.getxToast().getWindowParams();
            String window = !isShown(floatWin) ? "hidden" : String.format("url=%s x=%d y=%d width=%d height=%d focusable=%b",
                    shadowOf(floatWin.getWebView()).getLastLoadedUrl(), params.x, params.y, params.width, params.height,
                    !floatWin.getxToast().hasWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
            // seen.put returns the text stored before, so a line prints only when the window
            // changed. The key prefix keeps window and script entries for one tag apart.
            if (!window.equals(seen.put("window " + entry.getKey(), window))) {
                System.out.println("window " + entry.getKey() + " " + window);
            }
            String script = shadowOf(floatWin.getWebView()).getLastEvaluatedJavascript();
            if (script != null && !script.equals(seen.put("script " + entry.getKey(), script))) {
                // Remembered so that a later result line answers the most recent script.
                lastScriptView = floatWin.getWebView();
                System.out.println("script " + entry.getKey() + " " + script);
            }
        }
    }

    public static void main(String[] args) {
        // Running Start through JUnitCore gives it the Robolectric runner and its Android
        // environment. The exit code is 0 only when the run passes.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {

        @Test
        public void run() throws Exception {
            UniHost host = new UniHost();
            // The script path comes from the input system property; blank lines and lines starting
            // with # are skipped.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("input")))) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // A line splits into at most four words. For js, the fourth word holds the rest of
                // the line, so a page call takes at most one argument, which may contain spaces.
                String[] words = line.trim().split("\\s+", 4);
                // rest is everything after the command word; it is used as JSON options or as a
                // script result.
                String rest = line.trim().substring(words[0].length()).trim();
                try {
                    if (words[0].equals("js")) {
                        Object ret = host.js(words[1], words[2], Arrays.copyOfRange(words, 3, words.length));
                        if (ret != null) {
                            System.out.println("returns " + JSONObject.toJSONString(ret));
                        }
                    } else if (words[0].equals("grant") || words[0].equals("deny")) {
                        host.answer(words[0].equals("grant"));
                    } else if (words[0].equals("result")) {
                        // The text after result goes unparsed to the callback of the last script
                        // report() printed.
                        shadowOf(host.lastScriptView).getLastEvaluatedJavascriptCallback().onReceiveValue(rest);
                    } else {
                        // Any other first word names a module method; an empty rest calls it
                        // without options.
                        host.call(words[0], rest.isEmpty() ? null : rest);
                    }
                } catch (Exception e) {
                    // Reflection wraps the module's exceptions, so the cause is printed.
                    System.out.println("error " + (e instanceof InvocationTargetException ? e.getCause() : e));
                }
                // report runs after every line, including lines that failed.
                host.report();
            }
        }
    }
}
