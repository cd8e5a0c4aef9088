/*
 * Receives broadcasts whose action names an analytics event and whose string array extra "extra"
 * carries that event's values, then forwards them to AppsFlyer and Firebase. onReceive dispatches
 * on the action to one of three handlers, and any other action is ignored. Each handler uses the
 * Activity taken from SDKUtils.appContext at the start of onReceive, so SDKUtils must hold that
 * activity before a broadcast arrives.
 */
package com.talrevik.sdk.center.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.utils.SDKUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 转发事件广播接收器封装。
 */
public class AnalyticsReceiver extends BroadcastReceiver {

    /**
     * Reassigned on every onReceive from SDKUtils, not from the context the broadcast delivers.
     */
    private Activity context;
    @Override
    public void onReceive(Context context, Intent intent) {

        String eventName = intent.getAction();
        String[] eventValue = intent.getStringArrayExtra("extra");
        this.context = SDKUtils.getInstance().appContext;


        if (eventName != null && eventName.equals("com_talrevik_event_install")) {
            onInstall(eventValue);
        }

        if (eventName != null && eventName.equals("com_talrevik_event_registration")) {
            onRegister(eventValue);
        }

        if (eventName != null && eventName.equals("com_talrevik_event_purchase")) {
            onPurchase(eventValue);
        }

    }


    // 应用初始化后调用
    private void onInstall(String... paramValues) {
        Log.i("RCSDK", "Receives onInstall:" + Arrays.toString(paramValues));
        try {

            // Starts empty so that a missing resource falls through to the key from the init
            // params.
            String appsFlyerKey = "";
            int stringId = ResourceUtil.getStringId(context, "appsflyerkey");
            if (stringId != 0) {
                appsFlyerKey = ResourceUtil.getString(context, "appsflyerkey");
            }

            // The resource key takes priority. The config key is used only when no resource key
            // exists, since TalreVikApplication already started AppsFlyer in that case.
            if (TextUtils.isEmpty(appsFlyerKey)) {
                appsFlyerKey = SDKUtils.getInstance().getInfo().getInitParams().getAppsFlyerKey();
                if (!TextUtils.isEmpty(appsFlyerKey)) {

                    AppsFlyerLib.getInstance().init(appsFlyerKey, null, context);
                    AppsFlyerLib.getInstance().startTracking(context.getApplication());
                    Log.d("RCSDK", "通过初始化配置激活AF统计");
                }
            }
            // The currency code from the SDK config is set whichever key source applied, even when
            // neither source started AppsFlyer; any exception is printed and swallowed.
            AppsFlyerLib.getInstance().setCurrencyCode(SDKUtils.getInstance().getInfo().getConfig().getCurrencyCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 登陆行为后调用
    private void onRegister(String... paramValues) {
        Log.i("RCSDK", "Receives onRegister:" + Arrays.toString(paramValues));
        // A missing or empty array ends the handler; only the first value is used, and it becomes
        // the user ID in both AppsFlyer and Firebase.
        if (paramValues == null || paramValues.length <= 0) {
            return;
        }

        AppsFlyerLib.getInstance().setCustomerUserId(paramValues[0]);
        //  set user ID
        FirebaseAnalytics.getInstance(context).setUserId(paramValues[0]);


    }

    // 支付后调用AF记录
    private void onPurchase(String... paramValues) {
        Log.i("RCSDK", "Receives onPurchase");
        // Needs at least two values, with index 0 as the revenue and index 1 as the currency;
        // {"4.99","USD"} yields af_revenue=4.99 and af_currency=USD, and any further values are
        // ignored.
        if (paramValues == null || paramValues.length <= 1) {
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", paramValues[0]);
        eventValue.put("af_currency", paramValues[1]);
        AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
    }

}
