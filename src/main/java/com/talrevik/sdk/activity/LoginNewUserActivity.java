/*
 * Full-screen entry screen for a user who is not signed in, offering account login, quick
 * registration, Facebook login and a support email. onCreate initialises the Facebook SDK and a
 * CallbackManager before setting the layout. initPlatform then registers the AccountUtils login
 * handler with that manager, and onActivityResult feeds results back to it so the handler runs.
 * The back arrow appears only when a current user id is stored and leads to LoginUserActivity.
 * onResume shows the third-party area and the Facebook button only when the SDK is initialised and
 * its init parameters list a Facebook channel.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.talrevik.R;
import com.talrevik.common.utils.DataUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.constant.SDKChannelEnum;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.AccountUtils;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.AccountThirdBean;

public class LoginNewUserActivity extends Activity  implements View.OnClickListener {
    private static final String TAG = "LoginNewUserActivity";

    private Button quickStartButton;
    private Button loginSignButton;
    private ImageView back;
    private TextView customerService;
    private ImageButton pfFacebookButton;
    private LoginButton facebookWidget; //fb库中自带的button控件，实现fb登录
    private LinearLayout thirdLinearLayout;

    /**
     * Decided in onCreate from the stored uid and read by initPlatform when it sets the back
     * arrow's visibility and listener.
     */
    private boolean showBackBtn;

    private CallbackManager facebookCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK and callback manager are set up before the layout, which contains a Facebook
        // LoginButton, is inflated.
        FacebookSdk.sdkInitialize(this);
        facebookCallbackManager = CallbackManager.Factory.create();

        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set User Interface
        setContentView(R.layout.talrevik_loginmainactivity);
        // getCurUid must not return null here; an empty id means no user is stored, so the back
        // arrow stays hidden.
        showBackBtn=!UserDataUtil.getInstance().getCurUid().isEmpty();
        initPlatform();
    }


    private void initPlatform() {
        // Login results reach the AccountUtils handler only through facebookCallbackManager, which
        // onActivityResult feeds.
        LoginManager.getInstance().registerCallback(facebookCallbackManager, AccountUtils.getInstance().getLoginFacebookResult(this));

        back = (ImageView) findViewById(R.id.back);
        if(showBackBtn){
            back.setVisibility(View.VISIBLE);
            // The listener is attached only when the arrow is visible, so the back branch in
            // onClick runs only in that case.
            back.setOnClickListener(this);
        }else {
            back.setVisibility(View.GONE);
        }
        thirdLinearLayout = (LinearLayout) findViewById(R.id.thirrdloginbutton);


        loginSignButton = (Button) findViewById(R.id.login);
        loginSignButton.setOnClickListener(this);

        quickStartButton = (Button) findViewById(R.id.quickstart);
        quickStartButton.setOnClickListener(this);

        pfFacebookButton = (ImageButton) findViewById(R.id.fb);
        pfFacebookButton.setOnClickListener(this);
        // The fb image button drives this LoginButton through performClick in onClick, so the
        // permissions set here apply to that login.
        facebookWidget = (LoginButton) findViewById(R.id.facebookWidget);
        // facebook要求访问权限，指定读取相关的权限
        facebookWidget.setReadPermissions("public_profile", "email");
        customerService= (TextView) findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
    }

    /**
     * Only changes the flag; the arrow is configured from it in initPlatform.
     */
    public void showBackBtn(){
        showBackBtn=true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == loginSignButton.getId()) {
            Intent intent = new Intent(LoginNewUserActivity.this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finishUi();
        }else if (v.getId() == pfFacebookButton.getId()) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            // An existing token that already carries the email permission is reused directly. With
            // no token, or with email declined, the LoginButton runs a fresh login asking for
            // public_profile and email.
            if (token!=null && token.getPermissions().contains("email")){
                AccountUtils.getInstance().hasFacebookLogin(LoginNewUserActivity.this, token);
            }else {
                Log.d(TAG,"xxxxxxxxxxxxxxxxxxxx");
                facebookWidget.performClick();
            }
        } else if (v.getId() == customerService.getId()) {
            DataUtil.sendEmail(this);
        }else if(v.getId() == quickStartButton.getId()){
            // Quick registration runs asynchronously, and its result goes to the AccountUtils
            // param callback; this screen stays open meanwhile.
            new SDKAPITasks.QuickRegisterTask(this, AccountUtils.getInstance().getParamCallbackListener()).execute();
        } else  if(v.getId()==back.getId()){//未登录点击不显示该按钮
            Intent intent = new Intent(LoginNewUserActivity.this, LoginUserActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            // Returns to the signed-in screen with the same slide animation and closes this one.
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Without SDK init there are no init parameters to read, so the third-party logins stay
        // hidden.
        if (!SDKUtils.getInstance().isInit()) {
            thirdLinearLayout.setVisibility(View.GONE);

            return;
        }
        //动态展示第三方登录渠道
        AccountThirdBean[] thirdBeans = SDKUtils.getInstance().getInfo().getInitParams().getThird();
        if (thirdBeans == null || thirdBeans.length == 0) {
            thirdLinearLayout.setVisibility(View.GONE);
        } else {
            thirdLinearLayout.setVisibility(View.VISIBLE);
            // The Facebook button starts hidden and reappears only if a listed channel maps to
            // FACEBOOK; other channels change nothing.
            pfFacebookButton.setVisibility(View.GONE);


            for (AccountThirdBean accountThirdBean : thirdBeans) {
                SDKChannelEnum.AccountChannel accountChannel = SDKChannelEnum.getChannelEnum(accountThirdBean.getChannel());
                // getChannelEnum must not return null for a listed channel, because a Java switch
                // on a null enum throws.
                switch (accountChannel) {

                    case FACEBOOK:
                        pfFacebookButton.setVisibility(View.VISIBLE);
                        break;

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skipping super for Back means the default back handling never runs, so the screen cannot
        // be closed with the hardware key.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finishUi(){
        finish();
    }
}
