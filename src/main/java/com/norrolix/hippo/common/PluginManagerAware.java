package com.norrolix.hippo.common;

/**
 * 需要插件管理器的实例接口
 */
public interface PluginManagerAware {
    /**
     * 当完成注入时被调用
     */
    public void onAttachPluginManager(PluginManager pluginMgr);
}
