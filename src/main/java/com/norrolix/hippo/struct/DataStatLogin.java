/*
 * Carries one optional user id and converts it to and from a JSONObject under the key userId.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class DataStatLogin {
    public String userId = null;
    /**
     * A missing key leaves userId null; a null argument or a wrong-typed value is caught, logged,
     * and makes the result null.
     */
    public static DataStatLogin decode(JSONObject json) {
        try{
            DataStatLogin retVal = new DataStatLogin();
            if(json.has("userId")) {
                retVal.userId = json.getString("userId");
            }
            return  retVal;
        } catch (Exception e){
            PluginUtils.logVerbose("exception while Deserialize DataStatLogin, ex = ",e.toString());
            return  null;
        }
    }

    /**
     * With userId null the result is an empty JSONObject, not null.
     */
    public JSONObject encode() {
        JSONObject json = new JSONObject();
        try {
            if(null != userId){
                json.put("userId",userId);
            }
        } catch (Exception e){
            PluginUtils.logVerbose("exception while Serialize DataStatLogin, ex = ",e.toString());
        }
        return  json;
    }

}
