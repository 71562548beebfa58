/*
 * Wraps a payment message with an optional PaymentInfo, an int msg, plugin and context strings and
 * an optional SDKError, and converts it to and from a JSONObject. Both nested objects are read and
 * written through their own classes' decode and encode, so paymentInfo and error hold those
 * classes' JSON shapes.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class MSGPayment {
    public PaymentInfo paymentInfo = null;
    public int msg = 0;
    public String pluginId = null;
    public String context = null;
    public SDKError error = null;
    /**
     * Each key is read only when present, and missing ones keep null or 0. If any getter throws,
     * such as getJSONObject on a paymentInfo that is not an object, the whole message is dropped
     * and null is returned. PaymentInfo.decode's result is stored as returned.
     */
    public static MSGPayment decode(JSONObject json) {
        try{
            MSGPayment retVal = new MSGPayment();
            if(json.has("paymentInfo")) {
                JSONObject jsonPaymentInfo = json.getJSONObject("paymentInfo");
                if(null == jsonPaymentInfo){
                    retVal.paymentInfo = null;
                } else {
                    retVal.paymentInfo = PaymentInfo.decode(jsonPaymentInfo);
                }
            }
            if(json.has("msg")) {
                retVal.msg = json.getInt("msg");
            }
            if(json.has("pluginId")) {
                retVal.pluginId = json.getString("pluginId");
            }
            if(json.has("context")) {
                retVal.context = json.getString("context");
            }
            if(json.has("error")) {
                JSONObject jsonError = json.getJSONObject("error");
                if(null == jsonError){
                    retVal.error = null;
                } else {
                    retVal.error = SDKError.decode(jsonError);
                }
            }
            return  retVal;
        } catch (Exception e){
            PluginUtils.logVerbose("exception while Deserialize MSGPayment, ex = ",e.toString());
            return  null;
        }
    }

    /**
     * msg is always written. paymentInfo and error are nested as their own encoded JSONObject and
     * omitted when null.
     */
    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            if(null != paymentInfo){
                json.put("paymentInfo",paymentInfo.encode());
            }
            json.put("msg",msg);
            if(null != pluginId){
                json.put("pluginId",pluginId);
            }
            if(null != context){
                json.put("context",context);
            }
            if(null != error){
                json.put("error",error.encode());
            }
        } catch (Exception e){
            PluginUtils.logVerbose("exception while Serialize MSGPayment, ex = ",e.toString());
        }
        return  json;
    }

}
