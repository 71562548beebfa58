/*
 * Converts an ad-play request, an AdsUnitDefine plus a placement string, to and from a JSONObject,
 * handing the nested unit to AdsUnitDefine.decode and encode. Any throw in decode yields null for
 * the whole request, while encode logs it and returns the partial object.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class PARAMPlayAds
{
	public AdsUnitDefine adsUnit;
	public String placement;
	
	public PARAMPlayAds()
	{
		adsUnit = null;
		placement = null;
	}
	
	public static PARAMPlayAds decode(JSONObject jObj)
	{
		try
		{
			PARAMPlayAds obj = new PARAMPlayAds();
			
			if (jObj.has("adsUnit"))
			{
				JSONObject jObjAdsUnit = jObj.getJSONObject("adsUnit");
				if (jObjAdsUnit == null)
				{
					obj.adsUnit = null;
				}
				else
				{
					obj.adsUnit = AdsUnitDefine.decode(jObjAdsUnit);
				}
			}
			
			if (jObj.has("placement"))
			{
				obj.placement = jObj.getString("placement");
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize PARAMPlayAds, ex = ", ex.toString());
			return null;
		}
	}
	
	public JSONObject encode() {
		JSONObject jObj = new JSONObject();
		try 
		{
			if (this.adsUnit != null)
			{
				// The nested unit is encoded as its own JSONObject under adsUnit and is left out
				// when the field is null.
				JSONObject jObjAdsUnit = this.adsUnit.encode();

				jObj.put("adsUnit", jObjAdsUnit);
			}
			
			if (this.placement != null)
			{
				jObj.put("placement", this.placement);
			}
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize PARAMPlayAds, ex = ", ex.toString());
		}
		return jObj;
	}
}
