/*
 * Forwards login requests to login plugins. The status and user info queries store the visited
 * plugin's answer in fields the visitors write, resetting them at the start of each call; user
 * info is returned as a JSON string. Login, permission change and both queries return false after
 * the first plugin, while logout and refresh return true to continue through the plugins. Every
 * exception is caught, logged with its stack trace and not rethrown, so a query then returns
 * whatever its field held.
 */
package com.norrolix.hippo.common;

import com.norrolix.hippo.struct.MessageBase;
import com.norrolix.hippo.struct.UserInfo;

/*
 * 登陆接口的代理类
 * 
 */
public class LoginServiceCaller extends BaseServiceCaller {
	public LoginServiceCaller(PluginManager manager) {
		super(manager, 3);
	}

	public void Plugin_changePermission(final int[] permissions, final String context)
	{
		PluginUtils.logVerbose("Plugin_changePermission");
		try
		{
			final MessageBase message = new MessageBase();
			message.context = context;
			int count = walkPlugins(new PluginManager.PluginVisitor<ILoginService>() {
				@Override
				public boolean visit(ILoginService plugin) 
				{
					plugin.changePermission(permissions, new ILoginService.PermissionCallback() 
					{});
					// False after the first plugin, so only that plugin is asked to change
					// permissions.
					return false;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_changePermission called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_logout called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reset to null on each call, so a result from an earlier call is not returned when no plugin
	 * is visited or the walk throws.
	 */
	private UserInfo userInfo;
	/**
	 * Returns the user info from the first plugin visited, encoded as a JSON string, or null when
	 * no plugin gives one.
	 */
	public String Plugin_getUserInfo()
	{
		PluginUtils.logVerbose("Plugin_getUserInfo");
		userInfo = null;
		try
		{
			int count = walkPlugins(new PluginManager.PluginVisitor<ILoginService>() {
				@Override
				public boolean visit(ILoginService plugin) {
					userInfo = plugin.getUserInfo();
					return false;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_getUserInfo called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getUserInfo called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return userInfo == null ? null : userInfo.encode().toString();
	}
	private int loginStatus;
	public int Plugin_getUserLoginStatus()
	{
		PluginUtils.logVerbose("Plugin_getUserLoginStatus");
		// Starts at 3, which is returned unchanged when no plugin is visited or the walk throws
		// before a plugin answers.
		loginStatus = 3;
		try
		{
			int count = walkPlugins(new PluginManager.PluginVisitor<ILoginService>() {
				@Override
				public boolean visit(ILoginService plugin) {
					loginStatus = plugin.getLoginStatus();
					// The first plugin's status is taken as is; there is no value that sends the
					// walk on to another plugin.
					return false;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_getUserLoginStatus called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getUserLoginStatus called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
		return loginStatus;
	}
	
	public void Plugin_login(final int[] permissions, String context)
	{
		PluginUtils.logVerbose("Plugin_login");
		try
		{
			final MessageBase message = new MessageBase();
			message.context = context;
			int count = walkPlugins(new PluginManager.PluginVisitor<ILoginService>() {
				@Override
				public boolean visit(ILoginService plugin) 
				{
					plugin.login(permissions, new ILoginService.LoginCallback() {});
					// Only the first plugin visited receives the login request.
					return false;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_login called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_login called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
	}

	public void Plugin_logout(String context)
	{
		PluginUtils.logVerbose("Plugin_logout");
		try
		{
			final MessageBase message = new MessageBase();
			message.context = context;
			int count = walkPlugins(new PluginManager.PluginVisitor<ILoginService>() {
				@Override
				public boolean visit(ILoginService plugin) 
				{
					plugin.logout(new ILoginService.LogoutCallback() 
					{});
					// True here, unlike login, so logout is sent to every plugin walked.
					return true;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_logout called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_logout called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void Plugin_refreshUserInfo(String context)
	{
		PluginUtils.logVerbose("Plugin_refreshUserInfo");
		try
		{
			final MessageBase message = new MessageBase();
			message.context = context;
			int count = walkPlugins(new PluginManager.PluginVisitor<ILoginService>() {
				@Override
				public boolean visit(ILoginService plugin) 
				{
					plugin.refreshUserInfo(new ILoginService.RefreshCallback() 
					{});
					// Refresh is likewise sent to every plugin walked.
					return true;
				}});
			if(count == 0)
				PluginUtils.logWarning("Plugin_refreshUserInfo called, but no plugin for this!");
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_logout called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
	}
}
