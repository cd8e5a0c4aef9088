package com.talrevik.sdk.center.analytics;

import android.content.Context;
import android.content.Intent;

/**
 * Sends an analytics event to AnalyticsReceiver as a broadcast limited to this app.
 */
public class AnalyticsEvents {

    public static void send(Context context, String action, String... values) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra", values);
        context.sendBroadcast(intent);
    }
}
