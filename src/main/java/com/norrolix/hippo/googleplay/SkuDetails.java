/*
 * Parses one product-details JSON record into product id, type, price, title and description
 * strings, keeping the raw text for toString. Absent keys read as empty strings, and only text
 * that is not a JSON object throws JSONException.
 */
package com.norrolix.hippo.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
    String sku;
    String productId;
    String type;
    String price;
    String title;
    String description;
    String originalJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException
    {
        // The itemType argument is kept in sku, apart from the type field read from the JSON; no
        // getter returns sku.
        this.sku = itemType;
        this.originalJson = jsonSkuDetails;
        JSONObject o = new JSONObject(this.originalJson);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getProductId() 
    { 
    	return productId; 
    }
    
    public String getType() 
    { 
    	return type; 
    }
    
    public String getPrice() 
    { 
    	return price; 
    }
    
    public String getTitle() 
    { 
    	return title; 
    }
    
    public String getDescription() 
    { 
    	return description; 
    }

    @Override
    public String toString() {
        return "SkuDetails:" + originalJson;
    }
}
