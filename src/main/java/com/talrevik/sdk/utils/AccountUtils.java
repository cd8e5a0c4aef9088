/*
 * Routes a login request to one of two login screens and turns a Facebook login into a third-party
 * login request to the SDK backend. One shared instance keeps the caller's user callback and
 * activity from initialization, and later steps use that same callback: the Facebook profile
 * request reports to it, and getParamCallbackListener hands it to other code. Initialization only
 * proceeds after SDKUtils reports the SDK as initialized. Both getLoginFacebookResult (on success)
 * and hasFacebookLogin lead to requestFacebookAboutMe, which starts LoginWithThirdPartyAccount.
 */
package com.talrevik.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.talrevik.R;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.center.callback.TalreVikCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理统一接口类
 *
 */
public class AccountUtils {

    /**
     * Set only by initialization and null before it, so the Facebook flow must run after
     * initialization has stored a callback.
     */
    private TalreVikCallBack.UserCallBack mUserCallBack;
    private Activity mActivity;
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private volatile static AccountUtils instance = null;
    /**
     * Public so other code can assign it; closeWindow dismisses it if it is showing.
     */
    public Dialog dialog = null;

    private AccountUtils() {
    }

    public static AccountUtils getInstance() {
        if (instance == null) {

            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (AccountUtils.class) {
                if (instance == null) {
                    instance = new AccountUtils();
                }
            }
        }
        return instance;
    }


    public void initialization(Context mContext, TalreVikCallBack.UserCallBack mUserCallBack) {
        // Either argument being null returns after only a log line, and no callback method is
        // invoked.
        if (mUserCallBack == null || mContext == null) {
            Log.e("RCSDK", "Dologin params error");
            return;
        }
        //SDK尚未初始化
        if (!SDKUtils.getInstance().isInit()) {
            Log.w("RCSDK", "SDK is not inited");
            if (null != mUserCallBack) {
                mUserCallBack.loginUnKnowException();
            }
            return;
        }
        // A context that is not an Activity makes this cast throw ClassCastException.
        this.mActivity = (Activity) mContext;
        // Stored before any screen is started, so the callback is already in place for
        // getParamCallbackListener and the Facebook flow.
        this.mUserCallBack = mUserCallBack;
        Intent intent;
        // A stored current uid means an earlier login and opens LoginUserActivity; a null or empty
        // uid opens LoginNewUserActivity instead.
        if (!StringUtil.isEmpty(UserDataUtil.getInstance().getCurUid())) {
            //有过登录记录 直接进入自动登录
            intent = new Intent(mActivity, LoginUserActivity.class);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            //登录注册界面
            intent = new Intent(mActivity, LoginNewUserActivity.class);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    public void closeWindow(Context mContext) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // A null context still dismisses the dialog but finishes no activity.
        if (mContext != null) {
            Activity activity = (Activity) mContext;
            activity.finish();
        }
    }

    public TalreVikCallBack.UserCallBack getParamCallbackListener() {
        return this.mUserCallBack;
    }

    public void release() {

    }


    /**
     * Requests the Graph API "me" object asynchronously. On completion, the FACEBOOK channel id,
     * the token's user id and token string, the name, the email and token_for_business are passed
     * in that order to LoginWithThirdPartyAccount.
     */
    private void requestFacebookAboutMe(final Context mContext, final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.d("RCSDK", "=========" + response.toString());
                Log.d("RCSDK", "=========" + object.toString());
                String nickName = "";
                String email = "";
                // Each field has its own try, so one missing key only blanks that value; a
                // response without email still sends the name, with email as "".
                try {
                    nickName = object.getString("name");
                } catch (JSONException e) {
                }
                try {
                    email = object.getString("email");
                } catch (JSONException e) {
                }
                String busiToken = "";
                try {
                    busiToken = object.getString("token_for_business");
                } catch (JSONException e) {
                }
                new SDKAPITasks.LoginWithThirdPartyAccount(mContext, mUserCallBack)
                        .execute(SDKChannelEnum.getChannelId(SDKChannelEnum.AccountChannel.FACEBOOK)
                                , accessToken.getUserId()
                                , accessToken.getToken(), nickName, email, busiToken);
            }
        });
        Bundle bundle = new Bundle();
        // Graph only returns the fields named here, so name, email and the business token must be
        // listed explicitly.
        bundle.putString("fields", "id,name,email,token_for_business");
        request.setParameters(bundle);
        request.executeAsync();
    }

    /**
     * Only onSuccess continues to the profile request; cancel and error just log, and the user
     * callback hears nothing in those cases.
     */
    public FacebookCallback<LoginResult> getLoginFacebookResult(final Context mContext) {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestFacebookAboutMe(mContext, loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.e("RCSDK", "Login Cancel cancel register/login");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("RCSDK", "Login Cancel cancel register/login " + error.getMessage());
            }
        };
    }

    /**
     * Takes an access token the caller already holds and skips the login UI, going straight to the
     * profile request.
     */
    public void hasFacebookLogin(Context mContext,AccessToken accessToken){
        requestFacebookAboutMe(mContext, accessToken);
    }
}
