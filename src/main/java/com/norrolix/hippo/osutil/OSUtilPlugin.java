/*
 * Supplies device and app facts to the host through IOSService: model, OS and app versions, a
 * hashed device id, total RAM, network type, locale, a pending deep-link URL, and scheduling or
 * clearing of local notifications. Most calls reach system services through the Activity held by
 * ActivityHelper, so that Activity must exist before they run. canHandle creates serviceConfig and
 * must run before getRequiredPermissions. isAvailable registers the listener and reads the launch
 * intent's URL, which getUnprocessedURLRequest hands out once. Scheduling records each alarm's
 * request code so clearLocalNotifications can cancel it later.
 */
package com.norrolix.hippo.osutil;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norrolix.hippo.common.ActivityHelper;
import com.norrolix.hippo.common.ActivityListener;
import com.norrolix.hippo.common.IOSService;
import com.norrolix.hippo.common.PluginUtils;
import com.norrolix.hippo.struct.PARAMNotification;
import com.norrolix.hippo.struct.PARAMNotificationList;
import com.norrolix.hippo.struct.RETFunctionCallResult;
import com.norrolix.hippo.struct.RETLocaleInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OSUtilPlugin implements IOSService, ActivityListener {

    /**
     * Deep-link URL waiting to be fetched; null when none is pending or it has already been taken.
     */
    private String pendingUrl;
    private ServiceConfig serviceConfig;
    // request codes of the alarms scheduled, for those that clearLocalNotifications' range misses
    private HashSet<Integer> scheduledIntentIds = new HashSet<Integer>();

    /**
     * Permission codes for getRequiredPermissions; stays empty unless the environment JSON lists
     * service 1.
     */
    private class ServiceConfig {
        public int[] services = new int[0];
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm that delivers the text, action and badge count to
     * LocalNotificationReceiver. The request code is 1000 plus the badge count, so two
     * notifications with the same badge count share one PendingIntent, and the later call replaces
     * the earlier alarm and its extras.
     */
    private void scheduleNotification(PARAMNotification noti) {
        PluginUtils.logVerbose("scheduleNotification begin, timeFromNow=" + noti.timeFromNowInSeconds +
                ", alertText=" + noti.text +
                ", alertAction=" + noti.action +
                ", badgeNumber=" + noti.badgeCount);

        Activity activity = ActivityHelper.getInstance().getActivity();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent newIntent = new Intent(activity, LocalNotificationReceiver.class);
        newIntent.putExtra("alertText", noti.text);
        newIntent.putExtra("alertAction", noti.action);
        newIntent.putExtra("badgeNumber", noti.badgeCount);
        // Example: badge count 5 gives 1005, which the fixed loop in clearLocalNotifications also
        // covers; badge count 40 gives 1040, reached only through this set.
        int intentId = 1000 + noti.badgeCount;
        scheduledIntentIds.add(intentId);
        PendingIntent newPendingIntent = PendingIntent.getBroadcast(activity, intentId, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Multiplying by 1000L makes the product long, so delays beyond about 24 days do not wrap;
        // 3600 seconds lands one hour from now.
        long when = System.currentTimeMillis() + noti.timeFromNowInSeconds * 1000L;
        alarmManager.set(AlarmManager.RTC_WAKEUP, when, newPendingIntent);
    }

    /**
     * Uppercases the first letter at the start and after each whitespace and leaves other
     * characters as they are; a leading non-letter does not use up the capital. Example: "1plus
     * one" becomes "1Plus One" and "sm-g900 x" becomes "Sm-g900 X". Null or empty input is
     * returned unchanged.
     */
    private static String capitalizeWords(String text) {
        if (!TextUtils.isEmpty(text)) {
            char[] array = text.toCharArray();
            StringBuilder sb = new StringBuilder();
            boolean capitalizeNext = true;
            for (char c : array) {
                if (capitalizeNext && Character.isLetter(c)) {
                    sb.append(Character.toUpperCase(c));
                    capitalizeNext = false;
                } else {
                    if (Character.isWhitespace(c)) {
                        capitalizeNext = true;
                    }
                    sb.append(c);
                }
            }
            text = sb.toString();
        }
        return text;
    }

    /**
     * 获取本地 mac
     */
    public static String getMacAddress2() {
        // When the connection info has no MAC, this turns Wi-Fi on if it was off, polls ten times
        // about a millisecond apart keeping the last reading, then restores the earlier Wi-Fi
        // state. A still-null reading or any exception in that path gives an empty string, so the
        // method does not return null.
        String macSerial = null;
        WifiManager wifiMan = (WifiManager) ActivityHelper.getInstance().getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        macSerial = wifiInfo.getMacAddress();
        if (macSerial == null) {
            try {
                boolean wifiEnabled = wifiMan.isWifiEnabled();
                //只在wifi 是 disable 的情况下，打开它获取链接信息，获取到结果后恢复
                if (!wifiEnabled) {
                    wifiMan.setWifiEnabled(true);
                }
                //没有mac 地址，强制等待获取MAC 地址
                int count = 0;
                while (count++ < 10) {
                    try {
                        Thread.sleep(1);
                        macSerial = wifiMan.getConnectionInfo().getMacAddress();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (!wifiEnabled) {
                    wifiMan.setWifiEnabled(false);
                }

                if (macSerial == null) {
                    macSerial = "";
                }
            } catch (Exception e) {
                macSerial = "";
            }
        }
        return macSerial;
    }

    /**
     * Yields 15 characters: "35" and then one digit per Build field. The leading "" on each line
     * forces string concatenation, so the two lengths are appended as digits rather than summed.
     * Example: a BRAND of "samsung" (7 characters) adds 7, and a MODEL of 10 characters adds 0.
     */
    private static String getDeviceSignature() {
        String signature = "";
        signature += "35";

        //one digit per build property: its length modulo 10
        signature += "" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10;
        signature += "" + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10;
        signature += "" + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10;
        signature += "" + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10;
        signature += "" + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        signature += "" + Build.TAGS.length() % 10 + Build.TYPE.length() % 10;
        signature += Build.USER.length() % 10; //13 digits
        return signature;
    }

    /**
     * 获取本地 设备ID
     */
    private static String getTelephonyDeviceId() {
        // Gives an empty string only when no TelephonyManager is available; otherwise whatever
        // getDeviceId returns.
        TelephonyManager tm = (TelephonyManager)ActivityHelper.getInstance().getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        return tm!=null? tm.getDeviceId() : "";
    }

    /**
     * Only a VIEW intent with data sets pendingUrl; other intents leave any earlier value in place.
     */
    private void readIntentUrl(){

        Activity activity = ActivityHelper.getInstance().getActivity();
        Intent intent = activity.getIntent();
        if (intent != null) {
            // keep the URL of a VIEW intent until it is fetched
	        if (intent.getAction() != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {

	            pendingUrl = intent.getData().toString();
	        }
        }
    }

    public OSUtilPlugin() {

    }

    /**
     * No named functions are exposed: callFunction always returns null and hasFunction always
     * false.
     */
    @Override
    public RETFunctionCallResult callFunction(String fname, String param) {
        return null;
    }

    @Override
    public boolean hasFunction(String fname) {
        return false;
    }

    /**
     * Always returns true, even for malformed JSON or a missing services array; those cases are
     * only logged, and services stays empty. If the array contains 1, services becomes exactly {1}
     * whatever else is listed; otherwise it is empty.
     */
    @Override
    public boolean canHandle(String jsonEnvironment) {

        try {

            // Rebuilding the config on each call drops permissions set by an earlier call before
            // the new JSON is read.
            this.serviceConfig = new ServiceConfig();
            JSONObject envJsonObject = new JSONObject(jsonEnvironment);
            JSONArray required = envJsonObject.getJSONArray("services");
            int index = PluginUtils.indexOf(required, 1);
            if (index >= 0) {
                this.serviceConfig.services = new int[] {
                        1,
                };
            }
        } catch (Exception e) {
            PluginUtils.logWarning("OSUtilPlugin.createWithParam error happened:", e.toString(), " json is:", jsonEnvironment);
        }

        return true;
    }

    @Override
    public int[] getRequiredPermissions() {

        return this.serviceConfig.services;
    }

    @Override
    public void release() {

        ActivityHelper.getInstance().removeListener(this);
    }

    /**
     * Besides reporting availability, registers for activity callbacks that release later removes,
     * and captures a deep link from the current intent.
     */
    @Override
    public boolean isAvailable() {

        ActivityHelper.getInstance().addListener(this);

        // 从服务初始化的时候开始 解析 传进来的 URL
        this.readIntentUrl();

        return true;
    }

    @Override
    public String getPluginId() {
        return "com.norrolix.hippo.osutil.OSUtilPlugin";
    }

    @Override
    public String getPluginName() {

        return "AndroidOSUtilPlugin@Hippo";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }


    /**
     * Avoids repeating the maker when the model name already starts with it. Example: manufacturer
     * "samsung" with model "SM-G900" gives "Samsung SM-G900"; manufacturer "motorola" with model
     * "motorola xt1" gives "Motorola Xt1". The startsWith test is case-sensitive, and the model is
     * left as is in the first case.
     */
    @Override
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        String result;
        if (model.startsWith(manufacturer)) {
            result = capitalizeWords(model);
        } else {
            result = capitalizeWords(manufacturer) + " " + model;
        }

        return result;
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Joins the telephony id, the build-length signature and the MAC address, hashes them with MD5
     * and returns the 16 digest bytes as 32 uppercase hex characters. A change in any of the three
     * parts yields a different id.
     */
    @Override
    public String getDeviceId() {

        String rs = "";
        rs+= OSUtilPlugin.getTelephonyDeviceId();
        rs+= OSUtilPlugin.getDeviceSignature();
        rs+= OSUtilPlugin.getMacAddress2();

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }

        digest.update(rs.getBytes(), 0, rs.length());
        byte message[] = digest.digest();
        int tmp = 0;
        String res = new String();

        for (int i = 0; i < message.length; i++) {
            // Masking turns the signed byte into 0 to 255; values up to 0x0F get a leading zero so
            // each byte gives exactly two digits, e.g. 0x0A becomes "0a" and finally "0A".
            tmp = message[i] & 0xFF;

            if (tmp <= 0x0F)
            {
                res += "0";
            }

            res += Integer.toHexString(tmp);
        }

        return res.toUpperCase();
    }

    /**
     * Builds the path of console.previous.log inside the external cache directory; whether the
     * file exists is not checked.
     */
    @Override
    public String getLastLogPath() {

       return ActivityHelper.getInstance().getActivity().getExternalCacheDir().getAbsolutePath()+"/console.previous.log";
    }

    /**
     * Reads only the first line of /proc/meminfo, expected as "MemTotal: 2048000 kB", and parses
     * the number between the colon and the first 'k'. That example gives 2048000 KB, returned as
     * 2097152000 bytes in a long. A missing file, an I/O error or a line where no 'k' follows the
     * colon leaves the result at 0.
     */
    @Override
    public long getTotalRAMInBytes() {

        long totalMemorySizeInKb = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String content = reader.readLine();
            int colonIdx = content.indexOf(':');
            int kbIdx = content.indexOf('k');

            if (kbIdx > colonIdx) {
                String sizeString = content.substring(colonIdx + 1, kbIdx).trim();
                totalMemorySizeInKb = Integer.parseInt(sizeString);
            } else {
                PluginUtils.logWarning("OSUtilPlugin.getTotalRAMInBytes ----> /proc/meminfo structure is not right, it is:", content);
            }
        } catch (FileNotFoundException ex) {
            PluginUtils.logWarning("OSUtilPlugin.getTotalRAMInBytes ----> /proc/meminfo not found for memory size!");
        } catch (IOException ex) {
            PluginUtils.logWarning("OSUtilPlugin.getTotalRAMInBytes ----> /proc/meminfo read error for memory size:", ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    PluginUtils.logWarning("OSUtilPlugin.getTotalRAMInBytes ----> /proc/meminfo close error:", ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }

        return totalMemorySizeInKb * 1024;
    }

    /**
     * Returns the manifest versionName, or an empty string when the package lookup fails;
     * getBuildVersion likewise returns versionCode as text, or "0".
     */
    @Override
    public String getBundleVersion() {
        String versionName = "";
        Activity activity = ActivityHelper.getInstance().getActivity();
        PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PluginUtils.logWarning("OSUtilPlugin.getBundleVersion ----> error when get version name: ", e.getMessage());
            e.printStackTrace();
        }

        return versionName;
    }

    @Override
    public String getBuildVersion() {
        int versionCode = 0;
        Activity activity = ActivityHelper.getInstance().getActivity();
        PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);

            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            PluginUtils.logWarning("OSUtilPlugin.getBuildVersion ----> error when get version code: ", e.getMessage());
            e.printStackTrace();
        }
        return versionCode + "";
    }

    /**
     * Any active network other than Wi-Fi, such as Ethernet, falls through to the cellular code 2.
     */
    @Override
    public int getNetworkStatus() {
        ConnectivityManager connMgr = (ConnectivityManager)ActivityHelper.getInstance().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo == null) {
            return 1; //NTNoNetwork
        } else {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return 3; //ntWiFi
            }
        }

        return 2; //ntCellular
    }

    /**
     * Returns null only when there is no default locale. Example: en_US gives language "en",
     * currency "USD" and region "US"; a bare "en" gives region "" and leaves currency at its
     * default.
     */
    @Override
    public RETLocaleInfo getLocale() {
        RETLocaleInfo localeInfo = null;

        Locale locale = Locale.getDefault();

        if (locale != null) {
            localeInfo = new RETLocaleInfo();
            localeInfo.language = locale.getLanguage();
            // Currency.getInstance throws for a locale with no country (or a region that is not a
            // country, such as 419); such a locale is given without a currency.
            try {
                localeInfo.currency = Currency.getInstance(locale).getCurrencyCode();
            } catch (IllegalArgumentException e) {
                PluginUtils.logWarning("OSUtilPlugin.getLocale ----> no currency for locale ", locale.toString());
            }
            localeInfo.region = locale.getCountry();
        } else {
            PluginUtils.logWarning("OSUtilPlugin.getLocale ----> locale is null when retrieve locale in resources, null will be returned!");
        }

        return localeInfo;
    }

    /**
     * Hands out the pending URL once; a second call returns null until readIntentUrl stores a new
     * VIEW intent.
     */
    @Override
    public String getUnprocessedURLRequest() {
        String oldUrl = this.pendingUrl;
	    this.pendingUrl = null;
        return oldUrl;
    }

    /**
     * A null list or array schedules nothing; entries are scheduled in order, so of two with the
     * same badge count the later one wins.
     */
    @Override
    public void scheduleLocalNotifications(PARAMNotificationList paramNotificationList) {
        PluginUtils.logVerbose("OSUtilPlugin.scheduleLocalNotifications ----> start");

        if(paramNotificationList != null && paramNotificationList.notifications != null)
        {
            for(int i = 0; i < paramNotificationList.notifications.length; ++i)
            {
                scheduleNotification(paramNotificationList.notifications[i]);
            }
        }
    }

    /**
     * Cancels the app's shown notifications, then its alarms. The extra-less Intent still matches
     * the scheduled ones because PendingIntent matching ignores extras and uses the request code.
     * The fixed loop covers codes 1000 to 1031 even for alarms set before this instance existed,
     * since scheduledIntentIds lives only in memory.
     */
    @Override
    public void clearLocalNotifications() {
        PluginUtils.logVerbose("OSUtilPlugin.clearLocalNotification ----> start");
        Activity activity = ActivityHelper.getInstance().getActivity();
        NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

        //Remove the Alarms
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent existingIntent = new Intent(activity, LocalNotificationReceiver.class);
        // loop to unregister all possible alarms
        for(int i = 0; i < 32; ++i)
        {
            PendingIntent oldPendingIntent = PendingIntent.getBroadcast(activity, 1000 + i, existingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(oldPendingIntent);
        }
        // and those of badge counts below 0 or from 32 up
        for (int intentId : scheduledIntentIds) {
            alarmManager.cancel(PendingIntent.getBroadcast(activity, intentId, existingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Emptied after cancelling, so the set tracks only alarms scheduled since the last clear.
        scheduledIntentIds.clear();
    }

    @Override
    public void onActivityCreate(Context context) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Reads the Activity's intent once more; a VIEW intent with data overwrites pendingUrl,
     * otherwise any pending URL stays.
     */
    @Override
    public void onDestroy() {
	    this.readIntentUrl();
    }
}
