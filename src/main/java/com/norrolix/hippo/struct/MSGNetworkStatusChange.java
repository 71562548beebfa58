/*
 * Holds a network status event with an int newStatus, an int msg, plugin and context strings and
 * an optional SDKError, and converts it to and from a JSONObject under keys matching the field
 * names. The error travels as SDKError's own encoded object.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class MSGNetworkStatusChange {
    public int newStatus = 0;
    public int msg = 0;
    public String pluginId = null;
    public String context = null;
    public SDKError error = null;
    /**
     * Absent keys leave their fields at 0 or null. Any getter exception, including one from a
     * non-object error value, makes the method log and return null instead of a partial event.
     */
    public static MSGNetworkStatusChange decode(JSONObject json) {
        try{
            MSGNetworkStatusChange retVal = new MSGNetworkStatusChange();
            if(json.has("newStatus")) {
                retVal.newStatus = json.getInt("newStatus");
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
            PluginUtils.logVerbose("exception while Deserialize MSGNetworkStatusChange, ex = ",e.toString());
            return  null;
        }
    }

    /**
     * Both ints are always written, so a decoded-then-encoded event keeps an explicit newStatus 0
     * even when the input omitted it.
     */
    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("newStatus",newStatus);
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
            PluginUtils.logVerbose("exception while Serialize MSGNetworkStatusChange, ex = ",e.toString());
        }
        return  json;
    }

}
