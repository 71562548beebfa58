/*
 * Sends error reports and log files to log plugins. The report is decoded from a JSON string, and
 * the log path is checked for an existing file before any plugin is visited. Failures are caught
 * and logged.
 */
package com.norrolix.hippo.common;

import android.util.Log;

import com.norrolix.hippo.struct.PARAMErrorReport;

import java.io.File;

import org.json.JSONObject;

public class LogServiceCaller extends BaseServiceCaller{
	public LogServiceCaller(PluginManager manager) {
		super(manager, 6);
	}
	public void Plugin_sendErrorReport(String errorReport)
	{
		PluginUtils.logVerbose("Plugin_sendErrorReport");
		// Declared outside the try so the no-plugin check after it still runs when decoding
		// throws. In that case count stays 0 and the no-plugin warning is logged as well.
		int count = 0;
		try
		{
			final PARAMErrorReport report = PARAMErrorReport.decode(new JSONObject(errorReport));
			count = walkPlugins(new PluginManager.PluginVisitor<ILogService>() {
				@Override
				public boolean visit(ILogService plugin) {
					plugin.sendErrorReport(report);
					// Returns false, the signal the other callers give once they have an answer,
					// so the report goes to a single plugin rather than to all.
					return false;
				}});
		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_sendErrorReport, but exception happened:" + Log.getStackTraceString(e));
		}
		if(count == 0)
			PluginUtils.logWarning("Plugin_sendErrorReport called, but no plugin for this!");
	}
	public void Plugin_sendLog(String logPath)
	{

		PluginUtils.logVerbose("Plugin_sendLog");
		try
		{
			final File logFile = new File(logPath);
			// A missing file is only logged at verbose level, and no plugin is visited.
			if(!logFile.exists())
			{
				PluginUtils.logVerbose("Plugin_sendLog ----> log file not exists at "+logPath);
			}
			else{
				int count = walkPlugins(new PluginManager.PluginVisitor<ILogService>() {
					@Override
					public boolean visit(ILogService plugin) {
						plugin.sendLog(logFile);
						// As with error reports, false after the first plugin means one plugin
						// sends the file.
						return false;
					}});
				if(count == 0)
					PluginUtils.logWarning("Plugin_sendLog called, but no plugin for this!");
			}

		}
		catch(Exception e)
		{
			PluginUtils.logWarning("Plugin_getUserInfo called, but exception happened:",e.getMessage());
			e.printStackTrace();
		}
	}

}
