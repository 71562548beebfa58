/*
 * Holds one purchase record of eight optional strings and three ints and maps it field by field to
 * and from a JSONObject whose keys equal the field names. decode reads each key only when it is
 * present, so the JSON may carry any subset of them. encode writes the strings only when they are
 * non-null, but always writes revenue, count and productType, so a decoded and re-encoded record
 * keeps its ints and drops only absent strings.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class DataStatPurchase {
    public String userId = null;
    public int revenue = 0;
    public String productId = null;
    public String payload = null;
    public String desc = null;
    public String paymentId = null;
    public int count = 0;
    public int productType = 0;
    public String purchaseReceipt = null;
    public String purchaseSignature = null;
    public String purchaseInfo = null;
    /**
     * Keys are read independently, and missing ones keep their defaults. A single bad value
     * anywhere, such as an object under productId, discards every field read so far and yields
     * null, so callers must check the result. getInt narrows a fractional number to an int, so a
     * JSON revenue of 9.99 arrives as 9.
     */
    public static DataStatPurchase decode(JSONObject json) {
        try{
            DataStatPurchase retVal = new DataStatPurchase();
            if(json.has("userId")) {
                retVal.userId = json.getString("userId");
            }
            if(json.has("revenue")) {
                retVal.revenue = json.getInt("revenue");
            }
            if(json.has("productId")) {
                retVal.productId = json.getString("productId");
            }
            if(json.has("payload")) {
                retVal.payload = json.getString("payload");
            }
            if(json.has("desc")) {
                retVal.desc = json.getString("desc");
            }
            if(json.has("paymentId")) {
                retVal.paymentId = json.getString("paymentId");
            }
            if(json.has("count")) {
                retVal.count = json.getInt("count");
            }
            if(json.has("productType")) {
                retVal.productType = json.getInt("productType");
            }
            if(json.has("purchaseReceipt")) {
                retVal.purchaseReceipt = json.getString("purchaseReceipt");
            }
            if(json.has("purchaseSignature")) {
                retVal.purchaseSignature = json.getString("purchaseSignature");
            }
            if(json.has("purchaseInfo")) {
                retVal.purchaseInfo = json.getString("purchaseInfo");
            }
            return  retVal;
        } catch (Exception e){
            PluginUtils.logVerbose("exception while Deserialize DataStatPurchase, ex = ",e.toString());
            return  null;
        }
    }

    /**
     * Because the ints are always emitted, decoding this output returns the same ints, and absent
     * strings come back as null, which matches their defaults. If a put throws, the error is
     * logged and the keys added before it are still returned.
     */
    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            if(null != userId){
                json.put("userId",userId);
            }
            json.put("revenue",revenue);
            if(null != productId){
                json.put("productId",productId);
            }
            if(null != payload){
                json.put("payload",payload);
            }
            if(null != desc){
                json.put("desc",desc);
            }
            if(null != paymentId){
                json.put("paymentId",paymentId);
            }
            json.put("count",count);
            json.put("productType",productType);
            if(null != purchaseReceipt){
                json.put("purchaseReceipt",purchaseReceipt);
            }
            if(null != purchaseSignature){
                json.put("purchaseSignature",purchaseSignature);
            }
            if(null != purchaseInfo){
                json.put("purchaseInfo",purchaseInfo);
            }
        } catch (Exception e){
            PluginUtils.logVerbose("exception while Serialize DataStatPurchase, ex = ",e.toString());
        }
        return  json;
    }

}
