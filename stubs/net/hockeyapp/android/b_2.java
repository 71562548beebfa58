package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the HockeyApp SDK's crash reporter registration; the SDK's service has closed.
 * It only notes each registration in the log, under the tag "HockeyApp".
 */
public class b_2 {
    public static void a(Context context, String appId) {
        Log.i("HockeyApp", "crash reporter registered for app " + appId + " in " + context);
    }
}
