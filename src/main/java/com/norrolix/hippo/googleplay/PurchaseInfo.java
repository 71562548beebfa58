/*
 * Parses one purchase record from its JSON text into typed fields, keeping the raw JSON, the
 * caller-given type and the signature beside them. Each field is read with optString, optLong or
 * optInt, so absent keys become empty strings or zero, and only text that is not a JSON object
 * makes the constructor throw. A record with no order id is given a synthetic one built from its
 * purchase time.
 */
package com.norrolix.hippo.googleplay;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo
{
	String type;
	String orderId;
    String packageName;
    String productId;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String purchaseToken;

    String originalJson;
    String signature;
    
    public PurchaseInfo(String type, String purchaseData, String signature) throws JSONException
    {
        this.type = type;
        originalJson = purchaseData;
        JSONObject o = new JSONObject(originalJson);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        productId = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        
        //prefer the "token" field, fall back to "purchaseToken"
        purchaseToken = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;

        //without an order id, make a test one from the purchase time
        if(orderId.length() == 0)
        {
        	Log.d("Purchase", originalJson);
        	// Example: purchaseTime 1500 with no orderId gives "Test_1500"; if purchaseTime is
        	// also absent, optLong yields 0 and the id is "Test_0", so all such records share one
        	// id.
        	orderId = "Test_" + purchaseTime;
        	Log.d("Purchase", "OrderId: " + orderId);
        }
    }

    public String getType()
    {
    	return this.type;
    }
    
    public String getOrderId()
    {
    	return this.orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
    
    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + type + "):" + originalJson;
    }
}
