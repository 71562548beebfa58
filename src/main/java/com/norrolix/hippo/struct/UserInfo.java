/*
 * Carries a user's id, name, token, email, an integer status and an integer permission list to and
 * from a JSON object with matching keys. The strings and the list are optional in both directions:
 * decode leaves missing ones null and encode omits null ones. status defaults to 0 and is always
 * encoded. An empty permission list becomes null on decode and is dropped on encode.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo {
    public String userId;
    public String userName;
    public String userToken;
    public String email;
    public int status;
    public int[] userPermissions;

    public UserInfo(){
        userId=null;
        userName=null;
        userToken=null;
        email=null;
        status=0;
        userPermissions=null;
    }

    public static UserInfo decode(JSONObject post) {
        UserInfo dec=null;
        try{
           dec=new UserInfo();
           if (post.has("userId")){
                dec.userId=post.getString("userId");
            }
           if (post.has("userName")){
                dec.userName=post.getString("userName");
            }
           if (post.has("userToken")){
                dec.userToken=post.getString("userToken");
            }
           if (post.has("email")){
                dec.email=post.getString("email");
            }
           if (post.has("status")){
                dec.status=post.getInt("status");
            }
           if (post.has("userPermissions")){
                JSONArray jsonlist=post.getJSONArray("userPermissions");
                // An empty array becomes null, not a zero-length int array, which matches the case
                // where the key is absent.
                if (jsonlist == null || jsonlist.length() == 0){
                    dec.userPermissions =null;
                }
                else{
                    int[] list=new int[jsonlist.length()];
                    for (int i=0;i<jsonlist.length();++i){
                        // If getInt cannot convert an element to int it throws, and the whole
                        // decoded object is discarded and null is returned.
                        list[i]=jsonlist.getInt(i);
                    }
                    dec.userPermissions =list;
                }
            }
        }catch(Exception ex){
            PluginUtils.logVerbose("exception while Deserialize UserInfo, ex = ", ex.toString());
            dec = null;
        }
        return dec;
    }

    public JSONObject encode( ) {
        JSONObject post =new JSONObject();
        try{
            if (this.userId!=null){
                post.put("userId",this.userId);
            }
            if (this.userName!=null){
                post.put("userName",this.userName);
            }
            if (this.userToken!=null){
                post.put("userToken",this.userToken);
            }
            if (this.email!=null){
                post.put("email",this.email);
            }
            // status is written even when it is 0, so an encoded object always has this key.
            post.put("status",this.status);
            if(userPermissions!=null){
                int[] list=this.userPermissions;
                // jsonlist stays null for an empty array, and putting null removes the key, so an
                // empty permission list leaves no userPermissions entry.
                JSONArray jsonlist=null;
                if (list == null || list.length == 0) {

                } else {
                    jsonlist = new JSONArray();
                    for (int i = 0; i < list.length; ++i) {
                        int item=list[i];
                        jsonlist.put(item);
                    }
                }
                post.put("userPermissions",jsonlist);
            }
        }catch (Exception ex){
            PluginUtils.logVerbose("exception while Serialize UserInfo, ex = ", ex.toString());
        }
        return post;
    }

}
