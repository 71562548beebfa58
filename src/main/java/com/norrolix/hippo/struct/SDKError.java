/*
 * Holds an error code, a channel error number and a message, each mapped to a JSON key of the same
 * name. Both integers default to 0 and are written by encode even when 0, while the message is
 * written only when non-null. decode keeps 0 for any missing integer key.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class SDKError {
    public int err;
    public int channelErrno;
    public String errmsg;

    public SDKError(){
        err=0;
        channelErrno=0;
        errmsg=null;
    }

    /**
     * If getInt or getString throws on a present key, decode returns null rather than a partly
     * filled object.
     */
    public static SDKError decode(JSONObject post) {
        SDKError dec=null;
        try{
           dec=new SDKError();
           if (post.has("err")){
                dec.err=post.getInt("err");
            }
           if (post.has("channelErrno")){
                dec.channelErrno=post.getInt("channelErrno");
            }
           if (post.has("errmsg")){
                dec.errmsg=post.getString("errmsg");
            }
        }catch(Exception ex){
            PluginUtils.logVerbose("exception while Deserialize SDKError, ex = ", ex.toString());
            dec = null;
        }
        return dec;
    }

    public JSONObject encode( ) {
        JSONObject post =new JSONObject();
        try{
            post.put("err",this.err);
            post.put("channelErrno",this.channelErrno);
            if (this.errmsg!=null){
                post.put("errmsg",this.errmsg);
            }
        }catch (Exception ex){
            PluginUtils.logVerbose("exception while Serialize SDKError, ex = ", ex.toString());
        }
        return post;
    }

}
