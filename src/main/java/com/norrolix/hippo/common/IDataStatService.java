/*
 * Contract for a statistics plugin: it supplies a tracked id and records named events with a
 * numeric value and optional JSON details.
 */
package com.norrolix.hippo.common;

import org.json.JSONObject;

/*
 * 数据统计接口定义，实现一者为各类数据统计系统的供应方
 */

public interface IDataStatService extends IPlugin {
	String getTrackeeId();
	void trackEvent(String eventName, long eventValue, JSONObject infoStr);
}
