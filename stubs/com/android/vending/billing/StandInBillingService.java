package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service, for the example and the tests, which register it
 * for the billing bind. It holds a catalogue of sku details that its owner adds by type, and the
 * purchases owned. It answers unpaid: its buy intent completes nothing by itself, and only
 * completePurchase, called by a test or the example, makes a purchase paid. It checks no
 * signature and signs nothing.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    // item type -> product id -> sku details json
    private final Map<String, Map<String, String>> catalogue = new HashMap<>();
    // purchase token -> {item type, product id, purchase json}
    private final Map<String, String[]> owned = new HashMap<>();
    // product id -> {package name, item type, developer payload} of an open purchase screen
    private final Map<String, String[]> pending = new HashMap<>();
    private int orderCount = 0;

    public StandInBillingService(Context context) {
        this.context = context;
    }

    public synchronized void addSkuDetails(String type, String skuJson) throws JSONException {
        String productId = new JSONObject(skuJson).getString("productId");
        if (!catalogue.containsKey(type)) {
            catalogue.put(type, new HashMap<String, String>());
        }
        catalogue.get(type).put(productId, skuJson);
    }

    /**
     * Pays for the product whose purchase screen is open: records it as owned and gives back the
     * data that the purchase screen returns to the activity.
     */
    public synchronized Intent completePurchase(String sku) throws JSONException {
        String[] buy = pending.remove(sku);
        if (buy == null) {
            throw new IllegalStateException("no purchase screen is open for " + sku);
        }
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject()
                .put("orderId", "STANDIN." + (++orderCount))
                .put("packageName", buy[0])
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", buy[2])
                .put("purchaseToken", token);
        owned.put(token, new String[] {buy[1], sku, purchase.toString()});
        return new Intent()
                .putExtra("RESPONSE_CODE", OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (ids == null) {
            answer.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        Map<String, String> skus = catalogue.get(type);
        for (String id : ids) {
            if (skus != null && skus.containsKey(id)) {
                details.add(skus.get(id));
            }
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle answer = new Bundle();
        Map<String, String> skus = catalogue.get(type);
        if (skus == null || !skus.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return answer;
        }
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(type) && purchase[1].equals(sku)) {
                answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                return answer;
            }
        }
        pending.put(sku, new String[] {packageName, type, developerPayload});
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(type)) {
                items.add(purchase[1]);
                data.add(purchase[2]);
                signatures.add("");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) == null ? ITEM_NOT_OWNED : OK;
    }
}
