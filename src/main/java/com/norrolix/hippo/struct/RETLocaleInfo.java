/*
 * Holds four locale strings and converts them to and from a JSON object with the same key names.
 * decode reads only the keys that are present and leaves the rest null. encode omits null fields,
 * so an object decoded from partial JSON encodes back to the same subset of keys.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONObject;

public class RETLocaleInfo {
    public String language;
    public String region;
    public String currency;
    public String script;

    public RETLocaleInfo(){
        language=null;
        region=null;
        currency=null;
        script=null;
    }

    /**
     * Any exception while reading a present key makes the whole result null, so callers get either
     * every present field or nothing.
     */
    public static RETLocaleInfo decode(JSONObject post) {
        RETLocaleInfo dec=null;
        try{
           dec=new RETLocaleInfo();
           if (post.has("language")){
                dec.language=post.getString("language");
            }
           if (post.has("region")){
                dec.region=post.getString("region");
            }
           if (post.has("currency")){
                dec.currency=post.getString("currency");
            }
           if (post.has("script")){
                dec.script=post.getString("script");
            }
        }catch(Exception ex){
            PluginUtils.logVerbose("exception while Deserialize RETLocaleInfo, ex = ", ex.toString());
            dec = null;
        }
        return dec;
    }

    /**
     * Exceptions from put are only logged, and the object built up to that point is still
     * returned.
     */
    public JSONObject encode( ) {
        JSONObject post =new JSONObject();
        try{
            if (this.language!=null){
                post.put("language",this.language);
            }
            if (this.region!=null){
                post.put("region",this.region);
            }
            if (this.currency!=null){
                post.put("currency",this.currency);
            }
            if (this.script!=null){
                post.put("script",this.script);
            }
        }catch (Exception ex){
            PluginUtils.logVerbose("exception while Serialize RETLocaleInfo, ex = ", ex.toString());
        }
        return post;
    }

}
