/*
 * Wraps a single AdsUnitDefine for a preload request and converts it to and from a JSONObject
 * through AdsUnitDefine.decode and encode. A missing adsUnit key decodes to a null field, and a
 * null field encodes to an empty object.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class PARAMPreloadAds
{
	public AdsUnitDefine adsUnit;
	
	public PARAMPreloadAds()
	{
		adsUnit = null;
	}
	
	public static PARAMPreloadAds decode(JSONObject jObj)
	{
		try
		{
			PARAMPreloadAds obj = new PARAMPreloadAds();
			
			if (jObj.has("adsUnit"))
			{
				JSONObject jObjAdsUnit = jObj.getJSONObject("adsUnit");
				if (jObjAdsUnit == null)
				{
					obj.adsUnit = null;
				}
				else
				{
					// The result of AdsUnitDefine.decode is stored as returned.
					obj.adsUnit = AdsUnitDefine.decode(jObjAdsUnit);
				}
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize PARAMPreloadAds, ex = ", ex.toString());
			return null;
		}
	}
	
	public JSONObject encode() {
		JSONObject jObj = new JSONObject();
		try 
		{
			if (this.adsUnit != null)
			{
				JSONObject jObjAdsUnit = this.adsUnit.encode();

				jObj.put("adsUnit", jObjAdsUnit);
			}
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize PARAMPreloadAds, ex = ", ex.toString());
		}
		return jObj;
	}
}
