/*
 * Holds one scheduled notification (delay in seconds, text, action, sound and badge count) and
 * converts it to and from a JSONObject. decode fills only the present keys over null or 0
 * defaults, and returns null for the whole notification if a read throws. encode always writes the
 * two ints and writes the strings only when non-null.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class PARAMNotification
{
	public int timeFromNowInSeconds;
	public String text;
	public String action;
	public String sound;
	public int badgeCount;
	
	public PARAMNotification()
	{
		timeFromNowInSeconds = 0;
		text = null;
		action = null;
		sound = null;
		badgeCount = 0;
	}
	
	public static PARAMNotification decode(JSONObject jObj)
	{
		try
		{
			PARAMNotification obj = new PARAMNotification();
			
			if (jObj.has("timeFromNowInSeconds"))
			{
				obj.timeFromNowInSeconds = jObj.getInt("timeFromNowInSeconds");
			}
			
			if (jObj.has("text"))
			{
				obj.text = jObj.getString("text");
			}
			
			if (jObj.has("action"))
			{
				obj.action = jObj.getString("action");
			}
			
			if (jObj.has("sound"))
			{
				obj.sound = jObj.getString("sound");
			}
			
			if (jObj.has("badgeCount"))
			{
				obj.badgeCount = jObj.getInt("badgeCount");
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize PARAMNotification, ex = ", ex.toString());
			return null;
		}
	}
	
	public JSONObject encode() {
		JSONObject jObj = new JSONObject();
		try 
		{
			// Both ints are written unconditionally, so a notification decoded without
			// timeFromNowInSeconds or badgeCount re-encodes them as 0.
			jObj.put("timeFromNowInSeconds", this.timeFromNowInSeconds);
			
			if (this.text != null)
			{
				jObj.put("text", this.text);
			}
			
			if (this.action != null)
			{
				jObj.put("action", this.action);
			}
			
			if (this.sound != null)
			{
				jObj.put("sound", this.sound);
			}
			
			jObj.put("badgeCount", this.badgeCount);
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize PARAMNotification, ex = ", ex.toString());
		}
		return jObj;
	}
}
