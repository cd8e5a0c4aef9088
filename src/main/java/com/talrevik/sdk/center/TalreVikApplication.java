/*
 * Starts AppsFlyer tracking at application start when the app defines a non-empty string resource
 * named appsflyerkey. The resource ID is checked first, so a missing resource skips initialisation
 * entirely; any exception is logged and startup continues.
 */
package com.talrevik.sdk.center;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.talrevik.common.utils.ResourceUtil;

public class TalreVikApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            int stringId = ResourceUtil.getStringId(getApplicationContext(), "appsflyerkey");
            if (stringId != 0) {
                String appsFlyerKey = ResourceUtil.getString(getApplicationContext(), "appsflyerkey");
                if (!TextUtils.isEmpty(appsFlyerKey)) {
                    Log.d("RCSDK", "应用已激活AF统计");
                    AppsFlyerLib.getInstance().init(appsFlyerKey, null, getApplicationContext());
                    AppsFlyerLib.getInstance().startTracking(this);
                }
            }
        } catch (Exception e) {
            Log.d("RCSDK", e.getMessage());
        }


    }
}
