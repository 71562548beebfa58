/*
 * Adapts an in-app billing helper to the IPayService plugin contract, returning every outcome
 * through a callback whose error field is set instead of throwing. Setup starts in isAvailable,
 * which creates the helper, begins asynchronous setup and registers for activity callbacks; only a
 * successful setup callback sets the shared initialized flag that pay, restorePurchases,
 * queryProducts and startPayment check first. Inventory queries and consumes are posted to a
 * Handler and then run asynchronously in the helper, while pay starts its purchase flow directly
 * and completes through onActivityResult. Private converters translate helper purchases and SKU
 * details to PaymentInfo and ProductInfo using product type codes 1, 2 and 3. release disposes the
 * helper and sets disposed so that a late setup callback is ignored.
 */
package com.norrolix.hippo.googleplay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.norrolix.hippo.common.ActivityHelper;
import com.norrolix.hippo.common.ActivityListener;
import com.norrolix.hippo.common.IPayService;
import com.norrolix.hippo.common.PluginUtils;
import com.norrolix.hippo.common.SDKException;
import com.norrolix.hippo.struct.MSGPayment;
import com.norrolix.hippo.struct.MSGPaymentArray;
import com.norrolix.hippo.struct.MSGProductArray;
import com.norrolix.hippo.struct.PARAMPay;
import com.norrolix.hippo.struct.PARAMProductArray;
import com.norrolix.hippo.struct.PaymentInfo;
import com.norrolix.hippo.struct.ProductInfo;
import com.norrolix.hippo.struct.RETFunctionCallResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPlayIAPPlugin implements IPayService, ActivityListener {
    /**
     * Rebuilt on each canHandle call; getRequiredPermissions dereferences it, so canHandle must
     * run before that method.
     */
    ServiceConfig serviceConfig;
    /**
     * Becomes true only inside the setup callback started by isAvailable, and release sets it back
     * to false.
     */
    private boolean initialized = false;
    private BillingHelper billing;
    /**
     * A Handler built without a Looper argument binds to the thread that constructs the plugin, so
     * every posted query and consume starts on that thread.
     */
    private Handler handler = new Handler();
    // set once the plugin has been released
    private boolean disposed = false;

    @Override
    public RETFunctionCallResult callFunction(String func, String arg) {
        return null;
    }

    @Override
    public void onDestroy() {}

    /**
     * Passes results on to the helper so it can finish a purchase flow started in pay. Results are
     * dropped before setup succeeds, and also after release sets billing to null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!initialized || billing == null)
            return;
        billing.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreate(Context context) {}

    /**
     * Lists owned purchases from a full inventory query. Each branch, including the early
     * not-initialized exit, calls the callback once.
     */
    @Override
    public void restorePurchases(IPayService.PaymentListCallback callback) {
        PluginUtils.logVerbose("GPlayIAPPlugin.requestUnfinished");
        final MSGPaymentArray payment = new MSGPaymentArray();

        if (!initialized) {
            PluginUtils.logWarning("GPlayIAPPlugin.requestUnfinished Error: Initialize no finish");
            payment.error = PluginUtils.newSDKError(9,  -1,"cann't request unfinished before plugin is inited");
            callback.onResult(payment);
            return;
        }
        // An exception thrown synchronously while the query is being started is caught below and
        // reported as error 5 with response 0. Errors from the query itself arrive through
        // onQueryFinished instead.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    billing.queryInventoryAsync(new BillingHelper.InventoryListener() {
                        @Override
                        public void onQueryFinished(BillingResult result, PurchaseStore inventory) {
                            if (result.isSuccess()) {
                                // The array is sized from the purchase list and filled in
                                // iteration order, so two owned purchases give a two-element
                                // array. No purchases gives an empty array, not an error.
                                PaymentInfo[] infos = new PaymentInfo[inventory.getPurchases().size()];
                                int index = 0;
                                for (PurchaseInfo info : inventory.getPurchases()) {
                                    infos[index++] = toPaymentInfo(info);
                                }
                                payment.paymentInfos = infos;
                                callback.onResult(payment);
                            } else {
                                payment.error = PluginUtils.newSDKError(5, result.getResponse(), result.getMessage());
                                callback.onResult(payment);
                            }
                        }
                    });
                } catch (Exception e) {
                    PluginUtils.logWarning("GPlayIAPPlugin.requestUnfinished Error:", e.getMessage());
                    payment.error = PluginUtils.newSDKError(5, 0, e.getMessage());
                    callback.onResult(payment);
                }
            }
        });
    }

    /**
     * Reports a "not implemented" error with no payment list and runs no query.
     */
    @Override
    public void queryPaymentList(IPayService.RestoreCallback callback) {
        PluginUtils.logVerbose("GPlayIAPPlugin.restore");
        final MSGPaymentArray payment = new MSGPaymentArray();
        payment.error = PluginUtils.newSDKError(7, 0, "not implemented");
        callback.onResult(payment);
    }

    @Override
    public void pay(PARAMPay param, IPayService.PayCallback callback) {
        PluginUtils.logVerbose("GPlayIAPPlugin.pay");
        // The request fields are copied first so that even a failure result carries the requested
        // product id, count, payload and desc.
        final PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.productId = param.productId;
        paymentInfo.count = param.count;
        paymentInfo.payload = param.payload;
        paymentInfo.desc = param.desc;
        final MSGPayment payment = new MSGPayment();
        payment.paymentInfo = paymentInfo;

        if (!initialized) {
            payment.error = PluginUtils.newSDKError(9, 0, "google play payment is not yet setup done!");
            callback.onResult(payment);
            return;
        }
        PluginUtils.logVerbose("GPlayIAPPlugin.pay:Purchase " ,paymentInfo.productId);
        try {
            // The helper receives 999 as the request code along with the payload. The purchase
            // result returns later through onActivityResult, which forwards it to the helper.
            billing.launchPurchaseFlow(ActivityHelper.getInstance().getActivity(), paymentInfo.productId, 999, new BillingHelper.PurchaseListener() {
                @Override
                public void onPurchaseFinished(BillingResult result, PurchaseInfo purchase) {
                    if (result.isSuccess()) {
                        // toPaymentInfo replaces the object built above and does not set count.
                        // payload and desc are copied back from the request.
                        payment.paymentInfo = toPaymentInfo(purchase);
                        payment.paymentInfo.payload = param.payload;
                        payment.paymentInfo.desc = param.desc;
                        callback.onResult(payment);
                    } else {
                        payment.error = PluginUtils.newSDKError(8, result.getResponse(), result.getMessage());
                        callback.onResult(payment);
                    }
                }
            }, paymentInfo.payload);
        } catch (IllegalStateException ex) {
            // Used when launchPurchaseFlow throws IllegalStateException: a toast is shown and the
            // helper's endAsyncOperation is called before error 5 is reported.
            Toast.makeText(ActivityHelper.getInstance().getActivity(), "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
            billing.endAsyncOperation();
            payment.error = PluginUtils.newSDKError(5, 0, ex.getMessage());
            callback.onResult(payment);
        }
    }

    @Override
    public void queryProducts(PARAMProductArray param, IPayService.ProductCallback callback) {
        PluginUtils.logVerbose("GPlayIAPPlugin.requestProductInfo");
        final MSGProductArray response = new MSGProductArray();
        // Uses the same error code 9 as the other not-initialized checks.
        if (!initialized) {
            PluginUtils.logWarning("GPlayIAPPlugin.requestProductInfo Error: Initialize no finish");
            response.error = PluginUtils.newSDKError(9, -1, "cann't request product info before plugin is inited");
            callback.onResult(response);
            return;
        }

        List<String> subIds = new ArrayList<String>();
        List<String> productIds = new ArrayList<String>();

        // A null product list is treated as empty, so the query still runs with two empty id
        // lists.
        if (param.infos == null) {
            param.infos = new ProductInfo[0];
        }
        // product type: 1 = subscription, 2 = in-app, 3 = either
        for (ProductInfo product : param.infos) {
            String productId = product.productId;

            // For example, an id with type 3 goes into both lists, so it is queried both as a
            // subscription and as an in-app item. Ids with any other unlisted type are dropped
            // without an error.
            switch (product.productType) {
                case 1:
                    subIds.add(productId);
                    break;
                case 2:
                    productIds.add(productId);
                    break;
                case 3:
                    subIds.add(productId);
                    productIds.add(productId);
                    break;
                default:
                    break;
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    billing.queryInventoryAsync(productIds, subIds, new BillingHelper.InventoryListener() {
                        @Override
                        public void onQueryFinished(BillingResult result, PurchaseStore inventory) {
                            if (result.isSuccess()) {
                                // Results come from the values of the SKU details map, in that
                                // map's iteration order, and not from the order of the request.
                                ProductInfo[] infos = new ProductInfo[inventory.getSkuDetails().values().size()];
                                int index = 0;
                                for (SkuDetails sku : inventory.getSkuDetails().values()) {
                                    infos[index++] = toProductInfo(sku);
                                }
                                response.productInfos = infos;
                                callback.onResult(response);
                            } else {
                                response.error = PluginUtils.newSDKError(5, result.getResponse(), result.getMessage());
                                callback.onResult(response);
                            }
                        }
                    });
                } catch (Exception e) {
                    PluginUtils.logWarning("GPlayIAPPlugin.requestProductInfo Error:", e.getMessage());
                    response.error = PluginUtils.newSDKError(5, 0, e.getMessage());
                    callback.onResult(response);
                }
            }
        });
    }

    /**
     * Consumes a purchase: a helper PurchaseInfo is rebuilt from the payment's stored purchase
     * JSON and signature, and the consume is then posted to the handler.
     */
    @Override
    public void startPayment(final PaymentInfo paymentInfo, final IPayService.PaymentCallback callback) {
        PluginUtils.logVerbose("GPlayIAPPlugin.consume");
        final MSGPayment payment = new MSGPayment();
        if (!initialized) {
            PluginUtils.logWarning("GPlayIAPPlugin.consume Error: Initialize no finish");
            payment.error = PluginUtils.newSDKError(9, -1, "cann't consume before plugin is inited");
            callback.onResult(payment);
            return;
        }

        try {
            // The conversion runs before posting, so malformed purchase data is reported at once
            // through the SDKException branch with error code 4.
            final PurchaseInfo info = toPurchase(paymentInfo);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        billing.consumeAsync(info, new BillingHelper.ConsumeListener() {
                            @Override
                            public void onConsumeFinished(PurchaseInfo purchase, BillingResult result) {
                                if (result.isSuccess()) {
                                    // On success the caller's own PaymentInfo object is reused,
                                    // and its fields are overwritten with those of the consumed
                                    // purchase.
                                    payment.paymentInfo = paymentInfo;
                                    fillPaymentInfo(purchase, payment.paymentInfo);
                                    callback.onResult(payment);
                                } else {
                                    payment.error = PluginUtils.newSDKError(5, result.getResponse(), result.getMessage());
                                    callback.onResult(payment);
                                }
                            }
                        });
                    } catch (Exception e) {
                        PluginUtils.logWarning("GPlayIAPPlugin.requestProductInfo Error:", e.getMessage());
                        payment.error = PluginUtils.newSDKError(5, 0, e.getMessage());
                        callback.onResult(payment);
                    }
                }
            });
        } catch (SDKException e) {
            payment.error = e.sdkError;
            callback.onResult(payment);
        }
    }

    @Override
    public boolean canHandle(String param) {
        try {
            // serviceConfig is replaced before parsing. If "services" is missing or the JSON is
            // malformed, the warning is logged and services stays an empty array; true is returned
            // in every case.
            serviceConfig = new ServiceConfig();
            JSONObject obj = new JSONObject(param);
            JSONArray services = obj.getJSONArray("services");
            // A match for 2 anywhere in the array sets services to exactly [2]. For example, [1,
            // 2, 5] gives [2].
            int payService = PluginUtils.indexOf(services, 2);
            if (payService >= 0) {
                serviceConfig.services = new int[1];
                serviceConfig.services[0] = 2;
            }
        } catch (Exception e) {
            PluginUtils.logWarning("GPlayIAPPlugin.createWithParam error:",e.toString(),", json:", param);
        }
        return true;
    }

    @Override
    public boolean hasFunction(String func) {
        return false;
    }


    /**
     * Creates the helper, starts its asynchronous setup and registers this plugin for activity
     * callbacks. It returns true before setup finishes, so initialized may still be false when the
     * caller goes on.
     */
    @Override
    public boolean isAvailable() {
        String base64PublicKey = "";
        billing = new BillingHelper(ActivityHelper.getInstance().getActivity(), base64PublicKey);
        billing.enableDebugLogging(true);
        billing.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                PluginUtils.logVerbose("GPlayIAPPlugin.onIabSetupFinished: " + result);
                // release may run before setup completes. In that case the disposed flag stops a
                // late success from setting initialized.
                if (GPlayIAPPlugin.this.disposed) {
                    PluginUtils.logVerbose("GPlayIAPPlugin.onIabSetupFinished ----> when init over, seems plugin has been disposed, so do nothing");
                    return;
                }
                if (!result.isSuccess()) {
                    PluginUtils.logVerbose("GPlayIAPPlugin.onIabSetupFinished: Problem setting up in-app billing: " + result);
                    return;
                }
                GPlayIAPPlugin.this.initialized = true;
                PluginUtils.logVerbose("GPlayIAPPlugin.onIabSetupFinished:Setup successful.");
            }
        });
        // Registering here is what routes onActivityResult to this plugin. release removes the
        // registration.
        ActivityHelper.getInstance().addListener(this);
        return true;
    }

    @Override
    public int[] getRequiredPermissions() {
        // Returns [2] or an empty array, as canHandle set it.
        return serviceConfig.services;
    }

    @Override
    public String getPluginId() {
        return "com.norrolix.hippo.googleplay.GPlayIAPPlugin";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getPluginName() {
        return "AndroidGooglePlayIAP@Hippo";
    }

    /**
     * The helper is disposed only when setup has finished. If setup is still pending, the helper
     * stays in place and the disposed flag makes the setup callback return early.
     */
    @Override
    public void release() {
        if (initialized) {
            if (billing != null) {
                billing.dispose();
                billing = null;
            }
            initialized = false;
        } else {
            PluginUtils.logWarning("GPlayIAPPlugin.dispose ----> I am disposed while init not over, this will probablly cause error or memory leak");
        }
        disposed = true;
        ActivityHelper.getInstance().removeListener(this);
    }

    /**
     * Any exception from the PurchaseInfo constructor is wrapped in an SDKException with code 4,
     * and the message includes the purchase JSON.
     */
    private PurchaseInfo toPurchase(PaymentInfo info) throws SDKException {
        try {
            return new PurchaseInfo(productTypeName(info.productType), info.purchaseInfo, info.purchaseSignature);
        } catch (Exception e) {
            throw new SDKException(4, 0, "paymentInfo is wrong, the purchase json is:" + info.purchaseInfo);
        }
    }

    private PaymentInfo toPaymentInfo(PurchaseInfo purchase) {
        PaymentInfo paymentInfo = new PaymentInfo();
        fillPaymentInfo(purchase, paymentInfo);
        return paymentInfo;
    }

    /**
     * localePrice holds the price string from the SKU details, and the numeric price is set to 0.
     */
    private ProductInfo toProductInfo(SkuDetails sku) {
        ProductInfo productInfo = new ProductInfo();
        productInfo.productId = sku.getProductId();
        productInfo.productType = parseProductType(sku.getType());
        productInfo.localePrice = sku.getPrice();
        productInfo.price = 0;
        productInfo.description = sku.getDescription();
        productInfo.title = sku.getTitle();
        return productInfo;
    }

    /**
     * Only 1 maps to "subs". Every other code, including 3, maps to "inapp"; for example, 3 gives
     * "inapp".
     */
    private String productTypeName(int productType) {
        switch (productType) {
            case 1:
                return "subs";
            case 2:
                return "inapp";
        }
        return "inapp";
    }

    /**
     * The original purchase JSON is stored both as the receipt and as purchaseInfo. toPurchase
     * reads purchaseInfo and purchaseSignature back, so a payment returned here can be passed to
     * startPayment to consume it.
     */
    private void fillPaymentInfo(PurchaseInfo purchase, PaymentInfo paymentInfo) {
        paymentInfo.productId = purchase.getProductId();
        paymentInfo.paymentId = purchase.getOrderId();
        paymentInfo.productType = parseProductType(purchase.getType());
        paymentInfo.purchaseSignature = purchase.getSignature();
        paymentInfo.purchaseReceipt = purchase.getOriginalJson();
        paymentInfo.purchaseInfo =paymentInfo.purchaseReceipt;
    }

    // maps a billing item type to the plugin's product type code
    private int parseProductType(String type) {
        // This is the inverse of productTypeName: "inapp" gives 2, "subs" gives 1, and any other
        // string gives 3. A null type throws NullPointerException from the string switch.
        switch (type) {
            case "inapp":
                return 2;
            case "subs":
                return 1;
        }
        return 3;
    }

    /**
     * Holds the service codes that getRequiredPermissions returns; the list starts empty until
     * canHandle finds a match.
     */
    private class ServiceConfig {
        public int[] services = new int[0];
    }
}
