/*
 * Describes a store product (id, description, title, localized price text, product type and
 * numeric price) and converts it to and from a JSONObject. decode keeps the constructor defaults
 * for absent keys and returns null if any read throws. encode always writes the two ints and
 * writes the strings only when non-null.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class ProductInfo
{
	public String productId;
	public String description;
	public String title;
	public String localePrice;
	public int productType;
	public int price;
	
	public ProductInfo()
	{
		productId = null;
		description = null;
		title = null;
		localePrice = null;
		// productType defaults to 2 rather than 0, so a product decoded with no productType key
		// carries 2 and re-encodes it as 2.
		productType = 2;
		price = 0;
	}
	
	public static ProductInfo decode(JSONObject jObj)
	{
		try
		{
			ProductInfo obj = new ProductInfo();
			
			if (jObj.has("productId"))
			{
				obj.productId = jObj.getString("productId");
			}
			
			if (jObj.has("description"))
			{
				obj.description = jObj.getString("description");
			}
			
			if (jObj.has("title"))
			{
				obj.title = jObj.getString("title");
			}
			
			if (jObj.has("localePrice"))
			{
				obj.localePrice = jObj.getString("localePrice");
			}
			
			if (jObj.has("productType"))
			{
				obj.productType = jObj.getInt("productType");
			}
			
			if (jObj.has("price"))
			{
				// price is read as an int, separate from the localePrice display string.
				obj.price = jObj.getInt("price");
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize ProductInfo, ex = ", ex.toString());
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
			
			if (this.description != null)
			{
				jObj.put("description", this.description);
			}
			
			if (this.title != null)
			{
				jObj.put("title", this.title);
			}
			
			if (this.localePrice != null)
			{
				jObj.put("localePrice", this.localePrice);
			}
			
			jObj.put("productType", this.productType);
			
			jObj.put("price", this.price);
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize ProductInfo, ex = ", ex.toString());
		}
		return jObj;
	}
}
