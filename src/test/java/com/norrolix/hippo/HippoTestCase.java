package com.norrolix.hippo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.norrolix.hippo.common.PluginManager;
import com.norrolix.hippo.unity.MainActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Joins the parts as Android and Unity do: Android starts MainActivity, Unity's side creates
 * PluginManager, loads a config, calls initPlugin and reads what UnitySendMessage receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HippoTestCase {
    protected static final String OS_PLUGIN =
            "{\"className\":\"com.norrolix.hippo.osutil.OSUtilPlugin\",\"services\":[1]}";
    protected static final String PAY_PLUGIN =
            "{\"className\":\"com.norrolix.hippo.googleplay.GPlayIAPPlugin\",\"services\":[2]}";
    protected static final String LOG_PLUGIN =
            "{\"className\":\"com.norrolix.hockapp.HockeyAppPlugin\",\"id\":\"hockey\",\"appId\":\"0123456789abcdef0123456789abcdef\",\"services\":[6]}";

    protected ActivityController<MainActivity> controller;
    protected PluginManager manager;

    protected MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    protected PluginManager start(String... plugins) {
        manager = new PluginManager();
        // The plugin entries are joined into {"native":[…]}.
        manager.loadPlugin("{\"native\":[" + TextUtils.join(",", plugins) + "]}");
        manager.initPlugin();
        return manager;
    }

    @After
    public void disposePlugins() {
        if (manager != null) {
            manager.disposePlugin("");
        }
    }

    protected static void idle() {
        // Runs every task queued on the main looper, where the worker threads post their answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until done holds, for five seconds at the most.
     */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of an idle and a 10 ms sleep give about five seconds. On timeout it returns
        // quietly, and the callers' asserts report it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper until Unity has received count messages in all, and gives the last.
     */
    protected static JSONObject awaitUnity(int count) throws Exception {
        idleUntil(() -> ShadowLog.getLogsForTag("Unity").size() >= count);
        // One more idle lets any extra message arrive, so the count check below catches messages
        // beyond count.
        idle();
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
        assertEquals("messages Unity received", count, messages.size());
        // A count of 0 gives null.
        return count == 0 ? null : new JSONObject(messages.get(count - 1).msg);
    }
}
