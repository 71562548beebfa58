/*
 * Turns ad requests given as JSON strings into typed parameter objects and passes them to ad
 * plugins through the base class's walkPlugins. The readiness and play checks look for the first
 * plugin that accepts the request. They report the outcome through the shared handled field, which
 * each check resets first. Preload is offered to every plugin. Bad JSON and exceptions from
 * plugins are caught and logged rather than thrown, so a failed decode leaves the boolean result
 * false.
 */
package com.norrolix.hippo.common;

import android.util.Log;

import com.norrolix.hippo.struct.AdsUnitDefine;
import com.norrolix.hippo.struct.PARAMPlayAds;
import com.norrolix.hippo.struct.PARAMPreloadAds;

import org.json.JSONObject;

public class AdsServiceCaller extends BaseServiceCaller{
	public AdsServiceCaller(PluginManager manager) {
		super(manager, 4);
	}

	/**
	 * Written from inside the anonymous visitors, which cannot assign a local variable of the
	 * enclosing method. It is reset at the start of each check, so it only holds the result of the
	 * call in progress.
	 */
	boolean handled;
	public boolean Plugin_IsAdsReady(String strAdsUnitDefine)
	{
		PluginUtils.logVerbose("Plugin_IsAdsReady");
		handled = false;
		try
		{
			final AdsUnitDefine unit = AdsUnitDefine.decode(new JSONObject(strAdsUnitDefine));
			// The visitor returns false as soon as a plugin reports the unit ready, signalling
			// that the answer is found with handled set to true. Returning true asks for the next
			// plugin.
			int count = walkPlugins(new PluginManager.PluginVisitor<IAdsService>() {
				@Override
				public boolean visit(IAdsService plugin) {
					if(plugin.isReady(unit))
					{
						handled = true;
						return false;
					}
					return true;
				}});
			// A count of zero is only logged; handled stays false and is returned.
			if(count == 0)
				PluginUtils.logWarning("Plugin_IsAdsReady called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_IsAdsReady, but exception happened:" + Log.getStackTraceString(e));
		}
		return handled;
	}
	public boolean Plugin_PlayAds(String strPlayAdsParam, String s)
	{
		PluginUtils.logVerbose("Plugin_PlayAds");
		handled = false;
		try
		{
			final PARAMPlayAds params = PARAMPlayAds.decode(new JSONObject(strPlayAdsParam));
			int count = walkPlugins(new PluginManager.PluginVisitor<IAdsService>() {
				@Override
				public boolean visit(IAdsService plugin) {
					// The callback handed to play declares no methods, so the only outcome seen
					// here is play's boolean.
					if(plugin.play(params, new IAdsService.PlayCallback() {}))
					{
						handled = true;
						return false;
					}
					return true;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_PlayAds called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_PlayAds, but exception happened:" + Log.getStackTraceString(e));
		}
		return handled;
	}
	public void Plugin_PreloadAds(String strPreloadAdsParam)
	{
		PluginUtils.logVerbose("Plugin_PreloadAds");
		try
		{
			final PARAMPreloadAds params = PARAMPreloadAds.decode(new JSONObject(strPreloadAdsParam));
			// Returns true for each plugin, so the preload request reaches every plugin walked
			// rather than only the first.
			int count = walkPlugins(new PluginManager.PluginVisitor<IAdsService>() {
				@Override
				public boolean visit(IAdsService plugin) {
						plugin.preload(params);
						return true;
					}});
			if(count == 0)
					PluginUtils.logWarning("Plugin_PreloadAds called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_PreloadAds, but exception happened:" + Log.getStackTraceString(e));

		}

	}
}
