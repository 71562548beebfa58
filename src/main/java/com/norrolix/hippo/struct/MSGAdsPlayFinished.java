/*
 * Represents an ad-playback-finished event: an optional AdsUnitDefine, an int msg, plugin and
 * context strings, and an optional SDKError, each mapped to a same-named JSON key. decode and
 * encode hand the nested ad unit and error to those classes' own methods, so the shapes match in
 * both directions.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class MSGAdsPlayFinished {
    public AdsUnitDefine adsUnit = null;
    public int msg = 0;
    public String pluginId = null;
    public String context = null;
    public SDKError error = null;
    /**
     * A missing key leaves its field at null or 0. A null argument or any getter that throws is
     * caught and logged, and the method returns null. A broken adsUnit body yields a null adsUnit,
     * since AdsUnitDefine.decode returns null on failure.
     */
    public static MSGAdsPlayFinished decode(JSONObject json) {
        try{
            MSGAdsPlayFinished retVal = new MSGAdsPlayFinished();
            if(json.has("adsUnit")) {
                JSONObject jsonAdsUnit = json.getJSONObject("adsUnit");
                if(null == jsonAdsUnit){
                    retVal.adsUnit = null;
                } else {
                    retVal.adsUnit = AdsUnitDefine.decode(jsonAdsUnit);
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
            PluginUtils.logVerbose("exception while Deserialize MSGAdsPlayFinished, ex = ",e.toString());
            return  null;
        }
    }

    /**
     * Every null field is skipped and msg is always present. An exception from put is logged and
     * the keys written so far are returned.
     */
    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            if(null != adsUnit){
                json.put("adsUnit",adsUnit.encode());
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
            PluginUtils.logVerbose("exception while Serialize MSGAdsPlayFinished, ex = ",e.toString());
        }
        return  json;
    }

}
