/*
 * Maps a message header (an int msg code, plugin id, context string and nested SDKError) to and
 * from an org.json JSONObject. decode reads only the keys that are present, so absent ones keep
 * the constructor defaults, and it returns null if any read throws. encode always writes msg and
 * writes the other fields only when non-null.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class MessageBase
{
	public int msg;
	public String pluginId;
	public String context;
	public SDKError error;
	
	public MessageBase()
	{
		msg = 0;
		pluginId = null;
		context = null;
		error = null;
	}
	
	public static MessageBase decode(JSONObject jObj)
	{
		try
		{
			MessageBase obj = new MessageBase();
			
			if (jObj.has("msg"))
			{
				obj.msg = jObj.getInt("msg");
			}
			
			if (jObj.has("pluginId"))
			{
				obj.pluginId = jObj.getString("pluginId");
			}
			
			if (jObj.has("context"))
			{
				obj.context = jObj.getString("context");
			}
			
			// The nested error object goes to SDKError.decode, and its result is stored as
			// returned.
			if (jObj.has("error"))
			{
				JSONObject jObjError = jObj.getJSONObject("error");
				if (jObjError == null)
				{
					obj.error = null;
				}
				else
				{
					obj.error = SDKError.decode(jObjError);
				}
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize MessageBase, ex = ", ex.toString());
			return null;
		}
	}
	
	public JSONObject encode() {
		JSONObject jObj = new JSONObject();
		try 
		{
			// msg is written even when 0, so a header decoded without a msg key re-encodes with
			// msg 0.
			jObj.put("msg", this.msg);
			
			if (this.pluginId != null)
			{
				jObj.put("pluginId", this.pluginId);
			}
			
			if (this.context != null)
			{
				jObj.put("context", this.context);
			}
			
			if (this.error != null)
			{
				JSONObject jObjError = this.error.encode();

				jObj.put("error", jObjError);
			}
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize MessageBase, ex = ", ex.toString());
		}
		return jObj;
	}
}
