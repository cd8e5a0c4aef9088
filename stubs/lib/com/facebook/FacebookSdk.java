// Stand-in for the Facebook Android SDK's FacebookSdk: keeps the application context, the
// Facebook application id and the application name in static fields.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private static Context applicationContext;
    private static String applicationId;
    private static String applicationName;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i(TAG, "sdkInitialize " + applicationContext.getPackageName());
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
        Log.i(TAG, "setApplicationId " + applicationId);
    }

    public static synchronized void setApplicationName(String name) {
        applicationName = name;
        Log.i(TAG, "setApplicationName " + applicationName);
    }
}
