/*
 * Central entry point of the SDK. A shared instance holds the init and login flags, app info and
 * the host activity, and the other features check these flags before they run. onInit validates
 * its input, parses the config and runs the init network task; only when that task succeeds does
 * it set up third-party accounts, user data and billing and then mark the SDK initialized. doLogin
 * hands AccountUtils the internal loginCenter, which updates the SDK state before it forwards each
 * result to the caller. Lifecycle methods switch Facebook app events and the float ball on and
 * off.
 */
package com.talrevik.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.talrevik.common.utils.DeviceUtil;
import com.talrevik.common.utils.InAppBillingUtil;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.assitive.FloatBall;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.user.bean.AccountThirdBean;
import com.talrevik.user.bean.AppInfo;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.SDKConfigBean;
import com.talrevik.user.bean.User;

import java.util.List;
import java.util.Map;

/**
 * SDK主控差分类
 * 方法的调用应放在主线程
 */
public class SDKUtils {

    /**
     * Becomes true only in the init task's success path, after the third-party, user-data and
     * billing setup has finished.
     */
    private boolean isInit = false;
    /**
     * The activity from onInit; it serves as the context for analytics, the float ball and the
     * background tasks.
     */
    public Activity appContext;
    private AppInfo info;
    /**
     * Set when a login succeeds with a non-null user; reqGiftMessage sends it, so before that it
     * is null.
     */
    private String userId;
    private TalreVikCallBack.UserCallBack mUserCallBack;
    private Map<String,String> thirdchannels;
    /**
     * Kept between calls, so a null callback passed to reqGiftMessage reuses the previous one.
     */
    private TalreVikCallBack.GiftCallback mGiftCallback;
    /**
     * Only loginCenter.loginSuccess sets it, and payment, role data and the float ball all depend
     * on it.
     */
    private boolean isLogin;
    private boolean isShowing;
    private FloatBall floatBall;
    /**
     * volatile so the double-checked lock publishes a fully built instance.
     */
    private volatile static SDKUtils _instance = null;


    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    private SDKUtils() {

    }

    public static SDKUtils getInstance() {
        if(_instance == null) {
            synchronized (SDKUtils.class) {
                if(_instance == null) {
                    _instance = new SDKUtils();
                }
            }
        }
        return _instance;
    }

    public AppInfo getInfo() {
        return info;
    }

    /**
     * Checks run in this order: already initialized reports success with "", then network, then
     * the context and ids. With a null callback, an unavailable network does not stop the method.
     */
    public void onInit(Context mContext, String appId,String appKey ,final TalreVikCallBack.InitSDKCallback initSDKCallback){
        Log.i("RCSDK", "execute sdk init");

        if(isInit){
            //是否已经初始化
            if (initSDKCallback!=null){
                initSDKCallback.initSucess("");
            }
            return;
        }

        if(!DeviceUtil.isNetworkAvailable(mContext) && initSDKCallback!=null){
            initSDKCallback.initFail("network error!");
            return;
        }

        // Fails only when both ids are empty; appId "a1" with an empty appKey still passes.
        if(mContext == null || (StringUtil.isEmpty(appId) && StringUtil.isEmpty(appKey))){
            if (initSDKCallback!=null){
                initSDKCallback.initFail("context is null or appid / appkey is empty");
            }
            return;
        }
        info = new AppInfo();
        info.setAppId(appId);
        info.setAppKey(appKey);
        //将各种参数封装到AppInfo对象中
        try {
            appContext = (Activity)mContext;
            SDKConfigBean configBean = new SDKConfigBean();
            // If the config fails to parse, the error is reported and the method returns, so
            // isInit stays false.
            configBean.parseBean(appContext);
            info.setConfig(configBean);
        } catch (Exception e) {
            Log.e("RCSDK", e.getLocalizedMessage());
            if (initSDKCallback!=null){
                initSDKCallback.initFail("parse config file error! please check metadata.xml in res/xml");
            }
            return;
        }
        new SDKAPITasks.SDKInitTask(appContext, new TalreVikCallBack.InitSDKCallback() {
            @Override
            public void initSucess(String message) {
                AnalyticsEvents.send(appContext, "com_talrevik_event_install");
                initThirdPartyAccountChannel();
                UserDataUtil.getInstance().initData(appContext);
                InAppBillingUtil.getInstance().init(appContext);
                // Set after the setup calls, so any caller that sees isInit true also finds
                // billing and user data ready.
                isInit = true;
                if(initSDKCallback != null){
                    initSDKCallback.initSucess("");
                }
            }

            @Override
            public void initFail(String message) {
                if(initSDKCallback != null){
                    initSDKCallback.initFail(message);
                }
            }
        }).execute();

    }

