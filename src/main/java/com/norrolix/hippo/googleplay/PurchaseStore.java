/*
 * Keeps purchases and product details in memory, each map keyed by product id, so adding a second
 * entry for the same product replaces the first. Package code fills it through addPurchase and
 * addSkuDetails, and callers read it back through the getters.
 */
package com.norrolix.hippo.googleplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseStore
{
	//product id to sku details mapping
	Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	
	//product id to purchase info mapping
	Map<String, PurchaseInfo> purchases = new HashMap<String, PurchaseInfo>();
	
	PurchaseStore()
	{
		
	}
	
	public List<PurchaseInfo> getPurchases()
	{
		// Returns a new list, so callers may change it without touching the map; its order follows
		// the HashMap and is not stable.
		return new ArrayList<PurchaseInfo>(purchases.values());
	}
	
	List<String> getProductIdsByType(String productType)
	{
		List<String> productIds = new ArrayList<String>();
		for(PurchaseInfo purchase: this.purchases.values())
		{
			if(purchase.getType().equals(productType))
			{
				productIds.add(purchase.getProductId());
			}
		}
		return productIds;
	}
	
	void addPurchase(PurchaseInfo purchase)
	{
		this.purchases.put(purchase.getProductId(), purchase);
	}
	
	void addSkuDetails(SkuDetails skuDetails)
	{
		this.skuDetails.put(skuDetails.getProductId(), skuDetails);
	}
	
	public Map<String, SkuDetails> getSkuDetails()
	{
		// Unlike getPurchases, this hands out the live map itself.
		return this.skuDetails;
	}
}
