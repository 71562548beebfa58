package com.norrolix.hippo;

import static org.junit.Assert.*;

import android.content.Intent;

import com.norrolix.hippo.common.AdsServiceCaller;
import com.norrolix.hippo.common.BaseServiceCaller;
import com.norrolix.hippo.common.DataStatServiceCaller;
import com.norrolix.hippo.common.LoginServiceCaller;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PluginRegistryTest extends HippoTestCase {
    private static final String OS_ID = "com.norrolix.hippo.osutil.OSUtilPlugin";

    @Before
    public void launchGame() {
        GamePlugin.calls.clear();
        launch(new Intent());
    }

    @Test
    public void loadSkipsBadEntriesAndDropsDuplicateIds() {
        start(OS_PLUGIN, "{\"className\":\"com.example.Missing\",\"services\":[1]}",
                "{\"className\":\"java.lang.String\",\"services\":[1]}", GamePlugin.config("g", 3), GamePlugin.config("g", 4), LOG_PLUGIN);

        assertEquals(OS_ID + "\u00011.0\u0001AndroidOSUtilPlugin@Hippo", manager.getPluginList(1));
        assertEquals("g\u00012.0\u0001GamePlugin", manager.getPluginList(3));
        assertEquals("", manager.getPluginList(4));
        assertEquals("com.norrolix.hippo.hockapp.HockeyAppPlugin\u0001v1.0\u0001hockey", manager.getPluginList(6));
        assertEquals(Arrays.asList("g available"), GamePlugin.calls);
    }

    @Test
    public void disposeReleasesOnePluginOrAll() {
        start(OS_PLUGIN, GamePlugin.config("a", 3, 5), GamePlugin.config("b", 3));

        manager.disposePlugin("a");
        assertTrue(GamePlugin.calls.contains("a release"));
        assertEquals("b\u00012.0\u0001GamePlugin", manager.getPluginList(3));
        assertEquals("", manager.getPluginList(5));
        manager.getLoginServiceCaller().Plugin_logout("bye");
        assertEquals("b logout", GamePlugin.calls.get(GamePlugin.calls.size() - 1));

        manager.disposePlugin("");
        assertTrue(GamePlugin.calls.contains("b release"));
        assertEquals("", manager.getPluginList(1));
        assertEquals("", manager.getPluginList(3));
    }

    @Test
    public void callerWalksOnlyItsOwnService() throws Exception {
        start(OS_PLUGIN, LOG_PLUGIN, GamePlugin.config("g", 3, 4, 5));

        manager.getPayServiceCaller().Plugin_restore("r");

        JSONObject answer = awaitUnity(1);
        assertEquals(6, answer.getInt("msg"));
        assertEquals("no plugin avaliable", answer.getJSONObject("error").getString("errmsg"));
    }

    @Test
    public void pluginFunctionsAskEachPluginAndTargetsLimitThem() throws Exception {
        start(OS_PLUGIN, PAY_PLUGIN, LOG_PLUGIN);
        BaseServiceCaller general = manager.getGeneralCaller();
        assertNull(general.Plugin_callFunction("echo", "hi"));
        assertFalse(general.Plugin_hasFunction("echo"));

        manager.loadPlugin("{\"native\":[" + GamePlugin.config("a", 3) + "," + GamePlugin.config("b", 4) + "]}");
        JSONObject answer = new JSONObject(general.Plugin_callFunction("echo", "hi"));
        assertEquals(answer.getString("pluginId") + ":hi", answer.getString("result"));
        assertTrue(general.Plugin_hasFunction("echo"));
        assertFalse(general.Plugin_hasFunction("nope"));

        general.setTargetPlugins(OS_ID + "\u0001" + "com.norrolix.hippo.hockapp.HockeyAppPlugin");
        assertNull(general.Plugin_callFunction("echo", "hi"));
        assertFalse(general.Plugin_hasFunction("echo"));
    }

    @Test
    public void loginCallerReachesTheGamesLoginPlugin() throws Exception {
        start(OS_PLUGIN, GamePlugin.config("g", 3));
        LoginServiceCaller login = manager.getLoginServiceCaller();

        login.Plugin_login(new int[] {1, 2}, "c");
        login.Plugin_changePermission(new int[] {4}, "c");
        login.Plugin_refreshUserInfo("c");
        login.Plugin_logout("c");

        assertEquals(Arrays.asList("g available", "g login [1, 2]", "g permission [4]", "g refresh", "g logout"),
                GamePlugin.calls);
        JSONObject user = new JSONObject(login.Plugin_getUserInfo());
        assertEquals("u-g", user.getString("userId"));
        assertEquals("Ann", user.getString("userName"));
        assertEquals(1, user.getInt("status"));
        assertEquals("[1,2]", user.getJSONArray("userPermissions").toString());
        assertEquals(1, login.Plugin_getUserLoginStatus());
    }

    @Test
    public void adsCallerReachesTheGamesAdsPlugin() {
        start(OS_PLUGIN, GamePlugin.config("g", 4));
        AdsServiceCaller ads = manager.getAdsServiceCaller();

        assertTrue(ads.Plugin_IsAdsReady("{\"unitId\":\"banner\",\"type\":1}"));
        assertFalse(ads.Plugin_IsAdsReady("{\"unitId\":\"video\"}"));
        assertTrue(ads.Plugin_PlayAds("{\"adsUnit\":{\"unitId\":\"video\"},\"placement\":\"shop\"}", ""));
        ads.Plugin_PreloadAds("{\"adsUnit\":{\"unitId\":\"banner\"}}");

        assertEquals(Arrays.asList("g available", "g play video at shop", "g preload banner"), GamePlugin.calls);
    }

    @Test
    public void dataStatCallerReachesTheGamesTracker() {
        start(OS_PLUGIN, GamePlugin.config("g", 5));
        DataStatServiceCaller stats = manager.getDataStatServiceCaller();

        assertEquals("t-g", stats.Plugin_getTrackeeID());
        stats.Plugin_trackEvent("level", 3, "{\"lv\":3}");
        stats.Plugin_trackEvent("tap", 1, "plain text");
        stats.Plugin_trackEvent("quit", 0, null);

        assertEquals(Arrays.asList("g available", "g track level 3 {\"lv\":3}",
                "g track tap 1 {\"info\":\"plain text\"}", "g track quit 0 null"), GamePlugin.calls);
    }

    @Test
    public void trackEventReachesEveryStatsPlugin() {
        start(GamePlugin.config("g", 5), GamePlugin.config("h", 5));
        GamePlugin.calls.clear();

        manager.getDataStatServiceCaller().Plugin_trackEvent("level", 3, null);

        Collections.sort(GamePlugin.calls);
        assertEquals(Arrays.asList("g track level 3 null", "h track level 3 null"), GamePlugin.calls);
    }

    @Test
    public void callersGiveTheirDefaultsWithoutAPlugin() {
        start(LOG_PLUGIN);

        assertEquals(3, manager.getLoginServiceCaller().Plugin_getUserLoginStatus());
        assertNull(manager.getLoginServiceCaller().Plugin_getUserInfo());
        assertNull(manager.getOSServiceCaller().Plugin_getLocale());
        assertEquals("", manager.getDataStatServiceCaller().Plugin_getTrackeeID());
        assertFalse(manager.getAdsServiceCaller().Plugin_IsAdsReady("{\"unitId\":\"banner\"}"));
        assertFalse(manager.getAdsServiceCaller().Plugin_PlayAds("{\"adsUnit\":{\"unitId\":\"video\"}}", ""));
    }
}