    /**
     * Needs the SDK to be initialized; showOrHideFloatBall then also requires a login and an
     * existing ball.
     */
    public void showAssitive(Context mContext) {
        if(!isInit) {
            Log.w("RCSDK", "SDK not init");
            return;
        }
        showOrHideFloatBall(true);
    }

    /**
     * Does nothing until loginSuccess has created the ball, which happens only when assistive mode
     * is enabled.
     */
    private void showOrHideFloatBall(boolean isShow) {
        if (isLogin && floatBall != null) {
            if(isShow) {
                floatBall.show();
            } else {
                floatBall.hide();
            }
        }
    }

    /**
     * info is never null here, because onInit assigns it before isInit can become true.
     */
    public void onResume() {
        if (isInit && appContext != null) {
            //FIXME: 是否需要判断
            if (info.getInitParams() != null && !TextUtils.isEmpty(info.getInitParams().getFacebookAppId()) && FacebookSdk.isInitialized()) {
                AppEventsLogger.activateApp(appContext, info.getInitParams().getFacebookAppId());
            }
            showOrHideFloatBall(true);
        }
    }

    public void onPause() {
        if (isInit && appContext != null) {
            //FIXME: 是否需要判断
            if (info.getInitParams() != null && !TextUtils.isEmpty(info.getInitParams().getFacebookAppId()) && FacebookSdk.isInitialized()) {
                AppEventsLogger.deactivateApp(appContext, info.getInitParams().getFacebookAppId());
            }
            showOrHideFloatBall(false);
        }
    }

