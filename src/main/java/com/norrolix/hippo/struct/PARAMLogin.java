/*
 * Converts a login request, an int array of permission codes plus a context string, to and from a
 * JSONObject. decode returns null if any read throws, and encode logs a failure and returns the
 * object built so far.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PARAMLogin
{
	public int[] permissions;
	public String context;
	
	public PARAMLogin()
	{
		permissions = null;
		context = null;
	}
	
	public static PARAMLogin decode(JSONObject jObj)
	{
		try
		{
			PARAMLogin obj = new PARAMLogin();
			
			if (jObj.has("permissions"))
			{
				JSONArray jArrayPermissions = jObj.getJSONArray("permissions");
				// Empty and absent permission arrays both decode to null.
				if (jArrayPermissions == null || jArrayPermissions.length() == 0)
				{
					obj.permissions = null;
				}
				else
				{
					obj.permissions = new int[jArrayPermissions.length()];
					for (int i = 0; i < jArrayPermissions.length(); i++)
					{
						obj.permissions[i] = jArrayPermissions.getInt(i);
					}
				}
			}
			
			if (jObj.has("context"))
			{
				obj.context = jObj.getString("context");
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize PARAMLogin, ex = ", ex.toString());
			return null;
		}
	}
	
	public JSONObject encode() {
		JSONObject jObj = new JSONObject();
		try 
		{
			if (this.permissions != null)
			{
				JSONArray jArrayPermissions = null;
				// For a zero-length array the key is put with null, which removes it, so []
				// round-trips as an absent key and decodes to null.
				if (this.permissions != null && this.permissions.length != 0)
				{
					jArrayPermissions = new JSONArray();
					for (int i = 0; i < this.permissions.length; i++)
					{
						jArrayPermissions.put(this.permissions[i]);
					}
				}
				jObj.put("permissions", jArrayPermissions);
			}
			
			if (this.context != null)
			{
				jObj.put("context", this.context);
			}
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize PARAMLogin, ex = ", ex.toString());
		}
		return jObj;
	}
}
