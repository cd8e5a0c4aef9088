/*
 * Starts outside activities for the player: a mail draft to the customer-service address held in
 * the SDK config, or any URL through whatever app handles it.
 */
package com.talrevik.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talrevik.sdk.utils.SDKUtils;

public class DataUtil {

    /**
     * Opens a mail to customer service (serviceEmail of metadata.xml).
     */
    public static void sendEmail(Activity activity) {
        String email = SDKUtils.getInstance().getInfo().getConfig().getServiceEmail();
        // ACTION_SENDTO with a mailto URI lets only mail apps answer.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
