/*
 * Logs a player in with e-mail and password. The login button runs checkAccount and, only if it
 * passes, starts LoginTask with the listener from AccountUtils. The back image returns to
 * LoginNewUserActivity and the sign-up link moves to SignUpActivity, each finishing this screen.
 * checkAccount is static and package-visible, so BindAccountActivity reuses the same rules.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.DataUtil;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.AccountUtils;

/**
 * E-mail login, opened from "login" on LoginNewUserActivity. Its sign-up link is the way to
 * SignUpActivity. The back key is disabled.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private EditText email, uppassword;
    private Button loginButton;
    private ImageView back;
    private TextView signup;
    private TextView customerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.talrevik_loginactivity);
        initPlatform();
    }

    private void initPlatform() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.loginbutton);
        loginButton.setOnClickListener(this);
        email = (EditText) findViewById(R.id.email);
        uppassword = (EditText) findViewById(R.id.uppassword);
        uppassword.setTypeface(Typeface.DEFAULT);
        uppassword.setTransformationMethod(new PasswordTransformationMethod());
        signup = (TextView) findViewById(R.id.signup);
        signup.setOnClickListener(this);
        customerService = (TextView) findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == back.getId()) {
            // Navigation replaces this screen rather than stacking on it: the next screen starts,
            // this one finishes, and the new one slides in from the left.
            startActivity(new Intent(this, LoginNewUserActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else if (v.getId() == loginButton.getId()) {
            if (!checkAccount(this, email.getText().toString(), uppassword.getText().toString())) {
                return;
            }
            // LoginTask receives the callback listener held by AccountUtils along with the e-mail
            // and password.
            new SDKAPITasks.LoginTask(this, AccountUtils.getInstance().getParamCallbackListener()).execute(email.getText().toString(), uppassword.getText().toString());
        } else if (v.getId() == signup.getId()) {
            // finish removes this screen from the back stack.
            startActivity(new Intent(this, SignUpActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else if (v.getId() == customerService.getId()) {
            DataUtil.sendEmail(this);
        }
    }

    /**
     * The e-mail and password rules of SignUpActivity: false, after toasting the first one broken,
     * unless all pass.
     */
    static boolean checkAccount(Activity activity, String email, String password) {
        // Checks run in order and stop at the first failure, so only one toast shows.
        if (StringUtil.isEmpty(email)) {
            DialogUtils.showToast(activity, activity.getString(R.string.OTKAccountIsEmpty));
            return false;
        }
        if (!email.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
            DialogUtils.showToast(activity, activity.getString(R.string.OTKAccountIsIncorrect));
            return false;
        }
        // Only ASCII letters and digits, 6 to 20 of them: 'abc123' passes, while 'abc12' (5
        // characters) and 'abc_123' fail.
        if (!password.matches("^([A-Za-z]|[0-9]){6,20}$")) {
            DialogUtils.showToast(activity, activity.getString(R.string.OTKPleaseEnterASixToSixteenDigitPassword));
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Swallows the back key, because without super the activity is not finished; other
            // keys keep their default handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
