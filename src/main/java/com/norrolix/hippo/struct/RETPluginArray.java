/*
 * Wraps an array of PluginDefine entries under the JSON key allPlugins and passes each element to
 * PluginDefine.decode or encode. Both directions treat an empty list as absent. decode maps an
 * empty JSON array to a null field. encode puts a null value for an empty Java array, and org.json
 * removes the key in that case, so no key is written.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RETPluginArray {
    public PluginDefine[] allPlugins;

    public RETPluginArray(){
        allPlugins=null;
    }

    public static RETPluginArray decode(JSONObject post) {
        RETPluginArray dec=null;
        try{
           dec=new RETPluginArray();
           if (post.has("allPlugins")){
                JSONArray jsonlist=post.getJSONArray("allPlugins");
                // An empty JSON array yields null rather than a zero-length array, the same value
                // as when the key is missing.
                if (jsonlist == null || jsonlist.length() == 0){
                    dec.allPlugins =null;
                }
                else{
                    PluginDefine[] list=new PluginDefine[jsonlist.length()];
                    for (int i=0;i<jsonlist.length();++i){
                        // Each element must be a JSON object; getJSONObject throws otherwise,
                        // which makes the whole decode return null.
                        JSONObject item=jsonlist.getJSONObject(i);
                        if (item==null){
                            list[i]=null;
                            continue;
                        }
                        list[i]=PluginDefine.decode(item);
                    }
                    dec.allPlugins =list;
                }
            }
        }catch(Exception ex){
            PluginUtils.logVerbose("exception while Deserialize RETPluginArray, ex = ", ex.toString());
            dec = null;
        }
        return dec;
    }

    public JSONObject encode( ) {
        JSONObject post =new JSONObject();
        try{
            if(allPlugins!=null){
                PluginDefine[] list= this.allPlugins;
                JSONArray jsonlist=null;
                if (list == null || list.length == 0) {

                } else {
                    jsonlist = new JSONArray();
                    // Null entries are skipped, so the JSON array can be shorter than the Java
                    // array: three entries with one null encode as a two-element array.
                    for (int i = 0; i < list.length; ++i) {
                        PluginDefine item = list[i];
                        if (item != null) {
                            jsonlist.put(item.encode());
                        }
                    }
                }
                post.put("allPlugins",jsonlist);
            }
        }catch (Exception ex){
            PluginUtils.logVerbose("exception while Serialize RETPluginArray, ex = ", ex.toString());
        }
        return post;
    }

}
