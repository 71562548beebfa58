/*
 * Base for the service callers. It holds the PluginManager, a fixed service type number and a set
 * of target plugin names, and every subclass walk goes through walkPlugins so all callers get the
 * same filtering. It also offers two generic entry points that ask plugins, by function name,
 * whether they have a function and what calling it returns, stopping at the first plugin that
 * answers.
 */
package com.norrolix.hippo.common;

import com.norrolix.hippo.struct.RETFunctionCallResult;

import java.util.HashSet;

/*
 *  该类是各种 ServiceCaller 的基类，提供 walkPlugins 和 setTargetPlugins
 */

public class BaseServiceCaller {
	protected PluginManager manager;
	private int serviceType;
	public BaseServiceCaller(PluginManager manager,int serviceType)
	{
		this.manager = manager;
		this.serviceType = serviceType;
	}
	/**
	 * Shared with the visitor below, which cannot assign a local; null means no plugin has
	 * produced a result yet.
	 */
	private RETFunctionCallResult callResult;
	public String Plugin_callFunction(final String function,final String param)
	{
		PluginUtils.logVerbose("Plugin_callFunction: function:",function," param:",param);
		callResult = null;
		int count = walkPlugins(new PluginManager.PluginVisitor<IPlugin>() {
			@Override
			public boolean visit(IPlugin plugin) {
				callResult = plugin.callFunction(function, param);
				// A null result asks for the next plugin. The first non-null result is kept and
				// encoded to a JSON string, and null is returned when no plugin gives one.
				return callResult == null;
			}
		});
		if(count == 0)
			PluginUtils.logWarning("Plugin_callFunction called, but no plugin for this!");
		return callResult == null ? null : callResult.encode().toString();
	}
	private boolean functionFound;
	public boolean Plugin_hasFunction(final String function)
	{
		PluginUtils.logVerbose("Plugin_hasFunction:",function);
		functionFound = false;
		int count = walkPlugins(new PluginManager.PluginVisitor<IPlugin>() {
			@Override
			public boolean visit(IPlugin plugin) {
				functionFound = plugin.hasFunction(function);
				return !functionFound;
			}
		});
		if(count == 0)
			PluginUtils.logWarning("Plugin_hasFunction called, but no plugin for this!");
		return functionFound;
	}

	/**
	 * Names added by setTargetPlugins, passed with the service type to every walk. The set only
	 * grows: repeated names merge, and nothing here removes entries.
	 */
	private HashSet<String> targetPlugins = new HashSet<String>();
	protected <T extends IPlugin> int walkPlugins(PluginManager.PluginVisitor<T> visitor)
	{
		return manager.walkPlugin(targetPlugins, serviceType,visitor);
	}
	/**
	 * Splits the list with PluginUtils.splitFields and adds each field, so calling this twice
	 * unions both lists.
	 */
	public void setTargetPlugins(String strList)
	{
		for(String s : PluginUtils.splitFields(strList))
		{
			targetPlugins.add(s);
		}
	}

}
