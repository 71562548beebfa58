/*
 * Exercises the OS service through a launched MainActivity under Robolectric: log handover at
 * launch, device and locale queries, network status, the one-shot launch URL and local
 * notifications. Each test launches the activity and starts the OS plugin through the
 * HippoTestCase helpers, then uses only the OSServiceCaller. Robolectric shadows set Build fields,
 * the active network, alarms and notifications. The notification tests fire the scheduled
 * PendingIntent by hand and idle the looper so the posting work runs before anything is checked.
 */
package com.norrolix.hippo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.norrolix.hippo.common.ActivityHelper;
import com.norrolix.hippo.common.OSServiceCaller;
import com.norrolix.hippo.unity.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

public class OSJobsTest extends HippoTestCase {

    /**
     * The activity is launched before the caller is fetched. The intent passed here becomes the
     * launch intent, which the URL test relies on.
     */
    private OSServiceCaller startOS(Intent launchIntent) {
        launch(launchIntent);
        return start(OS_PLUGIN).getOSServiceCaller();
    }

    @Test
    public void launchKeepsNewestLogAsPreviousAndStartsCapture() throws Exception {
        // The logs are written in the order 100, 300, 200, and the launch must still take 300, the
        // highest name, as the previous log, so the pick goes by name rather than by write order.
        File oldLogs = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "oldlogs");
        assertTrue(oldLogs.mkdirs());
        for (String name : new String[] {"100", "300", "200"}) {
            Files.write(new File(oldLogs, name).toPath(), ("log " + name).getBytes(StandardCharsets.UTF_8));
        }

        MainActivity activity = launch(new Intent());

        assertSame(activity, ActivityHelper.getInstance().getActivity());
        File previous = new File(activity.getExternalCacheDir(), "console.previous.log");
        assertEquals("log 300", new String(Files.readAllBytes(previous.toPath()), StandardCharsets.UTF_8));
        // Capture starts asynchronously, so the looper is idled until the folder is non-empty
        // again. The one file left must have a 13-digit name, so the three old logs are gone and a
        // single new capture file exists.
        idleUntil(() -> oldLogs.list().length > 0);
        String[] left = oldLogs.list();
        assertEquals(1, left.length);
        assertTrue(left[0], left[0].matches("\\d{13}"));
    }

    @Test
    public void deviceInfo() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("galaxy s9");
        Locale defaultLocale = Locale.getDefault();
        // The default Locale is global state, so it is restored in finally to keep later tests
        // unaffected.
        Locale.setDefault(Locale.JAPAN);
        try {
            OSServiceCaller os = startOS(new Intent());
            File cache = ActivityHelper.getInstance().getActivity().getExternalCacheDir();

            assertEquals(Build.VERSION.RELEASE, os.Plugin_getOSVersion());
            // With model galaxy s9 the result is the capitalized manufacturer plus the model as
            // given. Once the model itself starts with the manufacturer (samsung note), it is used
            // alone with each word capitalized, giving Samsung Note rather than Samsung samsung
            // note.
            assertEquals("Samsung galaxy s9", os.Plugin_getDeviceModel());
            ShadowBuild.setModel("samsung note");
            assertEquals("Samsung Note", os.Plugin_getDeviceModel());
            // The device id must be 32 upper-case hex digits and stay the same across calls.
            String deviceId = os.Plugin_getDeviceId();
            assertTrue(deviceId, deviceId.matches("[0-9A-F]{32}"));
            assertEquals(deviceId, os.Plugin_getDeviceId());
            JSONObject locale = new JSONObject(os.Plugin_getLocale());
            assertEquals("ja", locale.getString("language"));
            assertEquals("JP", locale.getString("region"));
            assertEquals("JPY", locale.getString("currency"));
            // Locale.FRENCH has no country, so the locale JSON still carries the language but
            // omits currency.
            Locale.setDefault(Locale.FRENCH);
            locale = new JSONObject(os.Plugin_getLocale());
            assertEquals("fr", locale.getString("language"));
            assertFalse(locale.has("currency"));
            long ram = os.Plugin_getTotalRAMInBytes();
            assertTrue(ram > 0 && ram % 1024 == 0);
            assertEquals("1.0", os.Plugin_getBundleVersion());
            assertEquals("1", os.Plugin_getBuildVersion());
            assertEquals(cache.getAbsolutePath() + "/console.previous.log", os.Plugin_getLastLogPath());
        } finally {
            Locale.setDefault(defaultLocale);
        }
    }

    @Test
    public void networkStatusTellsWifiCellularAndNone() {
        OSServiceCaller os = startOS(new Intent());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Robolectric's default active network reports 2, which the test name calls cellular.
        // Wi-Fi gives 3, and no active network gives 1.
        assertEquals(2, os.Plugin_getNetworkStatus());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(3, os.Plugin_getNetworkStatus());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(1, os.Plugin_getNetworkStatus());
    }

    @Test
    public void launchUrlIsGivenOnceAndReadAgainOnResume() {
        OSServiceCaller os = startOS(new Intent(Intent.ACTION_VIEW, Uri.parse("hippo://gift/7")));

        // The launch URL is handed out once, and a second read returns null.
        assertEquals("hippo://gift/7", os.Plugin_getUnprocessedURLRequest());
        assertNull(os.Plugin_getUnprocessedURLRequest());

        // The URL from the new intent is expected after a pause and resume cycle, and it is again
        // given out only once.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hippo://gift/8")));
        controller.pause().resume();
        assertEquals("hippo://gift/8", os.Plugin_getUnprocessedURLRequest());
        assertNull(os.Plugin_getUnprocessedURLRequest());
    }

    @Test
    public void localNotificationIsScheduledPostedAndCleared() throws Exception {
        OSServiceCaller os = startOS(new Intent());
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Taken before scheduling so the trigger time can be bounded on both sides: at least 60000
        // ms after this moment and at most 60000 ms after the check.
        long before = System.currentTimeMillis();

        os.Plugin_scheduleLocalNotifications("{\"notifications\":[{\"timeFromNowInSeconds\":60,"
                + "\"text\":\"Your crops are ready\",\"action\":\"Harvest\",\"badgeCount\":3}]}");

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        // With badgeCount 3, the alarm's PendingIntent must carry request code 1003, and the
        // posted notification is looked up under id 3.
        assertEquals(1003, shadowOf(alarm.operation).getRequestCode());

        // Sending the alarm's operation acts as the alarm going off, and idle lets the queued work
        // post the notification.
        alarm.operation.send();
        idle();
        Notification posted = shadowOf(notifications).getNotification(3);
        assertNotNull(posted);
        assertEquals("Harvest", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your crops are ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification must auto-cancel, use the app's app_icon drawable and open
        // MainActivity.
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        int icon = app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName());
        assertTrue(icon != 0);
        assertEquals(icon, posted.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // One call removes posted notifications and cancels pending alarms.
        os.Plugin_clearLocalNotifications();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void notificationWithoutBadgeOrListThatIsNotJsonPostsNothing() throws Exception {
        OSServiceCaller os = startOS(new Intent());
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Text that is not JSON schedules nothing and does not throw to the caller.
        os.Plugin_scheduleLocalNotifications("[not json");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // A negative badgeCount still schedules an alarm, which get(0) needs, but firing it posts
        // no notification.
        os.Plugin_scheduleLocalNotifications("{\"notifications\":[{\"timeFromNowInSeconds\":5,"
                + "\"text\":\"Come back\",\"action\":\"Play\",\"badgeCount\":-1}]}");
        alarms.getScheduledAlarms().get(0).operation.send();
        idle();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
