/*
 * Exposes five payment entry points that take JSON text and an opaque context string, pass the
 * work to payment plugins through walkPlugins, and report every outcome through CallbackManager.
 * The three calls with parameters first decode their JSON; a syntax error or a null decode result
 * is answered at once with an error code 4 reply, and the call stops. Each visited plugin gets a
 * callback that stamps its plugin id and the caller's context on the result before sending it.
 * When no plugin is visited, a single error code 7 reply with the same context is sent instead.
 */
package com.norrolix.hippo.common;

import com.norrolix.hippo.struct.MSGPayment;
import com.norrolix.hippo.struct.MSGPaymentArray;
import com.norrolix.hippo.struct.MSGProductArray;
import com.norrolix.hippo.struct.PARAMPay;
import com.norrolix.hippo.struct.PARAMProductArray;
import com.norrolix.hippo.struct.PaymentInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付服务调用器
 */
public class PayServiceCaller extends BaseServiceCaller {
    public PayServiceCaller(PluginManager manager) {
        super(manager, 2);
    }

    /**
     * 完成一项充值
     */
    public void Plugin_consume(String paymentInfoJsonStr, final String context)
    {
        PluginUtils.logVerbose("Plugin_consume:");
        PluginUtils.logVerbose(paymentInfoJsonStr);

        final PaymentInfo paymentInfo;
        // msg is used only for the synchronous error replies; successful results arrive as fresh
        // objects from the plugin callbacks.
        final MSGPayment msg = new MSGPayment();
        msg.context = context;
        try {
            // JSONObject throws JSONException for text that is not a JSON object; a null result
            // from PaymentInfo.decode is handled separately just below.
            paymentInfo = PaymentInfo.decode(new JSONObject(paymentInfoJsonStr));
            if (paymentInfo == null) {
                msg.error = PluginUtils.newSDKError(4, 0, "paymentInfo is wrong:");
                msg.context = context;
                manager.getCallbackManager().sendConsumeOver(msg);
                return;
            }
        } catch (JSONException ex) {
            PluginUtils.logWarning("Plugin_consume ----> param error!");
            msg.error = PluginUtils.newSDKError(4, 0, "parameter error " + ex.toString());
            msg.context = context;
            manager.getCallbackManager().sendConsumeOver(msg);
            return;
        }

        // The visitor returns true, so every plugin that walkPlugins offers starts the consume
        // flow and each sends its own consume reply.
        final int callCount = walkPlugins(new PluginManager.PluginVisitor<IPayService>() {
            @Override
            public boolean visit(IPayService plugin) {
                final String pluginId = plugin.getPluginId();
                plugin.startPayment(paymentInfo, new IPayService.PaymentCallback() {
                    @Override
                    public void onResult(MSGPayment res) {
                        // The context is the caller's matching key: writing it on the plugin's
                        // result lets the receiver pair this asynchronous reply with its request,
                        // and the plugin id tells replies from different plugins apart.
                        res.pluginId = pluginId;
                        res.context = context;
                        manager.getCallbackManager().sendConsumeOver(res);
                    }
                });
                return true;
            }
        });
        // A positive count sends nothing here; the replies come later from the callbacks, possibly
        // on another thread, and CallbackManager moves them to the UI thread.
        if (callCount == 0) {
            PluginUtils.logWarning("Plugin_consume called, but no plugin for this!");
            msg.error = PluginUtils.newSDKError(7, 0, "no plugin avaliable");
            msg.context = context;
            manager.getCallbackManager().sendConsumeOver(msg);
        }
    }

    /**
     * 发起一次支付
     */
    public void Plugin_pay(String paramPayStr, final String context)
    {
        PluginUtils.logVerbose("Plugin_pay:");
        PluginUtils.logVerbose(paramPayStr);

        final PARAMPay param;
        final MSGPayment msg = new MSGPayment();
        // Unlike the other methods, msg.context is set only on the failure branches below, which
        // are the only places this msg is sent.
        try {
            JSONObject jparamPay = new JSONObject(paramPayStr);
            param = PARAMPay.decode(jparamPay);
            // PARAMPay.decode gives null for a request with a value of the wrong type.
            if (param == null) {
                msg.error = PluginUtils.newSDKError(4, 0, "paramPayStr is wrong");
                msg.context = context;
                manager.getCallbackManager().sendPaymentOver(msg);
                return;
            }
        } catch (JSONException ex) {
            PluginUtils.logWarning("Plugin_pay ----> param error!");
            msg.error = PluginUtils.newSDKError(4, 0, "parameter error " + ex.toString());
            msg.context = context;
            manager.getCallbackManager().sendPaymentOver(msg);
            return;
        }

        final int callCount = walkPlugins(new PluginManager.PluginVisitor<IPayService>() {
            @Override
            public boolean visit(IPayService plugin) {
                final String pluginId = plugin.getPluginId();
                plugin.pay(param, new IPayService.PayCallback() {
                    @Override
                    public void onResult(MSGPayment res) {
                        res.pluginId = pluginId;
                        res.context = context;
                        manager.getCallbackManager().sendPaymentOver(res);
                    }
                });
                // Per the PluginVisitor contract, returning false ends the walk after the first
                // plugin, so only one plugin receives pay for each request, while the other four
                // entry points go on through all plugins.
                return false;
            }
        });
        if (callCount == 0) {
            PluginUtils.logWarning("Plugin_pay called, but no plugin for this!");
            msg.error = PluginUtils.newSDKError(7, 0, "no plugin avaliable");
            msg.context = context;
            manager.getCallbackManager().sendPaymentOver(msg);
        }
    }

