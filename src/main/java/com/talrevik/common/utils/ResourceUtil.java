package com.talrevik.common.utils;

import android.content.Context;

/**
 * Looks up resources of the app by name.
 */
public class ResourceUtil {

    /**
     * The id of the string resource with that name, 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    /**
     * dp to pixels.
     */
    public static int dps(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
