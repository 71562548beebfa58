/*
 * Forwards statistics requests to data stat plugins. The tracked id comes from the first plugin
 * that returns a non-empty one, read back through the trackeeId field that the visitor writes.
 * Events go to every plugin after the info string has become a JSONObject: it is parsed when it is
 * valid JSON, wrapped under the key info otherwise, and left null when it is empty.
 */
package com.norrolix.hippo.common;

import org.json.JSONObject;

/*
 * 统计相关接口的代理
 */
public class DataStatServiceCaller extends BaseServiceCaller{
	public DataStatServiceCaller(PluginManager manager) {
		super(manager, 5);
	}

	/**
	 * Reset to the empty string on each call. A plugin returning null or empty lets the next
	 * plugin try, and a final null is mapped back to the empty string on return.
	 */
	String trackeeId;
	public String Plugin_getTrackeeID()
	{
		PluginUtils.logVerbose("Plugin_getTrackeeID");
		trackeeId = "";
		try
		{
			int count = walkPlugins(new PluginManager.PluginVisitor<IDataStatService>() {
				@Override
				public boolean visit(IDataStatService plugin) {
					trackeeId = plugin.getTrackeeId();
					return trackeeId == null || trackeeId.isEmpty();
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_getTrackeeID called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getTrackeeID called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return trackeeId == null ? "" : trackeeId;
	}
	public void Plugin_trackEvent(final String eventName,final long eventValue,final String infoStr)
	{
		PluginUtils.logVerbose("Plugin_trackEvent");
		JSONObject infoObject = null;
		
		// Example: infoStr {"level":3} is parsed as is; infoStr win fails to parse and becomes
		// {"info":"win"}; null or empty leaves infoObject null, and plugins receive null.
		try{
			//1. try info as standard json
			infoObject = new JSONObject(infoStr);
		}
		catch(Exception e)
		{
			if(infoStr != null && !infoStr.isEmpty())
			{
				//2. hippo standard info
				infoObject = new JSONObject();
				try{
					infoObject.put("info", infoStr);
					PluginUtils.logVerbose("DataStatServiceCaller.Plugin_trackEvent ----> create info json for simple string infomation");
				}catch(Exception ee){
					infoObject = null;
					PluginUtils.logWarning("DataStatServiceCaller.Plugin_trackEvent ----> create info json error, event will be no user info");
				}
			}
		}

		try{
			// Copied to a final local because the anonymous visitor can only capture final
			// variables.
			final JSONObject finalInfo = infoObject;
			int count = walkPlugins(new PluginManager.PluginVisitor<IDataStatService>() {
				@Override
				public boolean visit(IDataStatService plugin) {
						plugin.trackEvent(eventName, eventValue, finalInfo);
						// Every statistics plugin is given the event.
						return true;
					}});
			if(count == 0)
					PluginUtils.logWarning("Plugin_trackEvent called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_trackEvent called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}

	}
}