    /**
     * 异步查询商品列表
     */
    public void Plugin_requestProductList(String paramProductArrayJsonStr, final String context)
    {
        PluginUtils.logVerbose("Plugin_requestProductList");
        PluginUtils.logVerbose(paramProductArrayJsonStr);

        final PARAMProductArray productArray;
        final MSGProductArray msg = new MSGProductArray();
        msg.context = context;
        try {
            // A decode that yields null is answered like a JSON syntax error, with code 4 and the
            // caller's context.
            productArray = PARAMProductArray.decode(new JSONObject(paramProductArrayJsonStr));
            if(productArray == null){
                msg.error = PluginUtils.newSDKError(4, 0, "paymentInfo is wrong:");
                msg.context = context;
                manager.getCallbackManager().sendProductListOver(msg);
                return;
            }
        }catch (JSONException ex) {
            PluginUtils.logWarning("Plugin_requestProductList ----> param error!");
            msg.error = PluginUtils.newSDKError(4, 0, "parameter error " + ex.toString());
            msg.context = context;
            manager.getCallbackManager().sendProductListOver(msg);
            return;
        }
        final int callCount = walkPlugins(new PluginManager.PluginVisitor<IPayService>() {
            @Override
            public boolean visit(IPayService plugin) {
                final String pluginId =  plugin.getPluginId();
                // Each plugin answers the same product query, so the receiver may get one product
                // list per plugin, each tagged with that plugin's id.
                plugin.queryProducts(productArray, new IPayService.ProductCallback() {
                    @Override
                    public void onResult(MSGProductArray res) {
                        res.pluginId = pluginId;
                        res.context = context;
                        manager.getCallbackManager().sendProductListOver(res);
                    }
                });
                return true;
            }
        });

        if (callCount == 0) {
            PluginUtils.logWarning("Plugin_requestProductList called, but no plugin for this!");
            msg.error = PluginUtils.newSDKError(7, 0, "no plugin avaliable");
            msg.context = context;
            manager.getCallbackManager().sendProductListOver(msg);
        }
    }

    /**
     * 获取未完成的订单
     */
    public void Plugin_requestUnfinished(final String context)
    {
        PluginUtils.logVerbose("Plugin_requestUnfinished");

        // Takes no parameters, so there is no decode step and the only synchronous reply is the
        // no-plugin error.
        final int callCount = walkPlugins(new PluginManager.PluginVisitor<IPayService>() {
            @Override
            public boolean visit(IPayService plugin) {
                final String pluginId = plugin.getPluginId();
                // Results from restorePurchases are sent as unfinished-order messages through
                // sendUnfinishedOver.
                plugin.restorePurchases(new IPayService.PaymentListCallback() {
                    @Override
                    public void onResult(MSGPaymentArray res) {
                        res.pluginId = pluginId;
                        res.context = context;
                        manager.getCallbackManager().sendUnfinishedOver(res);
                    }
                });
                return true;
            }
        });

        if (callCount == 0) {
            PluginUtils.logWarning("Plugin_requestUnfinished called, but no plugin for this!");
            MSGPaymentArray msg = new MSGPaymentArray();
            msg.error = PluginUtils.newSDKError(7, 0, "no plugin avaliable");
            msg.context = context;
            manager.getCallbackManager().sendUnfinishedOver(msg);
        }
    }

    /**
     * 异步查询可恢复的订单
     */
    public void Plugin_restore(final String context)
    {
        PluginUtils.logVerbose("Plugin_restore:");

        final int callCount = walkPlugins(new PluginManager.PluginVisitor<IPayService>() {
            @Override
            public boolean visit(IPayService plugin) {
                final String pluginId = plugin.getPluginId();
                // Here queryPaymentList feeds sendRestoreOver; this pairing of plugin method and
                // message kind differs from the one in Plugin_requestUnfinished.
                plugin.queryPaymentList(new IPayService.RestoreCallback() {
                    @Override
                    public void onResult(MSGPaymentArray res) {
                        res.pluginId =  pluginId;
                        res.context = context;
                        manager.getCallbackManager().sendRestoreOver(res);
                    }
                });
                return true;
            }
        });

        // A new MSGPaymentArray is built only in this branch, since there is no earlier parse step
        // that would need one.
        if(callCount == 0){
            PluginUtils.logWarning("Plugin_restore called, but no plugin for this!");
            MSGPaymentArray msg = new MSGPaymentArray();
            msg.error = PluginUtils.newSDKError(7, 0, "no plugin avaliable");
            msg.context = context;
            manager.getCallbackManager().sendRestoreOver(msg);
        }
    }
}
