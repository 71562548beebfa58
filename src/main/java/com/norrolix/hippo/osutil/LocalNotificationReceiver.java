/*
 * Turns the broadcasts fired by the alarms that OSUtilPlugin schedules into status-bar
 * notifications. Title, text and notification id come from the extras that scheduleNotification
 * puts on the intent. Tapping a notification brings up the app's fixed main activity, and sound
 * and vibration are added only in daytime hours.
 */
package com.norrolix.hippo.osutil;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.norrolix.hippo.common.PluginUtils;

import java.util.Calendar;

public class LocalNotificationReceiver extends BroadcastReceiver {

    public LocalNotificationReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String alertText = intent.getStringExtra("alertText");
        String alertAction = intent.getStringExtra("alertAction");
        // A value of -1 marks a missing extra; the notification is still built below but never
        // posted.
        int badgeNumber = intent.getIntExtra("badgeNumber", -1);
        String packageName = context.getPackageName();

        PluginUtils.logVerbose("LocalNotificationReceiver.onReceive ----> received local notification for package ", packageName);

        // The small icon is looked up by name at run time, so it depends on a drawable named
        // app_icon in the app's resources.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getResources().getIdentifier("app_icon", "drawable", packageName))
                .setContentTitle(alertAction)
                .setContentText(alertText)
                .setAutoCancel(true);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent();
        resultIntent.setClassName(packageName, "com.norrolix.hippo.unity.MainActivity");
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the activity rather than stacking
        // a new one on top of it.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);

        Notification notification = notificationBuilder.build();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Example: at 22:30 hours is 22, so sound and vibration are added; at 23:00 or 06:59 the
        // notification is silent.
        int hours = cal.get(Calendar.HOUR_OF_DAY);

        // from 7am until 11pm
        if (!(hours > 22 || hours < 7))
        {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(badgeNumber >= 0)
        {
            // The badge number doubles as the notification id, so a later notification with the
            // same number replaces the shown one.
            mNotificationManager.notify(badgeNumber, notification );
        }
        PluginUtils.logVerbose("LocalNotificationReceiver.onReceive ---->  End.");
    }
}
