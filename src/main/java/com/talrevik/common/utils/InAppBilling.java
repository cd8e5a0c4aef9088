/*
 * Drives one purchase or consumption through the Play Store's billing service, bound over AIDL.
 * startServiceConnection stores the request and then either runs it at once on an existing
 * connection or binds first, in which case onServiceConnected runs it. A buy opens the Play Store
 * screen with startIntentSenderForResult, so the owning activity must hand the result for
 * requestCode to onActivityResult, which checks the signature before reporting success. Each
 * outcome reaches the caller through InAppBillingListener, and dispose unbinds the connection.
 */
package com.talrevik.common.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (AIDL, API version 3): buys or consumes one product and checks the
 * purchase's signature with the app's public key.
 */
public class InAppBilling implements ServiceConnection {

    private static final String TAG = "InAppBilling";
    private static final int API_VERSION = 3;
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;

    /**
     * Callbacks through which a failed bind, run and onActivityResult report results: a consume
     * ends in inAppBillingConsumeSuccsess, inAppBillingItemNotOwned or inAppBillingFailure, and a
     * buy in one of the other callbacks or inAppBillingFailure.
     */
    public interface InAppBillingListener {
        void inAppBillingBuySuccsess(String signature, String purchase);

        void inAppBillingItemAlreadyOwned();

        void inAppBillingCanceled();

        void inAppBillingConsumeSuccsess();

        void inAppBillingItemNotOwned();

        void inAppBillingFailure(String message);
    }

    private Activity activity;
    private InAppBillingListener listener;
    private String base64PublicKey;
    private int requestCode;
    private IInAppBillingService service;
    /**
     * True only while a bindService call has succeeded and dispose has not yet unbound it.
     */
    private boolean bound;
    /**
     * The request of the last startServiceConnection call, kept in fields because run may execute
     * later, from onServiceConnected.
     */
    private String itemType;
    private String productId;
    private boolean consume;

    public InAppBilling(Activity activity, InAppBillingListener listener, String base64PublicKey, int requestCode) {
        this.activity = activity;
        this.listener = listener;
        this.base64PublicKey = base64PublicKey;
        this.requestCode = requestCode;
    }

    /**
     * Binds the Play Store's billing service if needed, then buys the product, or consumes it when
     * consume is true.
     */
    public void startServiceConnection(String itemType, String productId, boolean consume) {
        this.itemType = itemType;
        this.productId = productId;
        this.consume = consume;
        // An already connected service is reused without binding again.
        if (service != null) {
            run();
            return;
        }
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Android requires an explicit package on intents passed to bindService; this one targets
        // the Play Store.
        intent.setPackage("com.android.vending");
        bound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        // A failed bind means onServiceConnected will never come, so the failure is reported here.
        if (!bound) {
            listener.inAppBillingFailure("billing service unavailable");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IInAppBillingService.Stub.asInterface(binder);
        if (service == null) {
            listener.inAppBillingFailure("billing service unavailable");
        } else {
            run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Dropping the binder makes the next startServiceConnection go through binding rather than
        // call a dead service.
        service = null;
    }

    private void run() {
        String packageName = activity.getPackageName();
        try {
            if (consume) {
                // Lists the owned items of itemType; a null continuation token asks for the first
                // page.
                Bundle owned = service.getPurchases(API_VERSION, packageName, itemType, null);
                ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (owned.getInt("RESPONSE_CODE") == RESPONSE_OK && purchases != null) {
                    for (String purchase : purchases) {
                        JSONObject json = new JSONObject(purchase);
                        // Only the first purchase whose productId matches is consumed, using its
                        // purchaseToken, and the loop ends there.
                        if (productId.equals(json.optString("productId"))) {
                            int response = service.consumePurchase(API_VERSION, packageName, json.optString("purchaseToken"));
                            if (response == RESPONSE_OK) {
                                listener.inAppBillingConsumeSuccsess();
                            } else {
                                listener.inAppBillingFailure("consume failed: " + response);
                            }
                            return;
                        }
                    }
                }
                // Reached when the list has no match, is missing, or getPurchases did not answer
                // OK.
                listener.inAppBillingItemNotOwned();
                return;
            }
            // Asks for a buy intent with an empty developer payload.
            Bundle buy = service.getBuyIntent(API_VERSION, packageName, productId, itemType, "");
            int response = buy.getInt("RESPONSE_CODE");
            if (response == RESPONSE_OK) {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // The Play Store screen's answer comes back to the activity's onActivityResult
                // under requestCode.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            } else if (response == RESPONSE_ITEM_ALREADY_OWNED) {
                listener.inAppBillingItemAlreadyOwned();
            } else if (response == RESPONSE_USER_CANCELED) {
                listener.inAppBillingCanceled();
            } else {
                listener.inAppBillingFailure("billing response " + response);
            }
        } catch (Exception e) {
            // Remote, JSON and intent-sender errors all end here and are reported with the
            // exception's message, which may be null.
            Log.e(TAG, "billing error", e);
            listener.inAppBillingFailure(e.getMessage());
        }
    }

    /**
     * The result of the Play Store's buy screen.
     */
    public void onActivityResult(int resultCode, Intent data) {
        // A missing RESPONSE_CODE extra counts as OK; RESULT_OK with any other code, or with no
        // data, falls to the final failure branch.
        if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", RESPONSE_OK) == RESPONSE_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (verify(purchaseData, signature)) {
                listener.inAppBillingBuySuccsess(signature, purchaseData);
            } else {
                listener.inAppBillingFailure("signature verification failed");
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.inAppBillingCanceled();
        } else {
            listener.inAppBillingFailure("purchase failed");
        }
    }

    private boolean verify(String purchaseData, String signature) {
        try {
            // The key is base64 X.509 (SubjectPublicKeyInfo) RSA, and the signature is base64
            // SHA1withRSA over the UTF-8 bytes of the purchase JSON.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "signature check failed", e);
            // Any error, such as a bad key, null data or bad base64, counts as an invalid
            // signature.
            return false;
        }
    }

    public void dispose() {
        // Unbinds only after a successful bind.
        if (bound) {
            activity.unbindService(this);
            bound = false;
        }
        service = null;
    }
}
