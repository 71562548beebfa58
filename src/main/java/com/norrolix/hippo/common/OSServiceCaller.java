/*
 * Answers operating system queries by asking OS plugins in turn, and forwards local notification
 * scheduling and clearing. Most string getters share the stringValue field, and each resets it
 * before its walk. The build version, bundle version, log path, locale, network status, RAM and
 * pending URL getters pass over null, empty, zero or non-positive answers to later plugins. Device
 * id, model and OS version take the first plugin's answer as given, null included. Notification
 * clearing and scheduling go to every plugin. The getters catch and log any exception and then
 * return whatever their field held.
 */
package com.norrolix.hippo.common;

import com.norrolix.hippo.struct.PARAMNotificationList;
import com.norrolix.hippo.struct.RETLocaleInfo;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * OS 接口的代理类
 */
public class OSServiceCaller extends BaseServiceCaller{
	public OSServiceCaller(PluginManager manager) {
		super(manager, 1);
	}

	public void Plugin_clearLocalNotifications()
	{
		PluginUtils.logVerbose("Plugin_clearLocalNotifications");
		try
		{
			int count = walkPlugins(new PluginManager.PluginVisitor<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					plugin.clearLocalNotifications();
					// Returns true so every plugin walked clears its notifications.
					return true;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_clearLocalNotifications called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_clearLocalNotifications called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Shared by all string getters in this class; each one resets it first, so it only reflects
	 * the call in progress.
	 */
	String stringValue;
	public String Plugin_getBuildVersion()
	{
		PluginUtils.logVerbose("Plugin_getBuildVersion");
		stringValue = "";
		try
		{
			int count = walkPlugins(new PluginManager.PluginVisitor<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					stringValue = plugin.getBuildVersion();
					// Example: if the first plugin returns "" and the second returns "105", the
					// result is "105". If every plugin returns null, the method returns null
					// rather than the empty string it started with.
					return stringValue == null || stringValue.isEmpty();
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_getBuildVersion called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getBuildVersion called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return stringValue;
	}
	public String Plugin_getBundleVersion()
	{
		PluginUtils.logVerbose("getBundleVersion");
		stringValue = "";
		try
		{
			int count = walkPlugins(new PluginManager.PluginVisitor<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					stringValue = plugin.getBundleVersion();
					// Same rule as the build version: null or empty moves the walk on to the next
					// plugin.
					return stringValue == null || stringValue.isEmpty();
				}});
			if(count == 0)
				PluginUtils.logWarning("getBundleVersion called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("getBundleVersion called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return stringValue;
	}
	public String Plugin_getDeviceId()
	{
		PluginUtils.logVerbose("Plugin_getDeviceId");
		try
		{
			// Reset inside the try, unlike the other getters; the effect is the same because the
			// assignment cannot throw.
			stringValue = "";
			int count = walkPlugins(new PluginManager.PluginVisitor<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					stringValue = plugin.getDeviceId();
					// False unconditionally, so the first plugin's id is returned even when it is
					// null or empty.
					return false;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_getDeviceId called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getDeviceId called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return stringValue;
	}
	public String Plugin_getDeviceModel()
	{
		PluginUtils.logVerbose("Plugin_getDeviceModel");
		try
		{
			stringValue = "";
			int count = walkPlugins(new PluginManager.PluginVisitor<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					stringValue = plugin.getDeviceModel();
					// The first plugin's model is taken as it is, null included.
					return false;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_getDeviceModel called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getDeviceModel called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return stringValue;
	}
	
	public String Plugin_getLastLogPath()
	{
		PluginUtils.logVerbose("Plugin_getLastLogPath");
		stringValue = "";
		try
		{
			int count = walkPlugins(new PluginManager.PluginVisitor<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					stringValue = plugin.getLastLogPath();
					// Null or empty passes to the next plugin, so an empty path from one plugin
					// does not hide a real path from another.
					return stringValue == null || stringValue.isEmpty();
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_getLastLogPath called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getLastLogPath called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return stringValue;
	}
	
	RETLocaleInfo locale = null;
	/**
	 * Returns the first non-null locale from the plugins, encoded as a JSON string, or null when
	 * none gives one.
	 */
	public String Plugin_getLocale()
	{
		PluginUtils.logVerbose("Plugin_getLocale");
		// Reset on each call so a locale from an earlier call cannot be returned by this one.
		locale = null;
		try
		{
			int count = walkPlugins(new PluginManager.PluginVisitor<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) 
				{
					locale = plugin.getLocale();
					return locale == null;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_getLocale called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getLocale called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return locale == null ? null : locale.encode().toString();
	}
	
	int networkStatus;
	public int Plugin_getNetworkStatus()
	{
		PluginUtils.logVerbose("Plugin_getNetworkStatus");
		networkStatus = 0;
		try
		{
			int count = walkPlugins(new PluginManager.PluginVisitor<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					networkStatus = plugin.getNetworkStatus();
					// Zero sends the walk to the next plugin, so a nonzero status from any plugin
					// wins over zeros, and 0 is returned when no plugin gives another value.
					return networkStatus == 0;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_getNetworkStatus called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getNetworkStatus called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return networkStatus;
	}
	
	public String Plugin_getOSVersion()
	{
		PluginUtils.logVerbose("Plugin_getOSVersion");
		stringValue = "";
		try
		{
			int count = walkPlugins(new PluginManager.PluginVisitor<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					stringValue = plugin.getOSVersion();
					// Takes the first plugin's version without the empty check that the build and
					// bundle versions use.
					return false;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_getOSVersion called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getOSVersion called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return stringValue;
	}
	

	long totalRam ;
	public long Plugin_getTotalRAMInBytes()
	{
		PluginUtils.logVerbose("Plugin_getTotalRAMInBytes");
		totalRam = 0;
		try
		{
			int count = walkPlugins(new PluginManager.PluginVisitor<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) {
					totalRam = plugin.getTotalRAMInBytes();
					// Values of zero or below pass to the next plugin. If the last plugin visited
					// also returns a negative value, that negative value is what the method
					// returns.
					return totalRam <= 0;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_getTotalRAMInBytes called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getTotalRAMInBytes called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return totalRam;
	}
	public String Plugin_getUnprocessedURLRequest()
	{
		PluginUtils.logVerbose("Plugin_getUnprocessedURLRequest");
		// Starts at null rather than empty, and only a null answer moves on, so an empty string
		// from a plugin is returned as is.
		stringValue = null;
		try
		{
			int count = walkPlugins(new PluginManager.PluginVisitor<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) 
				{
					stringValue = plugin.getUnprocessedURLRequest();
					return stringValue == null;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_getUnprocessedURLRequest called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getUnprocessedURLRequest called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return stringValue;
	}
	public void Plugin_scheduleLocalNotifications(String notStr)
	{
		PluginUtils.logVerbose("Plugin_scheduleLocalNotifications:");
		PluginUtils.logVerbose(notStr);
		try{
			final PARAMNotificationList notifications = PARAMNotificationList.decode(new JSONObject(notStr));

			// A null decode result is logged, and the method returns before any plugin is visited.
			if(notifications == null)
			{
				PluginUtils.logWarning("Plugin_scheduleLocalNotifications:notStr is wrong, no NotificationList is created");
				return;
			}
			
			int count = walkPlugins(new PluginManager.PluginVisitor<IOSService>() {
				@Override
				public boolean visit(IOSService plugin) 
				{
					plugin.scheduleLocalNotifications(notifications);
					// True so every plugin walked receives the whole notification list.
					return true;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_scheduleLocalNotifications called, but no plugin for this!");
		}catch(JSONException e){
			PluginUtils.logWarning("Plugin_scheduleLocalNotifications ----> param error!",e.toString());
		}
	}
}
