/*
 * Carries a plugin id and a result string to and from a JSON object: decode fills a new instance
 * from whichever of the two keys are present, and encode writes back only the non-null fields, so
 * a decode then encode keeps the same set of keys.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class RETFunctionCallResult {
    public String pluginId;
    public String result;

    public RETFunctionCallResult(){
        pluginId=null;
        result=null;
    }

    /**
     * Absent keys leave the field null; if reading a present key throws, the whole result is null
     * instead of a partly filled object.
     */
    public static RETFunctionCallResult decode(JSONObject post) {
        RETFunctionCallResult dec=null;
        try{
           dec=new RETFunctionCallResult();
           if (post.has("pluginId")){
                dec.pluginId=post.getString("pluginId");
            }
           if (post.has("result")){
                dec.result=post.getString("result");
            }
        }catch(Exception ex){
            PluginUtils.logVerbose("exception while Deserialize RETFunctionCallResult, ex = ", ex.toString());
            dec = null;
        }
        return dec;
    }

    public JSONObject encode( ) {
        JSONObject post =new JSONObject();
        try{
            if (this.pluginId!=null){
                post.put("pluginId",this.pluginId);
            }
            if (this.result!=null){
                post.put("result",this.result);
            }
        }catch (Exception ex){
            PluginUtils.logVerbose("exception while Serialize RETFunctionCallResult, ex = ", ex.toString());
        }
        return post;
    }

}
