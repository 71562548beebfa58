/*
 * Wraps an array of ProductInfo for JSON transfer, decoding and encoding each entry through
 * ProductInfo. Absent or empty infos arrays decode to null, and null or empty arrays encode
 * without an infos key.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PARAMProductArray
{
	public ProductInfo[] infos;
	
	public PARAMProductArray()
	{
		infos = null;
	}
	
	public static PARAMProductArray decode(JSONObject jObj)
	{
		try
		{
			PARAMProductArray obj = new PARAMProductArray();
			
			if (jObj.has("infos"))
			{
				JSONArray jArrayInfos = jObj.getJSONArray("infos");
				if (jArrayInfos == null || jArrayInfos.length() == 0)
				{
					obj.infos = null;
				}
				else
				{
					obj.infos = new ProductInfo[jArrayInfos.length()];
					for (int i = 0; i < jArrayInfos.length(); i++)
					{
						JSONObject jObjInfos = jArrayInfos.getJSONObject(i);
						if (jObjInfos == null)
						{
							obj.infos[i] = null;
						}
						else
						{
							// ProductInfo.decode returns null for a bad entry, so that slot is
							// left null while the rest of the array still decodes.
							obj.infos[i] = ProductInfo.decode(jObjInfos);
						}
					}
				}
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize PARAMProductArray, ex = ", ex.toString());
			return null;
		}
	}
	
	public JSONObject encode() {
		JSONObject jObj = new JSONObject();
		try 
		{
			if (this.infos != null)
			{
				JSONArray jArrayInfos = null;
				if (this.infos != null && this.infos.length != 0)
				{
					jArrayInfos = new JSONArray();
					for (int i = 0; i < this.infos.length; i++)
					{
						// Null entries are skipped rather than written as JSON null, so the
						// encoded array can be shorter than infos.
						if (this.infos[i] != null)
						{
							JSONObject jObjInfos = this.infos[i].encode();

							jArrayInfos.put(jObjInfos);
						}
					}
				}
				jObj.put("infos", jArrayInfos);
			}
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize PARAMProductArray, ex = ", ex.toString());
		}
		return jObj;
	}
}
