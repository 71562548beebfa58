/*
 * Describes a plugin (id, type, location code, supported service codes and version) and converts
 * it to and from a JSONObject. Its strings default to empty rather than null, so decode gives ""
 * for absent id, type and version keys. decode returns null if any read throws. encode always
 * writes pluginLocation and drops a null or empty allService array.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginDefine
{
	public String pluginId;
	public String pluginType;
	public int pluginLocation;
	public int[] allService;
	public String pluginVersion;
	
	public PluginDefine()
	{
		// With empty-string defaults the null checks in encode pass for a fresh object. Encoding a
		// new PluginDefine therefore yields pluginId, pluginType and pluginVersion all as "", plus
		// pluginLocation 0.
		pluginId = "";
		pluginType = "";
		pluginLocation = 0;
		allService = null;
		pluginVersion = "";
	}
	
	public static PluginDefine decode(JSONObject jObj)
	{
		try
		{
			PluginDefine obj = new PluginDefine();
			
			if (jObj.has("pluginId"))
			{
				obj.pluginId = jObj.getString("pluginId");
			}
			
			if (jObj.has("pluginType"))
			{
				obj.pluginType = jObj.getString("pluginType");
			}
			
			if (jObj.has("pluginLocation"))
			{
				obj.pluginLocation = jObj.getInt("pluginLocation");
			}
			
			if (jObj.has("allService"))
			{
				JSONArray jArrayAllService = jObj.getJSONArray("allService");
				// An empty allService array decodes to null, the same as an absent key.
				if (jArrayAllService == null || jArrayAllService.length() == 0)
				{
					obj.allService = null;
				}
				else
				{
					obj.allService = new int[jArrayAllService.length()];
					for (int i = 0; i < jArrayAllService.length(); i++)
					{
						obj.allService[i] = jArrayAllService.getInt(i);
					}
				}
			}
			
			if (jObj.has("pluginVersion"))
			{
				obj.pluginVersion = jObj.getString("pluginVersion");
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize PluginDefine, ex = ", ex.toString());
			return null;
		}
	}
	
	public JSONObject encode() {
		JSONObject jObj = new JSONObject();
		try 
		{
			if (this.pluginId != null)
			{
				jObj.put("pluginId", this.pluginId);
			}
			
			if (this.pluginType != null)
			{
				jObj.put("pluginType", this.pluginType);
			}
			
			jObj.put("pluginLocation", this.pluginLocation);
			
			if (this.allService != null)
			{
				JSONArray jArrayAllService = null;
				if (this.allService != null && this.allService.length != 0)
				{
					jArrayAllService = new JSONArray();
					for (int i = 0; i < this.allService.length; i++)
					{
						jArrayAllService.put(this.allService[i]);
					}
				}
				jObj.put("allService", jArrayAllService);
			}
			
			if (this.pluginVersion != null)
			{
				jObj.put("pluginVersion", this.pluginVersion);
			}
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize PluginDefine, ex = ", ex.toString());
		}
		return jObj;
	}
}
