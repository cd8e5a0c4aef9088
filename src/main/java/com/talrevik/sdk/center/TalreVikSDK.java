/*
 * Singleton entry point that the game calls for SDK work. Most methods pass their arguments
 * straight to the SDKUtils singleton, which holds the shared state such as login status and the
 * stored activity. Beyond forwarding, it shows a confirm dialog before exiting the process and
 * reports gameplay events to both AppsFlyer and Firebase Analytics with matching payloads.
 * showAssitive acts only while SDKUtils reports a logged-in user.
 */
package com.talrevik.sdk.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrevik.R;
import com.talrevik.sdk.activity.GiftActivity;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.utils.RCDialog;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.RCPaymentParams;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK入口类
 */
public class TalreVikSDK {


    /**
     * Created lazily by getInstance() and never reset, so every caller shares one object.
     */
    private static TalreVikSDK instance;

    private TalreVikSDK() {
    }

    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized TalreVikSDK getInstance() {

        if (null == instance) {
            instance = new TalreVikSDK();

        }

        return instance;
    }




    /**
     * 执行SDK初始化
     * @param gameAppId  游戏ID
     * @param gameAppKey 游戏KEY
     * @param callback   初始化回调
     * @param context    上下文
     */
    public void initialization(Context context, String gameAppId, String gameAppKey, TalreVikCallBack.InitSDKCallback callback) {
        Log.d("RCSDK", "TalreVikSDK.initialization");
        SDKUtils.getInstance().onInit(context, gameAppId, gameAppKey, callback);
    }

    /**
     * 登录、显示登录界面、登录成功连接游戏服
     *
     * @param context
     * @param callBack
     */
    public void login(Context context, final TalreVikCallBack.UserCallBack callBack) {
        SDKUtils.getInstance().doLogin(context, callBack);
    }


    /**
     * 获取礼包消息
     *
     * @param context
     * @param callBack
     */
    public void getGift(Context context, final TalreVikCallBack.GiftCallback callBack) {
        // The context argument is not passed on; only the callback reaches SDKUtils.
        SDKUtils.getInstance().reqGiftMessage(callBack);
    }


    /**
     * 显示悬浮助手，仅在已登录时显示
     *
     * @param context
     */
    public void showAssitive(Context context) {
        // Without a logged-in user the call returns without showing anything.
        if (SDKUtils.getInstance().isLogin()) {
            SDKUtils.getInstance().showAssitive(context);
        }
    }


    /**
     * 同步执行支付
     *
     * @param rcGameOrderParams
     * @param payCallBack
     */
    public synchronized void pay(Context context, RCPaymentParams rcGameOrderParams, final TalreVikCallBack.PayCallBack payCallBack) {
        // synchronized on the singleton, so calls into onPayment from different threads run one at
        // a time.
        SDKUtils.getInstance().onPayment(context, rcGameOrderParams, payCallBack);
    }


    /**
     * 游戏服传递用户扩展信息
     *
     * @param roleID            角色ID
     * @param roleName          角色名称
     * @param zoneID            区服ID
     * @param zoneName          区服名称
     * @param roleLevel         角色等级
     */
    public void setExtData(Context context, String roleID, String roleName, String zoneID, String zoneName, String roleLevel) {
        SDKUtils.getInstance().onSetExtData(context, roleID, roleName, zoneID, zoneName, roleLevel);
    }


    /**
     * 发送本地通知
     *  @param id          通知ID
     */
    public void sendLocalNotification(String id) {
        SDKUtils.getInstance().sendLocalNotification(id);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        SDKUtils.getInstance().onResume();
    }

    public void onPause() {
        SDKUtils.getInstance().onPause();
    }


    /**
     * 释放各渠道SDK综合方法
     */
    public void release() {
        SDKUtils.getInstance().release();
    }


    public void exit(Context context, final TalreVikCallBack.ExitCallback callback) {

        // A null context only logs an error and returns, so no dialog appears and no callback
        // runs.
        if (context == null) {
            Log.e("RCSDK", "exit:context is empty");
            return;
        }

        // The context is cast to Activity, so callers must pass an Activity here.
        final RCDialog dialog = new RCDialog.Builder((Activity) context)
                .setTitle(context.getString(R.string.OTKTip))
                .setMessage(context.getString(R.string.OTKAreYouSureYouWantToLeave))
                .setCanceledOnTouchOutside(true)
                .setButton(context.getString(R.string.OTKConfirm), context.getString(R.string.quit_no), new TalreVikCallBack.ExitCallback() {
                    @Override
                    public void cancel() {
                        if (callback != null) {
                            // Cancelling resumes the SDK through onResume before handing control
                            // back to the game; with a null callback neither step happens.
                            SDKUtils.getInstance().onResume();
                            callback.cancel();

                        }
                    }
                    @Override
                    public void success() {
                        if (callback != null) {
                            callback.success();
                        }
                        // The game's success callback runs first, then the SDK release, then the
                        // process is killed, so nothing after this point runs.
                        TalreVikSDK.this.release();
                        // 正常杀死当前进程
                        Process.killProcess(Process.myPid());

                    }
                }).create();
        dialog.show();

    }


    /**
     * 启动礼包展示页面
     * @param context
     */
    public void showGift(Context context) {
        // The context parameter is unused; the gift screen starts from the appContext stored in
        // SDKUtils.
        GiftActivity.startForGift(SDKUtils.getInstance().appContext);
    }


    /**
     * 升级行为后触发
     **/
    public void trackLevelupEvent(Context context, String level) {
        // The same level goes out twice: as af_level in AppsFlyer's af_level_achieved event and as
        // level in Firebase's level_up event.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", level);
        AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);


        Bundle payload = new Bundle();
        payload.putString("level", level);
        FirebaseAnalytics.getInstance(context).logEvent("level_up", payload);


    }


    /**
     * 新注册后调用该方法上报
     */
    public void trackSignupEvent(Context context) {
        // No parameters are attached on either side.
        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", null);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent("sign_up", null);
    }


    /**
     * 登陆行为后触发，如切换账号、重新登陆等
     **/
    public void trackLoginEvent(Context context, String level) {
        // Sends the level passed in, keyed af_level for AppsFlyer's af_login event and level for
        // Firebase's login event.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", level);
        AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValue);

        Bundle payload = new Bundle();
        payload.putString("level", level);
        FirebaseAnalytics.getInstance(context).logEvent("login", payload);


    }


    /**
     * 成就或解锁触发
     **/
    public void trackUnlockAchievement(Context context, String achievementId) {
        // The achievement ID is keyed af_achievement_id for AppsFlyer and achievement_id for
        // Firebase.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_achievement_id", achievementId);
        AppsFlyerLib.getInstance().trackEvent(context, "af_achievement_unlocked", eventValue);

        Bundle payload = new Bundle();
        payload.putString("achievement_id", achievementId);
        FirebaseAnalytics.getInstance(context).logEvent("unlock_achievement", payload);


    }


    /**
     * 游戏自定义事件统计
     *
     * @param context
     * @param eventName
     * @param eventValue
     */
    public void trackCustomerEvent(Context context, String eventName, Map<String, Object> eventValue) {
        // AppsFlyer receives the map unchanged, while Firebase gets a Bundle of strings built from
        // each value's toString(); for example {score=10} becomes score="10". The loop requires
        // eventValue and each of its values to be non-null.
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);

        Bundle payload = new Bundle();
        for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
            payload.putString(entry.getKey(), entry.getValue().toString());
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, payload);
    }


    public String getSdkVersion() {
        // Fixed string returned to callers; it is not read from any build setting.
        return "1.0.2";
    }

}
