// Stand-in for the Facebook Android SDK's AppEventsLogger (app activation events): logs them.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String appId) {
        Log.i(TAG, "activateApp " + appId);
    }

    public static void deactivateApp(Context context, String appId) {
        Log.i(TAG, "deactivateApp " + appId);
    }
}
