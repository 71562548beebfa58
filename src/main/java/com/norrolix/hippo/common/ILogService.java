/*
 * Contract for a log reporting plugin: it sends a decoded error report or a log file that already
 * exists.
 */
package com.norrolix.hippo.common;

import com.norrolix.hippo.struct.PARAMErrorReport;

import java.io.File;

/*
 * LOG接口定义，实现一者为LOG上报系统供应方
 */
public interface ILogService extends IPlugin {
	void sendErrorReport(PARAMErrorReport errorReport);
	void sendLog(File logFile);
}
