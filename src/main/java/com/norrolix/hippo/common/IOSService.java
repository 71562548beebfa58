/*
 * Contract for an operating system plugin that answers device, version, locale, memory, network
 * and pending URL queries, and schedules or clears local notifications. OSServiceCaller asks these
 * plugins in turn, keeping the first answer and skipping empty ones for some queries.
 */
package com.norrolix.hippo.common;

import com.norrolix.hippo.struct.PARAMNotificationList;
import com.norrolix.hippo.struct.RETLocaleInfo;

/*
 * 定义了OS接口，实现者为各类系统供应商
 */

public interface IOSService extends IPlugin {
	String getOSVersion();

	String getDeviceModel();

	String getDeviceId();

	RETLocaleInfo getLocale();
	void scheduleLocalNotifications(PARAMNotificationList list);
	void clearLocalNotifications();
	long getTotalRAMInBytes();
	String getBundleVersion();
	String getBuildVersion();

	String getLastLogPath();

	int getNetworkStatus();
	String getUnprocessedURLRequest();
}
