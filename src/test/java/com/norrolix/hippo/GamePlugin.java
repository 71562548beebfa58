/*
 * Acts as a native plugin in the tests, answering for the login, ads, stat and log services at
 * once. canHandle reads the plugin's id and service numbers from the config that config() builds.
 * Most calls append one line to the static calls list through record, prefixed with the id, so a
 * test can compare the order of what the plugin manager called. calls is shared by all instances
 * and never reset here, so each test clears it before starting.
 */
package com.norrolix.hippo;

import com.norrolix.hippo.common.IAdsService;
import com.norrolix.hippo.common.IDataStatService;
import com.norrolix.hippo.common.ILogService;
import com.norrolix.hippo.common.ILoginService;
import com.norrolix.hippo.struct.AdsUnitDefine;
import com.norrolix.hippo.struct.PARAMErrorReport;
import com.norrolix.hippo.struct.PARAMPlayAds;
import com.norrolix.hippo.struct.PARAMPreloadAds;
import com.norrolix.hippo.struct.RETFunctionCallResult;
import com.norrolix.hippo.struct.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plugin of the game's own, handed in through loadPlugin's config as a game would
 * ({"className":…,"id":…,"services":[…]}). It records each call it gets in calls.
 */
public class GamePlugin implements ILoginService, IAdsService, IDataStatService, ILogService {
    /**
     * Static so a test can read it without holding the instance the plugin manager created.
     */
    static final List<String> calls = new ArrayList<>();

    private String id;
    private int[] services;

    /** The config entry that hands this plugin in. */
    static String config(String id, int... services) {
        // Arrays.toString writes a JSON array: config("g", 6) gives services [6], and config("g",
        // 1, 6) gives [1, 6].
        return "{\"className\":\"com.norrolix.hippo.GamePlugin\",\"id\":\"" + id + "\",\"services\":"
                + Arrays.toString(services) + "}";
    }

    /**
     * Returns true for any config it can parse; a config without id or services throws
     * IllegalArgumentException instead of returning false.
     */
    @Override
    public boolean canHandle(String config) {
        try {
            JSONObject json = new JSONObject(config);
            id = json.getString("id");
            JSONArray list = json.getJSONArray("services");
            services = new int[list.length()];
            for (int i = 0; i < services.length; i++) {
                services[i] = list.getInt(i);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return true;
    }

    private void record(Object... call) {
        // Starts with the id, so canHandle must have run first; record("log",
        // "console.previous.log") with id g adds "g log console.previous.log".
        StringBuilder line = new StringBuilder(id);
        for (Object part : call) {
            line.append(' ').append(part);
        }
        calls.add(line.toString());
    }

    @Override
    public String getPluginId() {
        return id;
    }

    @Override
    public String getPluginName() {
        return "GamePlugin";
    }

    @Override
    public String getVersion() {
        return "2.0";
    }

    @Override
    public boolean isAvailable() {
        // Recorded, so the list shows an "available" line for the check, as in "g available".
        record("available");
        return true;
    }

    @Override
    public void release() {
        record("release");
    }

    @Override
    public int[] getRequiredPermissions() {
        // Returns the service numbers read from the config.
        return services;
    }

    @Override
    public boolean hasFunction(String function) {
        return "echo".equals(function);
    }

    /**
     * Only "echo" is handled and the answer is id, a colon and the parameter: id g with parameter
     * hi gives "g:hi"; any other function gives null.
     */
    @Override
    public RETFunctionCallResult callFunction(String function, String param) {
        if (!hasFunction(function)) {
            return null;
        }
        RETFunctionCallResult result = new RETFunctionCallResult();
        result.pluginId = id;
        result.result = id + ":" + param;
        return result;
    }

    @Override
    public void login(int[] permissions, LoginCallback callback) {
        record("login", Arrays.toString(permissions));
    }

    @Override
    public void refreshUserInfo(RefreshCallback callback) {
        record("refresh");
    }

    @Override
    public void logout(LogoutCallback callback) {
        record("logout");
    }

    /**
     * A fixed user whose id is built from the plugin id, so each instance gives a different
     * userId.
     */
    @Override
    public UserInfo getUserInfo() {
        UserInfo user = new UserInfo();
        user.userId = "u-" + id;
        user.userName = "Ann";
        user.status = 1;
        user.userPermissions = new int[] {1, 2};
        return user;
    }

    @Override
    public void changePermission(int[] permissions, PermissionCallback callback) {
        record("permission", Arrays.toString(permissions));
    }

    @Override
    public int getLoginStatus() {
        return 1;
    }

    /**
     * Only the unit id "banner" counts as ready.
     */
    @Override
    public boolean isReady(AdsUnitDefine define) {
        return "banner".equals(define.unitId);
    }

    @Override
    public void preload(PARAMPreloadAds params) {
        record("preload", params.adsUnit.unitId);
    }

    @Override
    public boolean play(PARAMPlayAds params, PlayCallback callback) {
        record("play", params.adsUnit.unitId, "at", params.placement);
        return true;
    }

    @Override
    public String getTrackeeId() {
        return "t-" + id;
    }

    @Override
    public void trackEvent(String eventName, long eventValue, JSONObject info) {
        // The info object is appended through its toString, so the line shows its JSON text.
        record("track", eventName, eventValue, info);
    }

    @Override
    public void sendErrorReport(PARAMErrorReport errorReport) {
        record("report", errorReport.reason);
    }

    @Override
    public void sendLog(File logFile) {
        record("log", logFile.getName());
    }
}
