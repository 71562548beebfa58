/*
 * Wraps an array of AdsUnitDefine for JSON transfer, decoding and encoding each unit through
 * AdsUnitDefine. Absent or empty units arrays decode to null. A null or empty array encodes with
 * no units key, because put with a null value removes the key.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RETAdsUnitArray
{
	public AdsUnitDefine[] units;
	
	public RETAdsUnitArray()
	{
		units = null;
	}
	
	public static RETAdsUnitArray decode(JSONObject jObj)
	{
		try
		{
			RETAdsUnitArray obj = new RETAdsUnitArray();
			
			if (jObj.has("units"))
			{
				JSONArray jArrayUnits = jObj.getJSONArray("units");
				if (jArrayUnits == null || jArrayUnits.length() == 0)
				{
					obj.units = null;
				}
				else
				{
					obj.units = new AdsUnitDefine[jArrayUnits.length()];
					for (int i = 0; i < jArrayUnits.length(); i++)
					{
						// getJSONObject throws for a non-object element, which sends control to
						// the catch and makes the whole result null.
						JSONObject jObjUnits = jArrayUnits.getJSONObject(i);
						if (jObjUnits == null)
						{
							obj.units[i] = null;
						}
						else
						{
							obj.units[i] = AdsUnitDefine.decode(jObjUnits);
						}
					}
				}
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize RETAdsUnitArray, ex = ", ex.toString());
			return null;
		}
	}
	
	public JSONObject encode() {
		JSONObject jObj = new JSONObject();
		try 
		{
			if (this.units != null)
			{
				JSONArray jArrayUnits = null;
				if (this.units != null && this.units.length != 0)
				{
					jArrayUnits = new JSONArray();
					for (int i = 0; i < this.units.length; i++)
					{
						// Null units are skipped, so the encoded array holds only the non-null
						// entries in their original order.
						if (this.units[i] != null)
						{
							JSONObject jObjUnits = this.units[i].encode();

							jArrayUnits.put(jObjUnits);
						}
					}
				}
				jObj.put("units", jArrayUnits);
			}
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize RETAdsUnitArray, ex = ", ex.toString());
		}
		return jObj;
	}
}
