/*
 * Registers plugins in per-permission tables and lets the service callers reach them. Plugins come
 * either from loadPlugin, which builds each class named in the native array of a JSON config, or
 * from addPlugin directly. Table 0 holds every plugin by id, and each permission a plugin returns
 * also files it under that table index. Callers walk one table through walkPlugin with a visitor,
 * getPluginList reports what is loaded, and disposePlugin releases plugins and removes them from
 * every table. The manager also creates each service caller and the CallbackManager they use to
 * reply.
 */
package com.norrolix.hippo.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginManager {
    private static String TAG = "Plugin.PluginManager";
    /**
     * 投放Unity端消息的回调
     */
    private CallbackManager callbackManager;

    /**
     * 插件服务调用者
     */
    private LoginServiceCaller loginServiceCaller;
    private OSServiceCaller osServiceCaller;
    private LogServiceCaller logServiceCaller;
    private DataStatServiceCaller dataStatServiceCaller;
    private PayServiceCaller payServiceCaller;
    private AdsServiceCaller adsServiceCaller;
    private BaseServiceCaller generalCaller;  // 通用调用

    /**
     * 插件相关对象
     */
    private final int pluginTypeCount = 7; //插件类型数量
    /**
     * Indexed by permission number, with each map keyed by plugin id; table 0 is the full registry
     * that duplicate checks, initPlugin and getPluginList read.
     */
    private ArrayList<HashMap<String, IPlugin>> pluginsByType; //各种插件对象
    private ArrayList<ActivityListener> listeners;

    /**
     * 各ILoginService的对象
     */
    private Map<String, ILoginService> loginServices;

    public PluginManager() {
        //服务调用者
        loginServiceCaller = new LoginServiceCaller(this);
        osServiceCaller = new OSServiceCaller(this);
        logServiceCaller = new LogServiceCaller(this);
        dataStatServiceCaller = new DataStatServiceCaller(this);
        payServiceCaller = new PayServiceCaller(this);
        adsServiceCaller = new AdsServiceCaller(this);
        generalCaller = new BaseServiceCaller(this, 0);
        callbackManager = new CallbackManager(this);

        //插件对象
        pluginsByType = new ArrayList<HashMap<String, IPlugin>>();
        listeners = new ArrayList<>();

        //LoginService 实现类的集合
        loginServices = new HashMap<>();

        for (int i = 0; i < pluginTypeCount; i++) {
            pluginsByType.add(new HashMap<String, IPlugin>());
        }
    }

    /**
     * 注册插件。
     * 如果插件的ID有重复，则丢弃。
     *
     * @param _plugin 一个实现了IPlugin接口的对象。
     */
    public void addPlugin(IPlugin _plugin) {
        String id = _plugin.getPluginId();
        int[] perms = _plugin.getRequiredPermissions();

        // Only table 0 is checked: an id already registered is dropped whole, even if the new
        // object asks for different permissions.
        if (pluginsByType.get(0).containsKey(id)) {
            PluginUtils.logVerbose("addPlugin ----> plugin id duplicated at ", id);
            return;
        }

        pluginsByType.get(0).put(id, _plugin);

        // 按每个插件返回的权限列表，按需要注册插件
        if (perms.length > 0) {
            // A plugin returning {2, 5} ends up in tables 0, 2 and 5; listing 0 just overwrites
            // its table-0 entry with itself.
            for (int i = 0; i < perms.length; i++) {
                // A permission below 0 or above 6 throws IndexOutOfBoundsException after the
                // plugin is already in table 0.
                pluginsByType.get(perms[i]).put(id, _plugin);
            }
        }
    }

    /**
     * 遍历注册的插件，如果ID相匹，则清除它；ID为空时清除全部插件。
     */
    public void disposePlugin(String plugin) {
        PluginUtils.logVerbose("PluginManager.", "disposePlugin:", plugin);
        // An empty id disposes everything; the argument must not be null, since isEmpty is called
        // on it.
        if (plugin.isEmpty()) {
            for(int i=0; i<this.pluginsByType.size(); ++i){
                // every plugin stands in table 0, so it is released there once
                if (i == 0) {
                    for (IPlugin p : pluginsByType.get(i).values()){
                        p.release();
                    }
                }
                pluginsByType.get(i).clear();
            }
        } else {
            // An unknown id matches no table and does nothing; a known one is released once and
            // removed from each table holding it.
            for (int i = 0; i < this.pluginsByType.size(); ++i) {
                if(pluginsByType.get(i).containsKey(plugin)){
                    PluginUtils.logVerbose("PluginManager.", "disposePlugin: dispose the very plugin,", plugin);
                    // Released once, from table 0, which holds every plugin.
                    if (i == 0) {
                        pluginsByType.get(i).get(plugin).release();
                    }
                    pluginsByType.get(i).remove(plugin);
                }
            }
        }
    }

    /**
     * 初始化插件。调用所有插件的isAvailable函数
     */
    public void initPlugin() {
        // isAvailable is called once per registered plugin, in HashMap order, and its result is
        // not used here.
        for (IPlugin p : this.pluginsByType.get(0).values()) {
            p.isAvailable();
        }
    }

    /**
     * 加载插件，目前支持原生插件加载
     */
    public void loadPlugin(String jsonConfigStr) {
        JSONArray array = null;
        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonConfigStr);
        } catch (Exception ex) {
            PluginUtils.logWarning("PluginManager.loadPlugin error:", ex.toString());
            return;
        }

        // A config without a native key loads nothing and logs nothing; a native value that is not
        // an array is logged and ends the load.
        if (obj.has("native")) {
            try {
                array = obj.getJSONArray("native");
            } catch (Exception ex) {
                PluginUtils.logWarning("PluginManager.loadPlugin error:", ex.toString());
                return;
            }

            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject element = array.getJSONObject(i);
                    // Each className needs an accessible no-argument constructor; a class that is
                    // not an IPlugin fails the cast, and that, like any other error, is logged for
                    // this element only, so the remaining elements still load.
                    Object o = Class.forName(element.getString("className")).newInstance();
                    IPlugin plugin = (IPlugin) o;
                    if (plugin == null) {
                        throw new SDKException(6, 0, element.getString("className") + " is not a valid plugin");
                    }
                    // canHandle sees the element's own JSON, indented four spaces, before
                    // registration; onAttachPluginManager runs only after the plugin is
                    // registered.
                    plugin.canHandle(element.toString(4));
                    this.addPlugin(plugin);
                    if (o instanceof PluginManagerAware) {
                        ((PluginManagerAware) o).onAttachPluginManager(this);
                    }
                } catch (Exception ex) {
                    PluginUtils.logWarning("PluginManager.loadPlugin error when load json ", i, ":", jsonConfigStr,
                            "error:\n", ex.getMessage(), "stack\n", Log.getStackTraceString(ex));
                }
            }
        }
    }

    //--------------------
    // 获取已加载的插件
    //--------------------

    /**
     * 获取给定权限的插件列表
     */
    public String getPluginList(int requiredPermission) {
        PluginUtils.logVerbose("PluginManager.", "getPluginList for type ", requiredPermission);
        ArrayList<String> lst = new ArrayList<>();

        // Filtering uses each plugin's reported permissions rather than the permission tables;
        // each match adds id, version and name, so two matches give six fields joined by the
        // U+0001 separator.
        for (IPlugin p : pluginsByType.get(0).values()) {
            if (PluginUtils.indexOf(p.getRequiredPermissions(), requiredPermission) >= 0) {
                lst.add(p.getPluginId());
                lst.add(p.getVersion());
                lst.add(p.getPluginName());
            }
        }

        return PluginUtils.joinFields(lst);
    }

    //-------------------------
    // Caller访问Plugin的API
    //-------------------------

    /**
     * 遍历所有支持某种插件类型的插件，并对支持给定authID的调用其回调。
     *
     * @param authIds  指定授权的ID，空集合表示不限制。
     * @param taskType 指定要查询的插件类型。
     * @param visitor  符合条件的每个插件，都访问一次，插件类型需预先判断。
     * @return 访问的插件数量。
     */
    public <T extends IPlugin> int walkPlugin(HashSet<String> authIds, int taskType, PluginVisitor<T> visitor) {
        int count = 0;
        for (IPlugin p : pluginsByType.get(taskType).values()) {

            //如果设定了authIds，并且没有包含当前plugin的ID，则跳过。即授权后才允许调用该plugin。
            if (authIds != null && !authIds.isEmpty() && !authIds.contains(p.getPluginId())) {
                continue;
            }

            if (p != null) {
                // The visit that returns false is still counted, so a visitor that stops at the
                // first of three plugins gives a count of 1.
                count++;

                // The cast is unchecked; the caller must choose T to match what the plugins in
                // that table implement.
                if (!visitor.visit((T) p)) {
                    break;
                }
            }
        }
        return count;
    }

    /**
     * 插件遍历的访问回调
     */
    public interface PluginVisitor<T> {
        /**
         * 遍历的回调，返回false时停止遍历。
         */
        public boolean visit(T p);
    }


    //-----------------------------
    // 插件服务调用者的getter方法
    //-----------------------------

    public AdsServiceCaller getAdsServiceCaller() {
        return adsServiceCaller;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public DataStatServiceCaller getDataStatServiceCaller() {
        return dataStatServiceCaller;
    }

    public BaseServiceCaller getGeneralCaller() {
        return generalCaller;
    }

    public LogServiceCaller getLogServiceCaller() {
        return logServiceCaller;
    }

    public LoginServiceCaller getLoginServiceCaller() {
        return loginServiceCaller;
    }

    public OSServiceCaller getOSServiceCaller() {
        return osServiceCaller;
    }

    public PayServiceCaller getPayServiceCaller() {
        return payServiceCaller;
    }
}
