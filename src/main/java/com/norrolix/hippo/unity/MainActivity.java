/*
 * Extends Unity's player activity to capture logcat output into files and to pass activity events
 * to the shared ActivityHelper. Before super.onCreate it clears the log buffer and logs marker
 * lines with a random id. It then keeps the newest earlier log file as console.previous.log in the
 * external cache directory and starts a logcat process that writes to a new file named by the
 * current time. onDestroy stops that process. Failures in log setup are only logged, so the
 * activity still starts without a log file.
 */
package com.norrolix.hippo.unity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norrolix.hippo.common.ActivityHelper;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MainActivity extends UnityPlayerActivity {

    /**
     * The running logcat -f process; it is null when setup failed and after onDestroy.
     */
    private Process logProcess;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("dd-MM-yyy HH:mm:ss");
            Date nowDate = new Date(System.currentTimeMillis());
            // waitFor makes the clear finish before the marker lines are logged, so the markers
            // are not wiped and the new log file starts from this launch.
            Runtime.getRuntime().exec("logcat -c").waitFor();
            Log.d("HippoJava",sDateFormat.format(nowDate));
            Log.d("HippoJava","************************Hello, Hippo is here!***************************");
            Log.d("HippoJava", ">>>>>HippoLogUUID{"+UUID.randomUUID().toString()+"}<<<<<");

            String cacheDirPath = this.getExternalCacheDir().getAbsolutePath();
            String logDirPath = cacheDirPath + "/oldlogs";
            String previousLogPath = cacheDirPath + "/console.previous.log";
            File previousLog = null;
            File logDir = new File(logDirPath);
            if (!logDir.exists()) {
                logDir.mkdir();
            } else {
                // keep only the newest log file (by name), delete the others
                File[] files = logDir.listFiles();
                File newest = null, older = null;
                // File names are millisecond timestamps written below, so string comparison orders
                // them by time while they have equal length. Each file either becomes the new
                // newest, in which case the previous newest is deleted, or is deleted itself, so
                // only the newest file is left unattempted.
                for (int i = 0; i < files.length; i ++) {
                    File file = files[i];
                    if (file.isFile()) {
                        if(newest == null || newest.getName().compareTo(file.getName()) < 0) {
                            older = newest;
                            newest = file;
                        } else {
                            older = file;
                        }
                        if (older != null) {
                            Log.v("HippoJava", "delete useless log " + older.getName());
                            older.delete();
                        }
                    }
                }
                if (newest != null) {
                    previousLog = new File(previousLogPath);
                    Log.v("HippoJava", "rename old log " + newest.getAbsolutePath() + " to previous log " + previousLog.getAbsolutePath());
                    if (previousLog.exists()) {
                        previousLog.delete();
                    }
                    newest.renameTo(previousLog);
                }
            }
            // Naming the file by currentTimeMillis lets the next launch pick it as the newest by
            // name.
            String filePath = logDirPath + "/" + System.currentTimeMillis();
            Log.v("HippoJava", "write log to " + filePath);
            logProcess = Runtime.getRuntime().exec("logcat -f " + filePath);
        } catch (Exception e) {
            Log.w("HippoJava", "except happened when open log, log will not be recorded", e);
        }

        super.onCreate(savedInstanceState);
        Log.d("HippoMainActivity", "onCreate called!");
        ActivityHelper.getInstance().attachActivity(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if(logProcess != null) {
            logProcess.destroy();
            logProcess = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.getInstance().onDestroy();
    }
}
