/*
 * Keeps Google Play purchases awaiting server confirmation as a JSON array in SharedPreferences.
 * init must run first: it opens the preferences, loads the list and starts a ConfirmOrderTask for
 * each stored purchase. addPurchaseData and removePurchaseData then change the in-memory list and
 * write the whole list back.
 */
package com.talrevik.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.user.bean.RCPaymentParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Google Play purchases that the service has not confirmed yet, kept in SharedPreferences until
 * ConfirmOrderTask succeeds.
 */
public class InAppBillingUtil {

    private static final String PREFS_NAME = "talrevik_purchases";
    private static final String KEY_PURCHASES = "purchases";

    private static InAppBillingUtil instance;

    private SharedPreferences preferences;
    private List<RCPaymentParams> purchases = new ArrayList<RCPaymentParams>();

    private InAppBillingUtil() {
    }

    public static synchronized InAppBillingUtil getInstance() {
        if (instance == null) {
            instance = new InAppBillingUtil();
        }
        return instance;
    }

    /**
     * Loads the stored purchases and sends each to the service again.
     */
    public void init(Activity activity) {
        preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        RCPaymentParams[] stored = new Gson().fromJson(preferences.getString(KEY_PURCHASES, "[]"), RCPaymentParams[].class);
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list that would
        // reject add and remove.
        purchases = new ArrayList<RCPaymentParams>(Arrays.asList(stored));
        for (RCPaymentParams purchase : stored) {
            new SDKAPITasks.ConfirmOrderTask(activity, purchase, null).execute();
        }
    }

    public void addPurchaseData(RCPaymentParams purchase) {
        purchases.add(purchase);
        save();
    }

    /**
     * Drops the stored purchase with the same purchase data.
     */
    public void removePurchaseData(RCPaymentParams purchase) {
        // Walks backwards so that removing an entry does not shift entries still to be checked;
        // every entry with equal purchase data goes, so duplicates are cleared too.
        for (int i = purchases.size() - 1; i >= 0; i--) {
            if (purchases.get(i).getPurchaseData().equals(purchase.getPurchaseData())) {
                purchases.remove(i);
            }
        }
        save();
    }

    /**
     * Rewrites the whole list; apply writes to disk asynchronously.
     */
    private void save() {
        preferences.edit().putString(KEY_PURCHASES, new Gson().toJson(purchases)).apply();
    }
}
