/*
 * Wraps the Play Store billing service's binder interface behind listener callbacks. startSetup
 * must run first: it binds the service and stores it in service, which every later call uses.
 * launchPurchaseFlow and handleActivityResult make up one purchase, linked through
 * purchaseRequestCode and purchaseListener. The inventory query and the consume run on new threads
 * and post their listeners to the main looper. startAsyncOperation and endAsyncOperation guard
 * asyncOperation, and each operation's paths end it before the listener runs, so a listener may
 * start the next operation.
 */
package com.norrolix.hippo.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.norrolix.hippo.common.PluginUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (version 3): binds it, buys through its
 * purchase screen, lists the owned purchases and the sku details, and consumes purchases.
 * One asynchronous operation runs at a time; their listeners run on the main thread.
 * No signature is checked on the device: receipts and signatures go to the game.
 */
public class BillingHelper {
    /**
     * Response codes as the billing service returns them; BillingResult.isSuccess compares against
     * OK.
     */
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int DEVELOPER_ERROR = 5;
    static final int ERROR = 6;

    /**
     * Passed as the API version in every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * Item types the service takes; each query below is run once for each type.
     */
    private static final String INAPP = "inapp";
    private static final String SUBS = "subs";

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, PurchaseInfo purchase);
    }

    public interface InventoryListener {
        void onQueryFinished(BillingResult result, PurchaseStore inventory);
    }

    public interface ConsumeListener {
        void onConsumeFinished(PurchaseInfo purchase, BillingResult result);
    }

    private Context context;
    private boolean debugLogging = false;
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Bound to the main looper, so listeners posted here run on the main thread even though the
     * queries ran on worker threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // the asynchronous operation under way, null when none is
    private String asyncOperation;
    /**
     * Kept so handleActivityResult can pick out the purchase screen's answer among other activity
     * results.
     */
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    /**
     * The public key is not used: no signature is verified on the device.
     */
    public BillingHelper(Context context, String base64PublicKey) {
        // Holds the application context rather than the caller's, so binding and package lookups
        // do not depend on an activity that may be destroyed.
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds the billing service; once it is connected, checks that in-app billing is supported.
     */
    public void startSetup(final SetupListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The result is reported from this callback, which Android runs on the main thread
                // once the bind completes, not from startSetup itself.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // A non-zero code is passed through as the result's response, so isSuccess is
                    // false for any code but OK.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), INAPP);
                    logDebug("in-app billing support: ", response);
                    listener.onSetupFinished(new BillingResult(response,
                            response == OK ? "Setup successful." : "In-app billing version 3 is not supported."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(ERROR, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("billing service disconnected");
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returning false means no connection callback will come, so the failure must
        // be reported here or the listener would never hear back.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Opens the purchase screen of an in-app product; its answer comes through
     * handleActivityResult. Throws IllegalStateException while another operation is under way.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                   String payload) {
        // Throws before the try below when another operation is running, so in that case the
        // listener is not called and the running operation is left in place.
        startAsyncOperation("launchPurchaseFlow");
        try {
            // If setup never connected or the service disconnected, service is null and the
            // resulting exception is reported by the catch below as ERROR.
            Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, INAPP, payload);
            int response = getResponseCode(buyIntent);
            if (response != OK) {
                endAsyncOperation();
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            // Stored before the screen is launched, because its answer arrives later through
            // handleActivityResult, which needs both values.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            logDebug("launching the purchase screen of ", sku, ", request code ", requestCode);
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Every failure here ends the operation and drops the stored listener, so a later
            // handleActivityResult with the same request code returns false.
            endAsyncOperation();
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(ERROR, "Failed to launch the purchase screen: " + e), null);
        }
    }

    /**
     * Takes the purchase screen's answer. Returns false for a request code that is not the
     * pending purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A null listener means no purchase is pending, for example after the answer was already
        // handled, so a repeated result is not claimed.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // Cleared and the operation ended before the listener runs, so the listener may start a
        // new purchase at once.
        purchaseListener = null;
        endAsyncOperation();

        // A cancel is reported as USER_CANCELED whatever the data holds.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(USER_CANCELED, "User cancelled."), null);
            return true;
        }
        // Missing data counts as ERROR; otherwise the code comes from the extras, and an absent
        // code reads as OK.
        int response = data == null ? ERROR : getResponseCode(data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || response != OK || purchaseData == null) {
            // A failure with an OK code is reported as ERROR, so a failure never looks like
            // success; for example RESULT_OK with code 7 reports 7, while RESULT_OK with code OK
            // but no purchase data reports ERROR.
            listener.onPurchaseFinished(new BillingResult(response == OK ? ERROR : response, "Problem purchasing item."), null);
            return true;
        }
        try {
            // Parsing can throw JSONException on malformed purchase data; that case is reported
            // below as ERROR with no purchase.
            PurchaseInfo purchase = new PurchaseInfo(INAPP, purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
            logDebug("purchase successful: ", purchase);
            listener.onPurchaseFinished(new BillingResult(OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onPurchaseFinished(new BillingResult(ERROR, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void queryInventoryAsync(InventoryListener listener) {
        queryInventoryAsync(null, null, listener);
    }

    /**
     * Lists the owned purchases of both types, with the sku details of the ids given and of the
     * owned products.
     */
    public void queryInventoryAsync(final List<String> inappIds, final List<String> subsIds,
                                    final InventoryListener listener) {
        // The query runs on a new thread because the service calls block.
        startAsyncOperation("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PurchaseStore inventory = new PurchaseStore();
                int response;
                String message;
                try {
                    // Purchases are read before sku details so the details query also covers owned
                    // products; each step runs only while the previous ones returned OK, so the
                    // first failing code becomes the result.
                    response = queryPurchases(inventory, INAPP);
                    if (response == OK) response = querySkuDetails(inventory, INAPP, inappIds);
                    if (response == OK) response = queryPurchases(inventory, SUBS);
                    if (response == OK) response = querySkuDetails(inventory, SUBS, subsIds);
                    message = response == OK ? "Inventory refresh successful." : "Error refreshing inventory.";
                } catch (Exception e) {
                    response = ERROR;
                    message = "Error refreshing inventory: " + e;
                }
                // Ended on the worker thread before posting, so the operation is already free when
                // the listener runs.
                endAsyncOperation();
                final BillingResult result = new BillingResult(response, message);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes an owned purchase by its token.
     */
    public void consumeAsync(final PurchaseInfo purchase, final ConsumeListener listener) {
        startAsyncOperation("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult consumed;
                try {
                    String token = purchase.getPurchaseToken();
                    // A null or empty token gives DEVELOPER_ERROR without calling the service.
                    if (TextUtils.isEmpty(token)) {
                        consumed = new BillingResult(DEVELOPER_ERROR, "No token in purchase " + purchase);
                    } else {
                        int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
                        consumed = new BillingResult(response, response == OK
                                ? "Successfully consumed " + purchase.getProductId()
                                : "Error consuming " + purchase.getProductId());
                    }
                } catch (Exception e) {
                    consumed = new BillingResult(ERROR, "Error consuming " + purchase.getProductId() + ": " + e);
                }
                // As in the inventory query, the operation ends before the listener is posted,
                // whichever branch set the result.
                endAsyncOperation();
                final BillingResult result = consumed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Public and synchronized because it is called from the worker threads and the main thread
     * alike; the lock pairs it with startAsyncOperation.
     */
    public synchronized void endAsyncOperation() {
        logDebug("ending async operation ", asyncOperation);
        asyncOperation = null;
    }

    /**
     * Unbinds only when a connection was made and clears it, so a second call does not unbind
     * again.
     */
    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        purchaseListener = null;
    }

    private synchronized void startAsyncOperation(String operation) {
        // The check and the set happen under one lock, so two threads cannot both start an
        // operation.
        if (asyncOperation != null) {
            throw new IllegalStateException("Can't start " + operation + " while " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
        logDebug("starting async operation ", operation);
    }

    private int queryPurchases(PurchaseStore inventory, String itemType) throws RemoteException, JSONException {
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, null);
        // A non-OK code from the service is returned as is, and the caller stops the query chain
        // there.
        int response = getResponseCode(owned);
        if (response != OK) {
            return response;
        }
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // An OK answer without both lists is treated as ERROR rather than as an empty inventory.
        if (data == null || signatures == null) {
            return ERROR;
        }
        for (int i = 0; i < data.size(); i++) {
            // The purchase list and the signature list are paired by index.
            inventory.addPurchase(new PurchaseInfo(itemType, data.get(i), signatures.get(i)));
        }
        logDebug("owned ", itemType, " purchases: ", data.size());
        return OK;
    }

    private int querySkuDetails(PurchaseStore inventory, String itemType, List<String> ids)
            throws RemoteException, JSONException {
        // Merges the owned product ids of this type with the requested ids, skipping duplicates;
        // for example owned gem_pack plus requested gem_pack and coin queries gem_pack and coin.
        ArrayList<String> skus = new ArrayList<String>(inventory.getProductIdsByType(itemType));
        if (ids != null) {
            for (String id : ids) {
                if (!skus.contains(id)) {
                    skus.add(id);
                }
            }
        }
        // With nothing to ask about, no service call is made and the step counts as success.
        if (skus.isEmpty()) {
            return OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        ArrayList<String> list = details == null ? null : details.getStringArrayList("DETAILS_LIST");
        // A missing details list is a failure: the bundle's code is used, but an OK or absent code
        // becomes ERROR; a null bundle gives ERROR through getResponseCode.
        if (list == null) {
            int response = getResponseCode(details);
            return response == OK ? ERROR : response;
        }
        for (String json : list) {
            inventory.addSkuDetails(new SkuDetails(itemType, json));
        }
        return OK;
    }

    private static int getResponseCode(Bundle bundle) {
        // A null bundle reads as ERROR.
        if (bundle == null) {
            return ERROR;
        }
        Object code = bundle.get("RESPONSE_CODE");
        // the service leaves the code out when all went well
        if (code == null) {
            return OK;
        }
        // Any Number type is accepted, such as Integer or Long; a code of another type reads as
        // ERROR.
        return code instanceof Number ? ((Number) code).intValue() : ERROR;
    }

    /**
     * Joins the arguments with no separator, so callers put spaces in their own strings: ("owned
     * ", "inapp", " purchases: ", 2) logs "owned inapp purchases: 2".
     */
    private void logDebug(Object... args) {
        if (debugLogging) {
            PluginUtils.logVerbose("BillingHelper: ", TextUtils.join("", args));
        }
    }
}
