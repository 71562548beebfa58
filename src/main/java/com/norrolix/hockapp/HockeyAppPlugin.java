/*
 * Reports crashes through the HockeyApp SDK. It registers the SDK's crash manager against
 * ActivityHelper's current activity and uploads error reports as multipart HTTP posts. canHandle
 * must succeed first, because it builds the config whose appId is used by registration and by the
 * upload URL. sendErrorReport composes a text log from the report and device data, packs it with
 * the report's log file, and hands it to a background UploadTask.
 */
package com.norrolix.hockapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.norrolix.hippo.common.ActivityHelper;
import com.norrolix.hippo.common.ActivityListener;
import com.norrolix.hippo.common.ILogService;
import com.norrolix.hippo.common.MultipartBuilder;
import com.norrolix.hippo.common.PluginUtils;
import com.norrolix.hippo.struct.PARAMErrorReport;
import com.norrolix.hippo.struct.RETFunctionCallResult;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HockeyAppPlugin implements ILogService, ActivityListener {

    /**
     * Null until canHandle parses a valid parameter, and reset to null when parsing fails; every
     * reader of config assumes it is set.
     */
    private HockeyConfig config;
    /**
     * Template for the upload endpoint; %s is replaced by config.appId in sendErrorReport.
     */
    private final String uploadUrlFormat="https://rink.hockeyapp.net/api/2/apps/%s/crashes/upload";
    @Override
    public boolean canHandle(String param) {
        config = new HockeyConfig();
        try {
            // Expects a JSON object with the string keys id and appId and an array named services;
            // a missing key throws JSONException and the plugin is rejected.
            JSONObject json = new JSONObject(param);
            config.pluginId = json.getString("id");
            config.appId = json.getString("appId");
            JSONArray permissionJson = json.getJSONArray("services");
            ArrayList<Integer> permissionArray = new ArrayList<Integer>();
            // Only service 6 is carried over: services [3, 6] gives config.services [6], and [3]
            // gives an empty array.
            if (PluginUtils.indexOf(permissionJson, 6) >= 0) {
                permissionArray.add(6);
            }
            config.services = PluginUtils.toIntArray(permissionArray);
        } catch (JSONException e) {
            config = null;
            PluginUtils.logWarning("HockeyAppPlugin.createWithParam:wrong json config", param);
            return false;
        }
        return true;
    }
    @Override
    public RETFunctionCallResult callFunction(String function, String param) {
        return null;
    }
    @Override
    public boolean hasFunction(String function) {
        return false;
    }
    @Override
    public boolean isAvailable() {
        // Adds this object as a listener and registers the crash manager on each call, and always
        // reports the plugin as available.
        ActivityHelper.getInstance().addListener(this);
        registerHockeyApp();
        return true;
    }
    @Override
    public int[] getRequiredPermissions() {
        return new int[] {6};
    }
    @Override
    public String getPluginId() {
        return "com.norrolix.hippo.hockapp.HockeyAppPlugin";
    }
    @Override
    public String getVersion() {
        return "v1.0";
    }
    @Override
    public String getPluginName() {
        return config.pluginId;
    }
    @Override
    public void release() {
        ActivityHelper.getInstance().removeListener(this);
    }
    private void registerHockeyApp() {
        CrashManager.register(
                ActivityHelper.getInstance().getActivity(),
                config.appId);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    @Override
    public void onActivityCreate(Context context) {
    }

    private class HockeyConfig {
        public String pluginId;
        public String appId;
        public int[] services;
    }
    /**
     * This is reached through ActivityListener; it registers the crash manager again instead of
     * tearing anything down.
     */
    @Override
    public void onDestroy() {
        registerHockeyApp();
    }
    @Override
    public void sendLog(File file) {
    }

    @Override
    public void sendErrorReport(PARAMErrorReport report) {
        SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MM-yyy HH:mm:ss");
        Date date=new Date(System.currentTimeMillis());
        // The report's time is in seconds and Date takes milliseconds; without a positive value
        // the current time is used.
        if(report.utcTimeInSeconds>0){
            date=new Date(report.utcTimeInSeconds*1000L);
        }
        StringBuilder sb = new StringBuilder();
        // A missing or empty game version is set on the caller's report object from the package
        // versionName, or to undefined if that lookup throws.
        if (report.gameVersion == null || report.gameVersion.isEmpty()){
            try{
            report.gameVersion=""+ActivityHelper.getInstance().getActivity().getPackageManager().getPackageInfo(ActivityHelper.getInstance().getActivity().getPackageName(), 0).versionName;
            }
            catch (Exception ex) {
                report.gameVersion="undefined";
            }
        }
        // Builds a plain-text header with one "Key: value" line per item, then the reason, then
        // one " at " line per stack frame.
        sb.append("Package: ").append( ActivityHelper.getInstance().getActivity().getPackageName()).append("\n");
        sb.append("Version: ").append(report.gameVersion).append("\n");
        sb.append("OS: ").append(Build.VERSION.RELEASE).append("\n");
        sb.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
        sb.append("Model: ").append(Build.MODEL).append("\n");
        sb.append("Date: ").append(dateFormat.format(date)).append("\n");
        sb.append("CrashReporter Key: ").append("NONE").append("\n");
        sb.append(report.reason).append("\n");
        if (report.stackTrace!=null) {
            for (int i = 0; i < report.stackTrace.length; ++i) {
                sb.append(" at ").append(report.stackTrace[i]).append("\n");
            }
        }
        // logFilePath must be non-null, because the File constructor throws on a null path and
        // this line is outside the try.
        File file=new File(report.logFilePath);
        ReportPayload payload=new ReportPayload();
        try {
            // If any part throws, the error is only logged, and the payload still goes to the
            // upload task with whatever body was built.
            payload.body = new MultipartBuilder(Charset.forName("UTF-8"));
            payload.body.addFilePart("attachment0",file);
            payload.body.addBytesPart("description",report.description.getBytes(Charset.forName("UTF-8")),"description.txt");
            payload.body.addBytesPart("log",sb.toString().getBytes(Charset.forName("UTF-8")),"log.txt");
            payload.body.addTextPart("userID",report.userId);
            payload.body.addTextPart("contact",report.userContact);
        }catch(Exception ex) {
            PluginUtils.logVerbose("HockeyAppPlugin.sendErrorReport ----> send error"+ex.toString());
        }
        StringBuilder produceUrl=new StringBuilder();
        // Locale.US keeps the URL formatting independent of the device locale.
        Formatter urlFormatter = new Formatter(produceUrl, Locale.US);
        payload.url= urlFormatter.format(uploadUrlFormat, config.appId).toString();
        // The upload runs on AsyncTask's background thread, so this method returns before the
        // server replies, and the log line below does not confirm delivery.
        new HockeyAppPlugin.UploadTask().execute(new ReportPayload[]{payload});
        PluginUtils.logVerbose("HockeyAppPlugin.sendErrorReport ----> sent error report to server");
    }
    private class ReportPayload {
        public String url;
        public MultipartBuilder body;
    }

    /**
     * A raw AsyncTask whose argument is a ReportPayload array; only the first element is sent.
     */
    private class UploadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return this.upload((ReportPayload[])objects);
        }

        /**
         * Returns an empty string for a response code of 2xx or 3xx, the server's response message
         * for any other code, or the exception text if any step throws.
         */
        protected String upload( ReportPayload ... payloads) {
            ReportPayload payload=payloads[0];
            String msg=null;
            try {
                URL curl = new URL(payload.url);
                HttpURLConnection conn = (HttpURLConnection) curl.openConnection();
                conn.setRequestMethod("POST");
                // The header is set from the builder's computed length, and the write below is
                // checked against it, so a size mismatch throws before the response is read.
                conn.setRequestProperty("Content-Length", payload.body.getContentLength() + "");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+payload.body.getBoundary());
                OutputStream out = new BufferedOutputStream(conn.getOutputStream());
                long count=payload.body.writeTo(out);
                if(count!=payload.body.getContentLength()){
                    throw new Exception("size not equal, "+count+" vs "+payload.body.getContentLength());
                }
                out.flush();
                out.close();
                conn.connect();
                ByteArrayOutputStream bout=new ByteArrayOutputStream();
                payload.body.writeTo(bout);
                String hint=new String(bout.toByteArray(),Charset.forName("UTF-8"));
                int code = conn.getResponseCode();
                msg = conn.getResponseMessage();
                PluginUtils.logVerbose("HockeyAppPlugin.UploadURL ----> responseCode:", code,",response:",msg,":",hint);
                // Integer division maps 200 through 399 to 1: 201 and 302 count as success, while
                // 404 (quotient 2) and 199 (quotient 0) do not.
                if (code / 200 == 1) {
                    msg="";
                }
            } catch (Exception ex) {
                PluginUtils.logWarning("HockeyAppPlugin.UploadURL ----> exception:", Log.getStackTraceString(ex));
                msg = ex.toString();
            }
            return msg;
        }
    }
}
