/*
 * Wraps a payment list message with an array of PaymentInfo, an int msg, plugin and context
 * strings and an optional SDKError, and converts it to and from a JSONObject. The array maps to a
 * JSONArray of encoded PaymentInfo objects, each element going through PaymentInfo's own decode or
 * encode. An empty array and a null array are treated alike in both directions, and null entries
 * are dropped on encode, so a round trip can shorten the array.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSGPaymentArray {
    public PaymentInfo[] paymentInfos = null;
    public int msg = 0;
    public String pluginId = null;
    public String context = null;
    public SDKError error = null;
    /**
     * Absent keys keep the defaults null or 0. Any exception from a getter, including one thrown
     * for a single bad array element, discards the whole message and returns null.
     */
    public static MSGPaymentArray decode(JSONObject json) {
        try{
            MSGPaymentArray retVal = new MSGPaymentArray();
            if(json.has("paymentInfos")) {
                JSONArray jsonPaymentInfos = json.getJSONArray("paymentInfos");
                // An absent key and an empty array both leave paymentInfos null, so this method
                // never produces a zero-length array.
                if(null == jsonPaymentInfos || jsonPaymentInfos.length() == 0){
                    retVal.paymentInfos = null;
                } else {
                    PaymentInfo[] array = new PaymentInfo[jsonPaymentInfos.length()];
                    for(int i = 0; i < jsonPaymentInfos.length(); i++) {
                        // An element that is not a JSON object, including a JSON null, throws here
                        // and fails the entire decode rather than just that slot.
                        JSONObject element = jsonPaymentInfos.getJSONObject(i);
                        if(null == element){
                            array[i] = null;
                        } else {
                            array[i] = PaymentInfo.decode(element);
                        }
                    }
                    retVal.paymentInfos = array;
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
            PluginUtils.logVerbose("exception while Deserialize MSGPaymentArray, ex = ",e.toString());
            return  null;
        }
    }

    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            if(null != paymentInfos){
                JSONArray jsonPaymentInfos = null;
                // A zero-length array ends up null here. org.json's put with a null value leaves
                // the key out, so an empty array and a null field encode alike.
                if(paymentInfos == null || paymentInfos.length == 0){
                    jsonPaymentInfos = null;
                } else {
                    jsonPaymentInfos = new JSONArray();
                    for(int i = 0; i < paymentInfos.length; i++) {
                        // Null entries are skipped, so the JSON array can be shorter than the
                        // field. For example, {a, null, b} encodes as two entries and decodes as a
                        // length-2 array. If every entry is null, the empty JSONArray decodes back
                        // as null.
                        if(null != paymentInfos[i]) {
                            jsonPaymentInfos.put(paymentInfos[i].encode());
                        }
                    }
                }
                json.put("paymentInfos",jsonPaymentInfos);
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
            PluginUtils.logVerbose("exception while Serialize MSGPaymentArray, ex = ",e.toString());
        }
        return  json;
    }

}
