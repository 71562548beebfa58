/*
 * Wraps an ad availability event and converts it both ways with JSON. The event holds an optional
 * AdsUnitDefine, a boolean new state, an int msg, plugin and context strings, and an optional
 * SDKError. Nested objects go through their own decode and encode, so the adsUnit key holds the
 * full AdsUnitDefine shape. Missing keys fall back to the field defaults, which is false for
 * newAvailability.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class MSGAdsAvailabilityChanged {
    public AdsUnitDefine adsUnit = null;
    public boolean newAvailability = false;
    public int msg = 0;
    public String pluginId = null;
    public String context = null;
    public SDKError error = null;
    /**
     * A failure in any top-level getter makes the whole method return null. A failure inside
     * AdsUnitDefine.decode only leaves adsUnit null while the remaining fields are still read,
     * because that method catches its own errors.
     */
    public static MSGAdsAvailabilityChanged decode(JSONObject json) {
        try{
            MSGAdsAvailabilityChanged retVal = new MSGAdsAvailabilityChanged();
            // getJSONObject throws when the value under adsUnit is not an object, which sends
            // control to the catch below.
            if(json.has("adsUnit")) {
                JSONObject jsonAdsUnit = json.getJSONObject("adsUnit");
                if(null == jsonAdsUnit){
                    retVal.adsUnit = null;
                } else {
                    retVal.adsUnit = AdsUnitDefine.decode(jsonAdsUnit);
                }
            }
            if(json.has("newAvailability")) {
                retVal.newAvailability = json.getBoolean("newAvailability");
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
            PluginUtils.logVerbose("exception while Deserialize MSGAdsAvailabilityChanged, ex = ",e.toString());
            return  null;
        }
    }

    /**
     * newAvailability and msg are always written. Nested units go out as their own encoded
     * JSONObject, so a null adsUnit or error leaves its key out entirely.
     */
    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            if(null != adsUnit){
                json.put("adsUnit",adsUnit.encode());
            }
            json.put("newAvailability",newAvailability);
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
            PluginUtils.logVerbose("exception while Serialize MSGAdsAvailabilityChanged, ex = ",e.toString());
        }
        return  json;
    }

}
