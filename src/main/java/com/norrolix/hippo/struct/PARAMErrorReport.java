/*
 * Carries an error report (reason, stack trace lines, version, urgency, user details, timestamp,
 * description and log path) between Java objects and JSONObject form. decode copies each present
 * key into a fresh object with null or 0 defaults, and returns null for the whole report if any
 * read throws. encode skips null strings and always writes the two numeric fields. If a put
 * throws, encode logs it and returns what it built so far.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PARAMErrorReport
{
	public String logFilePath;
	public String reason;
	public String[] stackTrace;
	public String gameVersion;
	public int urgentLevel;
	public String userId;
	public String userContact;
	public long utcTimeInSeconds;
	public String description;
	
	public PARAMErrorReport()
	{
		logFilePath = null;
		reason = null;
		stackTrace = null;
		gameVersion = null;
		urgentLevel = 0;
		userId = null;
		userContact = null;
		utcTimeInSeconds = 0;
		description = null;
	}
	
	public static PARAMErrorReport decode(JSONObject jObj)
	{
		try
		{
			PARAMErrorReport obj = new PARAMErrorReport();
			
			if (jObj.has("logFilePath"))
			{
				obj.logFilePath = jObj.getString("logFilePath");
			}
			
			if (jObj.has("reason"))
			{
				obj.reason = jObj.getString("reason");
			}
			
			if (jObj.has("stackTrace"))
			{
				JSONArray jArrayStackTrace = jObj.getJSONArray("stackTrace");
				// An empty stackTrace array decodes to null rather than a zero-length array, so
				// callers see null for both absent and empty traces.
				if (jArrayStackTrace == null || jArrayStackTrace.length() == 0)
				{
					obj.stackTrace = null;
				}
				else
				{
					obj.stackTrace = new String[jArrayStackTrace.length()];
					for (int i = 0; i < jArrayStackTrace.length(); i++)
					{
						obj.stackTrace[i] = jArrayStackTrace.getString(i);
					}
				}
			}
			
			if (jObj.has("gameVersion"))
			{
				obj.gameVersion = jObj.getString("gameVersion");
			}
			
			if (jObj.has("urgentLevel"))
			{
				obj.urgentLevel = jObj.getInt("urgentLevel");
			}
			
			if (jObj.has("userId"))
			{
				obj.userId = jObj.getString("userId");
			}
			
			if (jObj.has("userContact"))
			{
				obj.userContact = jObj.getString("userContact");
			}
			
			if (jObj.has("utcTimeInSeconds"))
			{
				// The timestamp is read as a long, so second counts beyond the int range are kept.
				obj.utcTimeInSeconds = jObj.getLong("utcTimeInSeconds");
			}
			
			if (jObj.has("description"))
			{
				obj.description = jObj.getString("description");
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize PARAMErrorReport, ex = ", ex.toString());
			return null;
		}
	}
	
	public JSONObject encode() {
		JSONObject jObj = new JSONObject();
		try 
		{
			if (this.logFilePath != null)
			{
				jObj.put("logFilePath", this.logFilePath);
			}
			
			if (this.reason != null)
			{
				jObj.put("reason", this.reason);
			}
			
			if (this.stackTrace != null)
			{
				JSONArray jArrayStackTrace = null;
				// A zero-length array leaves jArrayStackTrace null, and put with a null value
				// removes the key, so an empty trace is encoded with no stackTrace key at all.
				if (this.stackTrace != null && this.stackTrace.length != 0)
				{
					jArrayStackTrace = new JSONArray();
					for (int i = 0; i < this.stackTrace.length; i++)
					{
						// Null lines are skipped, which shifts indices: {"a", null, "b"} encodes
						// as ["a","b"] and decodes back with length 2.
						if (this.stackTrace[i] != null)
						{
							jArrayStackTrace.put(this.stackTrace[i]);
						}
					}
				}
				jObj.put("stackTrace", jArrayStackTrace);
			}
			
			if (this.gameVersion != null)
			{
				jObj.put("gameVersion", this.gameVersion);
			}
			
			jObj.put("urgentLevel", this.urgentLevel);
			
			if (this.userId != null)
			{
				jObj.put("userId", this.userId);
			}
			
			if (this.userContact != null)
			{
				jObj.put("userContact", this.userContact);
			}
			
			jObj.put("utcTimeInSeconds", this.utcTimeInSeconds);
			
			if (this.description != null)
			{
				jObj.put("description", this.description);
			}
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize PARAMErrorReport, ex = ", ex.toString());
		}
		return jObj;
	}
}
