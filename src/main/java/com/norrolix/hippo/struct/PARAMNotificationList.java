/*
 * Wraps an array of PARAMNotification for JSON transfer, passing each element to
 * PARAMNotification.decode and encode. Empty and absent arrays both decode to null, and a null or
 * empty array is encoded without a notifications key.
 */
package com.norrolix.hippo.struct;

import com.norrolix.hippo.common.PluginUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PARAMNotificationList
{
	public PARAMNotification[] notifications;
	
	public PARAMNotificationList()
	{
		notifications = null;
	}
	
	public static PARAMNotificationList decode(JSONObject jObj)
	{
		try
		{
			PARAMNotificationList obj = new PARAMNotificationList();
			
			if (jObj.has("notifications"))
			{
				JSONArray jArrayNotifications = jObj.getJSONArray("notifications");
				if (jArrayNotifications == null || jArrayNotifications.length() == 0)
				{
					obj.notifications = null;
				}
				else
				{
					obj.notifications = new PARAMNotification[jArrayNotifications.length()];
					for (int i = 0; i < jArrayNotifications.length(); i++)
					{
						// PARAMNotification.decode catches its own errors and returns null, so one
						// bad entry leaves a null slot rather than failing the list. For example,
						// [{...}, {"badgeCount":"x"}] gives length 2 with slot 1 null. A
						// non-object element makes getJSONObject throw, and then the whole list
						// decodes to null.
						JSONObject jObjNotifications = jArrayNotifications.getJSONObject(i);
						if (jObjNotifications == null)
						{
							obj.notifications[i] = null;
						}
						else
						{
							obj.notifications[i] = PARAMNotification.decode(jObjNotifications);
						}
					}
				}
			}
			
			return obj;
		} 
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Deserialize PARAMNotificationList, ex = ", ex.toString());
			return null;
		}
	}
	
	public JSONObject encode() {
		JSONObject jObj = new JSONObject();
		try 
		{
			if (this.notifications != null)
			{
				JSONArray jArrayNotifications = null;
				if (this.notifications != null && this.notifications.length != 0)
				{
					jArrayNotifications = new JSONArray();
					for (int i = 0; i < this.notifications.length; i++)
					{
						// Null slots are dropped, so an array with a null in the middle encodes
						// shorter and decodes back without it.
						if (this.notifications[i] != null)
						{
							JSONObject jObjNotifications = this.notifications[i].encode();

							jArrayNotifications.put(jObjNotifications);
						}
					}
				}
				jObj.put("notifications", jArrayNotifications);
			}
		}
		catch (Exception ex) 
		{
			PluginUtils.logVerbose("exception while Serialize PARAMNotificationList, ex = ", ex.toString());
		}
		return jObj;
	}
}
