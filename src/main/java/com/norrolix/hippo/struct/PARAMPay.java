/*
 * Carries a payment request (product id, description, payload and count) to and from a JSONObject.
 * decode leaves absent keys at null or 0 and returns null if any read throws. encode omits null
 * strings but always writes count.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class PARAMPay
{
	public String productId;
	public String desc;
	public String payload;
	public int count;
	
	public PARAMPay()
	{
		productId = null;
		desc = null;
		payload = null;
		count = 0;
	}
	
	public static PARAMPay decode(JSONObject jObj)
	{
		try
		{
			PARAMPay obj = new PARAMPay();
			
			if (jObj.has("productId"))
			{
				obj.productId = jObj.getString("productId");
			}
			
			if (jObj.has("desc"))
			{
				obj.desc = jObj.getString("desc");
			}
			
			if (jObj.has("payload"))
			{
				obj.payload = jObj.getString("payload");
			}
			
			if (jObj.has("count"))
			{
				obj.count = jObj.getInt("count");
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize PARAMPay, ex = ", ex.toString());
			return null;
		}
	}
	
	public JSONObject encode() {
		JSONObject jObj = new JSONObject();
		try 
		{
			if (this.productId != null)
			{
				jObj.put("productId", this.productId);
			}
			
			if (this.desc != null)
			{
				jObj.put("desc", this.desc);
			}
			
			if (this.payload != null)
			{
				jObj.put("payload", this.payload);
			}
			
			// count is written even when 0, so a request decoded without a count key re-encodes
			// with count 0.
			jObj.put("count", this.count);
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize PARAMPay, ex = ", ex.toString());
		}
		return jObj;
	}
}