    /**
     * Frees the helpers and the float ball, but leaves isInit and isLogin unchanged.
     */
    public void release(){
        if(isInit){
            AccountUtils.getInstance().release();
            PaymentUtils.getInstance().release();
            if(floatBall != null){
                floatBall.destroy();
            }
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Sits between AccountUtils and the caller's callback, so the SDK state is updated first and
     * then the result is forwarded.
     */
    private TalreVikCallBack.UserCallBack loginCenter  = new TalreVikCallBack.UserCallBack() {
        @Override
        public void loginSuccess(User user) {
            // Set before forwarding, so the caller's loginSuccess can already use features that
            // need a login, such as onPayment.
            isLogin = true;
            // The ball is created only once, on the first success with assistive mode on; later
            // logins reuse it.
            if (isAssativeOpen() && floatBall == null) {
                floatBall = new FloatBall(SDKUtils.getInstance().appContext);
            }
            // record user
            if(user != null){
                userId = user.getUserId();
                AnalyticsEvents.send(SDKUtils.getInstance().appContext, "com_talrevik_event_registration", userId);
            }

            if(mUserCallBack != null){
                mUserCallBack.loginSuccess(user);
            }
        }

        @Override
        public void loginFail(User user) {
            if(mUserCallBack != null){
                mUserCallBack.loginFail(user);
            }
        }

        @Override
        public void loginCancel() {
            if(mUserCallBack != null){
                mUserCallBack.loginCancel();
            }
        }

        @Override
        public void loginUnKnowException() {
            if(mUserCallBack != null){
                mUserCallBack.loginUnKnowException();
            }
        }
    };
    /**
     * 登录将用户的登录动作接操作起来，当登录成功后保存相关参数
     */
    public void doLogin(Context mContext,TalreVikCallBack.UserCallBack mUserCallBack){
        // Each call replaces the previous callback, so only the most recent caller receives login
        // results.
        this.mUserCallBack = mUserCallBack;
        AccountUtils.getInstance().initialization(mContext,loginCenter);
    }

    /**
     * 支付
     */
    public void onPayment(Context mContext, RCPaymentParams mPaymentParams, TalreVikCallBack.PayCallBack mPayCallBack) {
        // Returns without invoking mPayCallBack when the SDK is not initialized or no user is
        // logged in.
        if (isInit && isLogin) {
            PaymentUtils.getInstance().initPage(mContext, mPaymentParams, mPayCallBack);
        }
    }

    /**
     * 上传角色相关信息
     */
    public void onSetExtData(Context mContext, String roleId
            , String roleName
            , String zoneId
            , String zoneName
            , String roleLevel) {
        if (isInit && isLogin && info!=null) {
            // The role values are kept on info and also sent to the server through ExtDataTask.
            info.setRoleId(roleId);
            info.setRoleName(roleName);
            info.setZoneId(zoneId);
            info.setZoneName(zoneName);
            info.setRoleLevel(roleLevel);

            new SDKAPITasks.ExtDataTask(mContext).execute(roleId,roleName
                    ,zoneId,zoneName,roleLevel);
        }
    }

    public void setThirdchannels(Map<String,String> channels) {
        this.thirdchannels = channels;
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isLogin() {
        return isLogin;
    }


    /**
     * 设置初始化相关参数的第三方相关
     */
    private void initThirdPartyAccountChannel() {
        //判断是否位非空
        if (getInfo() == null || getInfo().getInitParams() == null ) {
            return;
        }
        //第三方登录相关设置
        //Step01：先初始化Facebook
        if (appContext != null && !StringUtil.isEmpty(getInfo().getInitParams().getFacebookAppId())) {
            FacebookSdk.sdkInitialize(appContext);
        }
        //Step02: 再去设置各种第三方相关参数
        if (getInfo().getInitParams().getThird() == null || getInfo().getInitParams().getThird().length == 0) {
            return;
        }
        for (AccountThirdBean tempAppAccount : getInfo().getInitParams().getThird()) {
            SDKChannelEnum.AccountChannel accountType = SDKChannelEnum.getChannelEnum(tempAppAccount.getChannel());
            switch (accountType) {
                case FACEBOOK:
                    //设置Facebook应用信息
                    String fbAppId = tempAppAccount.getFacebookAppId();
                    if (!StringUtil.isEmpty(fbAppId)) {
                        FacebookSdk.setApplicationId(fbAppId);
                    }
                    String appName = getInfo().getAppName();
                    if (!StringUtil.isEmpty(appName)) {
                        FacebookSdk.setApplicationName(appName);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isAssativeOpen() {
       // Only the value 1 enables the float ball; 0 or any other value leaves it off.
       return getInfo() != null && getInfo().getInitParams() != null && getInfo().getInitParams().getAssativeOpen() == 1;
    }

    /**
     * Starts a gift request for the current userId each time. On success it reports the gift
     * status held in info, and on failure it passes on the task's message.
     */
    public void reqGiftMessage(TalreVikCallBack.GiftCallback callback) {
        if (callback != null) {
            mGiftCallback = callback;
        }
        new FacebookGiftAPITask.FacebookGiftInit(new TalreVikInnerCallback() {
            @Override
            public void success(String message) {
                if (mGiftCallback != null) {
                    mGiftCallback.success(getInfo().getGiftStatus());
                }
            }

            @Override
            public void fail(String message) {
                if (mGiftCallback != null) {
                    mGiftCallback.error(message);
                }
            }
        }).execute(userId);
    }

    public void sendLocalNotification(String orderNo) {
        // Skipped until the SDK is initialized, since the task needs appContext.
        if (isInit) {
            new SDKAPITasks.LoadLocalNotificationByIdTask(appContext).execute(orderNo);
        }
    }

    /**
     * Resolves the class of the host package's launcher activity; a ClassNotFoundException is
     * rethrown as IllegalStateException.
     */
    public Class<?> getLaunchIntentClass() {
        String packageName = appContext.getPackageName();
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Finds the process whose name equals the package name and returns true only when its
     * importance is IMPORTANCE_BACKGROUND; with no matching process it returns false.
     */
    public boolean isBackground(Context ctx) {
        ActivityManager activtyManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activtyManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses){
            if(runningAppProcess.processName.equals(ctx.getPackageName())){
                return runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

    /**
     * True as soon as any running process has the package's name; otherwise false.
     */
    public boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.processName.equals(ctx.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
