/*
 * Holds an ad unit record (two optional strings and an int) and converts it to and from a
 * JSONObject whose keys match the field names; decode builds an instance from JSON and encode
 * writes one back under the same keys.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class AdsUnitDefine {
    public String unitId = null;
    public String pluginId = null;
    public int type = 0;
    /**
     * An absent key leaves the field at its default, null or 0. A wrong-typed value or a null json
     * argument throws inside the try, so the call logs and returns null rather than a partly
     * filled object.
     */
    public static AdsUnitDefine decode(JSONObject json) {
        try{
            AdsUnitDefine retVal = new AdsUnitDefine();
            if(json.has("unitId")) {
                retVal.unitId = json.getString("unitId");
            }
            if(json.has("pluginId")) {
                retVal.pluginId = json.getString("pluginId");
            }
            if(json.has("type")) {
                retVal.type = json.getInt("type");
            }
            return  retVal;
        } catch (Exception e){
            PluginUtils.logVerbose("exception while Deserialize AdsUnitDefine, ex = ",e.toString());
            return  null;
        }
    }

    /**
     * Null strings are left out while type is always written, so a default instance encodes as
     * just type 0.
     */
    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            if(null != unitId){
                json.put("unitId",unitId);
            }
            if(null != pluginId){
                json.put("pluginId",pluginId);
            }
            json.put("type",type);
        } catch (Exception e){
            PluginUtils.logVerbose("exception while Serialize AdsUnitDefine, ex = ",e.toString());
        }
        return  json;
    }

}
