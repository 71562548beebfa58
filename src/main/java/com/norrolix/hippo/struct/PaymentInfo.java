/*
 * Describes a purchase (product, payload, description, payment id, count, product type, and the
 * receipt, signature and info strings) and converts it to and from a JSONObject. decode starts
 * from null and 0 defaults and overwrites only the keys present in the input. It returns null for
 * the whole record when any read throws, so a partly read record is never returned. encode always
 * writes count and productType, writes each string only when non-null, and on an exception logs it
 * and returns the fields put before it.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class PaymentInfo
{
	public String productId;
	public String payload;
	public String desc;
	public String paymentId;
	public int count;
	public int productType;
	public String purchaseReceipt;
	public String purchaseSignature;
	public String purchaseInfo;
	
	public PaymentInfo()
	{
		productId = null;
		payload = null;
		desc = null;
		paymentId = null;
		count = 0;
		productType = 0;
		purchaseReceipt = null;
		purchaseSignature = null;
		purchaseInfo = null;
	}
	
	public static PaymentInfo decode(JSONObject jObj)
	{
		try
		{
			PaymentInfo obj = new PaymentInfo();
			
			if (jObj.has("productId"))
			{
				obj.productId = jObj.getString("productId");
			}
			
			if (jObj.has("payload"))
			{
				obj.payload = jObj.getString("payload");
			}
			
			if (jObj.has("desc"))
			{
				obj.desc = jObj.getString("desc");
			}
			
			if (jObj.has("paymentId"))
			{
				obj.paymentId = jObj.getString("paymentId");
			}
			
			if (jObj.has("count"))
			{
				obj.count = jObj.getInt("count");
			}
			
			// An absent productType stays 0 here, while ProductInfo defaults the same key to 2.
			if (jObj.has("productType"))
			{
				obj.productType = jObj.getInt("productType");
			}
			
			if (jObj.has("purchaseReceipt"))
			{
				obj.purchaseReceipt = jObj.getString("purchaseReceipt");
			}
			
			if (jObj.has("purchaseSignature"))
			{
				obj.purchaseSignature = jObj.getString("purchaseSignature");
			}
			
			if (jObj.has("purchaseInfo"))
			{
				obj.purchaseInfo = jObj.getString("purchaseInfo");
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize PaymentInfo, ex = ", ex.toString());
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
			
			if (this.payload != null)
			{
				jObj.put("payload", this.payload);
			}
			
			if (this.desc != null)
			{
				jObj.put("desc", this.desc);
			}
			
			if (this.paymentId != null)
			{
				jObj.put("paymentId", this.paymentId);
			}
			
			// count and productType are written even at 0, so their keys appear in every encoded
			// record.
			jObj.put("count", this.count);
			
			jObj.put("productType", this.productType);
			
			if (this.purchaseReceipt != null)
			{
				jObj.put("purchaseReceipt", this.purchaseReceipt);
			}
			
			if (this.purchaseSignature != null)
			{
				jObj.put("purchaseSignature", this.purchaseSignature);
			}
			
			if (this.purchaseInfo != null)
			{
				jObj.put("purchaseInfo", this.purchaseInfo);
			}
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize PaymentInfo, ex = ", ex.toString());
		}
		return jObj;
	}
}
