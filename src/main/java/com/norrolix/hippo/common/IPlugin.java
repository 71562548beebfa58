package com.norrolix.hippo.common;

import com.norrolix.hippo.struct.RETFunctionCallResult;

/*
 * 所有HIPPO内部插件均定义此接口
 */

public interface IPlugin {
	//plugin info
	String getPluginId();			//插件的唯一标识别符
	/**
	 * Each plugin describes itself through these methods.
	 */
	String getPluginName();			//插件名称，用于人们阅读
	String getVersion();			//该插件的版本号
	
	//life cycle
	boolean isAvailable();			//插件是否可用
	void release();					//插件资源释放的生命周期函数

	//service
	boolean canHandle(String param);		//判断插件是否能处理参数 param 所表明的服务要求
	int[] getRequiredPermissions();			//返回插件要求的权限列表
	
	//function interface
	boolean hasFunction(String function);
	/**
	 * Returning null means the function was not handled, which lets BaseServiceCaller try the next
	 * plugin.
	 */
	RETFunctionCallResult callFunction(String function,String paramJson);
}
