/*
 * Wraps a product list message with an array of ProductInfo, an int msg, plugin and context
 * strings and an optional SDKError, and converts it to and from a JSONObject. The array becomes a
 * JSONArray whose elements are read and written by ProductInfo's own decode and encode. Null and
 * empty arrays map to the same JSON, and encode drops null entries, so a round trip can change the
 * array's length.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSGProductArray {
    public ProductInfo[] productInfos = null;
    public int msg = 0;
    public String pluginId = null;
    public String context = null;
    public SDKError error = null;
    /**
     * Missing keys keep null or 0. A null argument or any getter exception, including one from a
     * single malformed product element, makes the method log and return null for the whole
     * message.
     */
    public static MSGProductArray decode(JSONObject json) {
        try{
            MSGProductArray retVal = new MSGProductArray();
            if(json.has("productInfos")) {
                JSONArray jsonProductInfos = json.getJSONArray("productInfos");
                // Both an absent key and an empty JSON array leave productInfos null, so callers
                // never get a zero-length array from this method.
                if(null == jsonProductInfos || jsonProductInfos.length() == 0){
                    retVal.productInfos = null;
                } else {
                    ProductInfo[] array = new ProductInfo[jsonProductInfos.length()];
                    for(int i = 0; i < jsonProductInfos.length(); i++) {
                        // A non-object element, including a JSON null, throws here and aborts the
                        // whole decode instead of leaving one null slot.
                        JSONObject element = jsonProductInfos.getJSONObject(i);
                        if(null == element){
                            array[i] = null;
                        } else {
                            array[i] = ProductInfo.decode(element);
                        }
                    }
                    retVal.productInfos = array;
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
            PluginUtils.logVerbose("exception while Deserialize MSGProductArray, ex = ",e.toString());
            return  null;
        }
    }

    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            if(null != productInfos){
                JSONArray jsonProductInfos = null;
                // An empty array becomes null here, and org.json's put with a null value omits the
                // key, so empty and null fields produce the same JSON.
                if(productInfos == null || productInfos.length == 0){
                    jsonProductInfos = null;
                } else {
                    jsonProductInfos = new JSONArray();
                    for(int i = 0; i < productInfos.length; i++) {
                        // Null entries are skipped. For example, an array {p, null, q} encodes as
                        // a two-element JSONArray and decodes as a length-2 array, while an
                        // all-null array encodes as an empty JSONArray that decodes back as null.
                        if(null != productInfos[i]) {
                            jsonProductInfos.put(productInfos[i].encode());
                        }
                    }
                }
                json.put("productInfos",jsonProductInfos);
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
            PluginUtils.logVerbose("exception while Serialize MSGProductArray, ex = ",e.toString());
        }
        return  json;
    }

}
