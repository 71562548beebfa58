/*
 * Turns plugin results into JSON messages and delivers them to the receiver named
 * __PLUGIN_RECEIVER__ through a method that takes three Strings and is found by reflection. The
 * constructor looks that method up once. Each send method stamps a message code on the result,
 * encodes it and hands it to sendToUnity, which posts the call onto the UI thread of the activity
 * held by ActivityHelper, so attachActivity must have run before any result is sent.
 */
package com.norrolix.hippo.common;

import com.norrolix.hippo.struct.MSGPayment;
import com.norrolix.hippo.struct.MSGPaymentArray;
import com.norrolix.hippo.struct.MSGProductArray;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 支持各个插件调用unity
 * 汇总处理插件回调函数，统一转换成unity消息
 *
 * 所有对Unity的调用
 */
public class CallbackManager {
    private PluginManager pluginManager;
    private Method sendMessageMethod = null;

    public CallbackManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
        bindUnityMessage();
    }

    /**
     * Runs on the UI thread whatever thread the plugin callback used; any failure, including a
     * lookup that left sendMessageMethod null, is logged and the message is dropped, with nothing
     * reported back.
     */
    private void sendToUnity(final String target, final String methodName, final JSONObject jsonToSend) {
        ActivityHelper.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strToSend = jsonToSend.toString(4);

                    PluginUtils.logVerbose("CallbackManager.UnitySendMessage send:", strToSend);
                    // The receiver gets the JSON pretty-printed with a four-space indent as the
                    // third argument; null is passed as the target object, which works only for a
                    // static method.
                    sendMessageMethod.invoke(null, target, methodName, strToSend);
                } catch (Exception e) {
                    PluginUtils.logWarning("CallbackManager.UnitySendMessage Exception:", e.toString());
                }
            }
        });
    }

    /**
     * 建立和unity的消息通信
     */
    public void bindUnityMessage() {
        this.setMessageProvider("com.unity3d.player.UnityPlayer", "UnitySendMessage");
    }

    /**
     * 调用Unity，通知支付结果
     */
    public void sendPaymentOver(MSGPayment result) {
        PluginUtils.logVerbose("CallbackManager.processPayOver");
        // The msg code is the only field telling the receiver which of the five result kinds this
        // is, since every send uses the same target and method name.
        result.msg = 5;
        sendToUnity("__PLUGIN_RECEIVER__", "OnPluginMessage", result.encode());
    }

    /**
     * 调用Unity，通知获取可恢复的订单结果
     */
    public void sendRestoreOver(MSGPaymentArray result){
        PluginUtils.logVerbose("CallbackManager.processRestoreOver");
        result.msg = 6;
        sendToUnity("__PLUGIN_RECEIVER__", "OnPluginMessage", result.encode());
    }

    /**
     * 调用Unity，通知获取商品信息结果
     */
    public void sendProductListOver(MSGProductArray result){
        PluginUtils.logVerbose("CallbackManager.processGetProductListOver");
        result.msg = 9;
        sendToUnity("__PLUGIN_RECEIVER__", "OnPluginMessage", result.encode());
    }

    /**
     * 设置向Unity发送消息的接口
     * 此函数用Java反射机制，因为编译时不需要了解接口UnityPlayer。
     *
     * @param providerClassName 提供接口的类名
     * @param providerMethod 提供接口的函数名
     */
    public void setMessageProvider(String providerClassName, String providerMethod) {
        try {
            Class<?> playerClass = Class.forName(providerClassName);
            // The lookup needs a public method taking exactly three String parameters; on failure
            // the previous value is kept, null if no earlier lookup succeeded.
            sendMessageMethod = playerClass.getMethod(providerMethod, String.class, String.class, String.class);
        } catch (Exception ex) {
            PluginUtils.logWarning("CallbackManager.setMessageProvider provider:", providerClassName,
                    ",name:", providerMethod, ", exception:", ex.toString());
        }
    }

    /**
     * 调用Unity，通知完成一项充值
     */
    public void sendConsumeOver(MSGPayment result) {
        PluginUtils.logVerbose("CallbackManager.processConsumeOver");
        result.msg = 7;
        sendToUnity("__PLUGIN_RECEIVER__", "OnPluginMessage", result.encode());
    }

    /**
     * 调用Unity，通知获取未完成的订单结果
     */
    public void sendUnfinishedOver(MSGPaymentArray result){
        PluginUtils.logVerbose("CallbackManager.processGetUnfinishedOver");
        result.msg = 8;
        sendToUnity("__PLUGIN_RECEIVER__", "OnPluginMessage", result.encode());
    }
}
