package com.norrolix.hippo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.vending.billing.StandInBillingService;
import com.norrolix.hippo.common.ActivityHelper;
import com.norrolix.hippo.common.OSServiceCaller;
import com.norrolix.hippo.common.PayServiceCaller;
import com.norrolix.hippo.common.PluginManager;
import com.norrolix.hippo.unity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (mvn -q test -Dtest=HippoStart): Android starts MainActivity under Robolectric, and
 * this plays Unity's part: it creates PluginManager, loads the three plugins, calls initPlugin
 * and calls each job once, printing what each returns, while UnitySendMessage's stand-in prints
 * what Unity receives. Of the hosts it plays only their parts: the Play Store stand-in answers
 * the billing bind and its purchase screen answers with a cancel, the alarm goes off, and the
 * crash upload is kept on this machine.
 */
public class HippoStart extends HippoTestCase {
    private int unityMessages = 0;

    private static void show(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    private void awaitUnity() throws Exception {
        awaitUnity(++unityMessages);
    }

    @Test
    public void run() throws Exception {
        System.out.println("== Android starts MainActivity with a launch URL");
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("hippo://gift/42")));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("Hippo")) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
        show("ActivityHelper.getActivity()", ActivityHelper.getInstance().getActivity());

        System.out.println("== the hosts: Play Store stand-in for the billing bind, crash uploads kept here");
        StandInBillingService store = new StandInBillingService(activity.getApplication());
        store.addSkuDetails("inapp", "{\"productId\":\"gem_pack\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"title\":\"Gems\",\"description\":\"100 gems\"}");
        store.addSkuDetails("subs", "{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\","
                + "\"title\":\"VIP\",\"description\":\"VIP club\"}");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        CrashUploadCapture.install();

        System.out.println("== Unity: PluginManager, loadPlugin, initPlugin");
        String config = "{\"native\":[" + OS_PLUGIN + "," + PAY_PLUGIN + "," + LOG_PLUGIN + "]}";
        manager = new PluginManager();
        show("loadPlugin", config);
        manager.loadPlugin(config);
        manager.initPlugin();
        idle();
        for (int type : new int[] {1, 2, 6}) {
            show("getPluginList(" + type + ")", manager.getPluginList(type).replace('\u0001', ' '));
        }

        System.out.println("== device info");
        OSServiceCaller os = manager.getOSServiceCaller();
        show("Plugin_getOSVersion", os.Plugin_getOSVersion());
        show("Plugin_getDeviceModel", os.Plugin_getDeviceModel());
        show("Plugin_getDeviceId", os.Plugin_getDeviceId());
        show("Plugin_getLocale", os.Plugin_getLocale());
        show("Plugin_getTotalRAMInBytes", os.Plugin_getTotalRAMInBytes());
        show("Plugin_getBundleVersion", os.Plugin_getBundleVersion());
        show("Plugin_getBuildVersion", os.Plugin_getBuildVersion());
        show("Plugin_getLastLogPath", os.Plugin_getLastLogPath());
        show("Plugin_getNetworkStatus", os.Plugin_getNetworkStatus());

        System.out.println("== launch URL");
        show("Plugin_getUnprocessedURLRequest", os.Plugin_getUnprocessedURLRequest());
        show("Plugin_getUnprocessedURLRequest", os.Plugin_getUnprocessedURLRequest());

        System.out.println("== local notification");
        os.Plugin_scheduleLocalNotifications("{\"notifications\":[{\"timeFromNowInSeconds\":10,"
                + "\"text\":\"Your crops are ready\",\"action\":\"Harvest\",\"badgeCount\":1}]}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        show("Plugin_scheduleLocalNotifications", "alarm in "
                + (alarm.getTriggerAtMs() - System.currentTimeMillis() + 500) / 1000 + " s");
        alarm.operation.send();
        idle();
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        show("the alarm goes off, notification 1", posted.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + posted.extras.getCharSequence(Notification.EXTRA_TEXT));

        System.out.println("== pay jobs");
        PayServiceCaller pay = manager.getPayServiceCaller();
        pay.Plugin_requestProductList("{\"infos\":[{\"productId\":\"gem_pack\",\"productType\":2},"
                + "{\"productId\":\"vip\",\"productType\":1}]}", "products");
        awaitUnity();
        pay.Plugin_pay("{\"productId\":\"gem_pack\",\"payload\":\"order-1\",\"desc\":\"100 gems\",\"count\":1}", "pay");
        show("Plugin_pay", "purchase screen opened, request code "
                + shadowOf(activity).getLastIntentSenderRequest().requestCode + "; it answers with a cancel");
        shadowOf(activity).callOnActivityResult(999, Activity.RESULT_CANCELED, null);
        awaitUnity();
        pay.Plugin_requestUnfinished("unfinished");
        awaitUnity();
        pay.Plugin_consume("{\"productId\":\"gem_pack\",\"productType\":2,\"purchaseInfo\":"
                + JSONObject.quote("{\"productId\":\"gem_pack\",\"purchaseToken\":\"never-paid\"}") + "}", "consume");
        awaitUnity();
        pay.Plugin_restore("restore");
        awaitUnity();

        System.out.println("== error report");
        manager.getLogServiceCaller().Plugin_sendErrorReport("{\"reason\":\"NullReferenceException\","
                + "\"stackTrace\":[\"Shop.Buy()\"],\"logFilePath\":" + JSONObject.quote(os.Plugin_getLastLogPath())
                + ",\"utcTimeInSeconds\":1700000000,\"userId\":\"u1\",\"userContact\":\"ann@example.com\",\"description\":\"crashed in the shop\"}");
        CrashUploadCapture upload = CrashUploadCapture.await();
        show("upload", upload.getRequestMethod() + " " + upload.getURL() + ", Content-Length "
                + upload.getRequestProperty("Content-Length") + ", " + upload.getRequestProperty("Content-Type"));
        System.out.println(upload.body.toString("UTF-8"));
    }
}
