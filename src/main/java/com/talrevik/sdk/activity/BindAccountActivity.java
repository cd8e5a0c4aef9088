/*
 * Lets the current player bind an e-mail and password to their account. The form is checked in
 * order: first LoginActivity.checkAccount for the e-mail and password, then that the confirmation
 * matches, then that it is not empty. The first failure shows a toast and stops, and only a fully
 * valid form starts BindTask. The hardware back key is swallowed, so the back image, which reopens
 * LoginUserActivity, is how the player leaves.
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
import com.talrevik.sdk.api.SDKAPITasks;

/**
 * Binds an e-mail and password to the current guest or third-party account, opened from "bind" on
 * LoginUserActivity. The back key is disabled.
 */
public class BindAccountActivity extends Activity implements View.OnClickListener {

    private EditText email, uppassword, confirmpassword;
    private Button bindButton;
    private ImageView back;
    private TextView customerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen with no title bar; requestWindowFeature must come before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.talrevik_bindaccountactivity);
        initPlatform();
    }

    private void initPlatform() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        bindButton = (Button) findViewById(R.id.bindbutton);
        bindButton.setOnClickListener(this);
        email = (EditText) findViewById(R.id.email);
        uppassword = (EditText) findViewById(R.id.uppassword);
        uppassword.setTypeface(Typeface.DEFAULT);
        // Both password fields show dots while keeping the default typeface.
        uppassword.setTransformationMethod(new PasswordTransformationMethod());
        confirmpassword = (EditText) findViewById(R.id.confirmpassword);
        confirmpassword.setTypeface(Typeface.DEFAULT);
        confirmpassword.setTransformationMethod(new PasswordTransformationMethod());
        customerService = (TextView) findViewById(R.id.customerService);
        customerService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == back.getId()) {
            // Going back means starting LoginUserActivity again and finishing this screen, with a
            // slide from the left.
            startActivity(new Intent(this, LoginUserActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else if (v.getId() == bindButton.getId()) {
            // The checks of SignUpActivity, without the terms checkbox.
            if (!LoginActivity.checkAccount(this, email.getText().toString(), uppassword.getText().toString())) {
                return;
            }
            if (!uppassword.getText().toString().equals(confirmpassword.getText().toString())) {
                DialogUtils.showToast(this, getString(R.string.OTKPasswordIncorrectPleaseEnterAgain));
                return;
            }
            if ("".equals(confirmpassword.getText().toString())) {
                DialogUtils.showToast(this, getString(R.string.OTKReEnterPasswordCannotBeEmpty));
                return;
            }
            // The task gets the e-mail and the password as its two execute arguments.
            new SDKAPITasks.BindTask(this).execute(email.getText().toString(), uppassword.getText().toString());
        } else if (v.getId() == customerService.getId()) {
            // Opens a mail draft to the configured customer-service address.
            DataUtil.sendEmail(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super stops the default back action, which would
            // finish the activity; other keys pass through.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
