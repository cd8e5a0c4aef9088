/*
 * Carries one payment request across screens: initPage stores the game's payment, callback and
 * context and opens PaymentTypeActivity, whose choice comes back through onPaymentTypeSelected.
 * That method needs initPage to have run and release not to have run, since it reads paymentParams
 * and the stored context. Google Play goes to InAppBillingActivity with the parameters as an
 * extra; other channels open ThirdPartyPaymentActivity with the web pay URL and a form.
 */
package com.talrevik.common.utils;

import android.content.Context;
import android.content.Intent;

import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.activity.InAppBillingActivity;
import com.talrevik.sdk.activity.PaymentTypeActivity;
import com.talrevik.sdk.activity.ThirdPartyPaymentActivity;
import com.talrevik.sdk.api.AccountClient;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.RCPaymentParams;

import java.util.HashMap;

/**
 * Holds the payment the game asked for while the player picks a channel and pays.
 */
public class PaymentUtils {

    private static PaymentUtils instance;

    /**
     * Context of the initPage call; it is used to start the next screen, and release does not
     * clear it.
     */
    private Context context;
    private RCPaymentParams paymentParams;
    private TalreVikCallBack.PayCallBack callback;

    private PaymentUtils() {
    }

    public static synchronized PaymentUtils getInstance() {
        if (instance == null) {
            instance = new PaymentUtils();
        }
        return instance;
    }

    /**
     * Keeps the payment and its callback and opens the channel screen.
     */
    public void initPage(Context context, RCPaymentParams paymentParams, TalreVikCallBack.PayCallBack callback) {
        this.context = context;
        this.paymentParams = paymentParams;
        this.callback = callback;
        context.startActivity(new Intent(context, PaymentTypeActivity.class));
    }

    /**
     * Google Play pays in the app; every other channel is a web payment page.
     */
    public void onPaymentTypeSelected(int channel) {
        Intent intent;
        if (channel == SDKChannelEnum.PAY_CHANNEL_GOOGLE) {
            intent = new Intent(context, InAppBillingActivity.class);
            intent.putExtra("payArgs", paymentParams);
        } else {
            // Starts from the appid, userId and access_token of the current player, then adds the
            // channel and order fields.
            HashMap<String, String> form = HttpUtil.getUserParams();
            form.put("channel", String.valueOf(channel));
            form.put("gameGoodsId", paymentParams.getGameGoodsId());
            form.put("gameOrderNo", paymentParams.getGameOrderNo());
            form.put("amount", paymentParams.getAmount());
            form.put("currency", paymentParams.getCurrency());
            intent = new Intent(context, ThirdPartyPaymentActivity.class);
            intent.putExtra(ThirdPartyPaymentActivity.LOAD_URL, AccountClient.getWebPayUrl());
            // The fields travel as one URL-encoded string under POST_VIEW.
            intent.putExtra(ThirdPartyPaymentActivity.POST_VIEW, HttpUtil.getFormString(form));
            intent.putExtra(ThirdPartyPaymentActivity.TITLE_STR, SDKUtils.getInstance().getInfo().getAppName());
        }
        context.startActivity(intent);
    }

    public TalreVikCallBack.PayCallBack getCallback() {
        return callback;
    }

    /**
     * Clears the payment and the callback but keeps the context; getCallback returns null
     * afterwards.
     */
    public void release() {
        callback = null;
        paymentParams = null;
    }
}
