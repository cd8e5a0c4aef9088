/*
 * Full-screen screen for a signed-in user, showing the current account name and binding state,
 * with actions to bind, change the password, enter the game, log out or email support.
 * setCurAccountName reads the account details from UserDataUtil's current user; it runs on
 * creation and again after an account is picked from the drop-down. Tapping the name row toggles
 * an AccountPopWindow list backed by AccountListAdapter, and this activity is the pop-up's
 * item-select listener. Each navigation action starts another activity and finishes this one, and
 * entering the game starts QuickLoginTask and finishes. The hardware back key is swallowed.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.DataUtil;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.adapter.AccountListAdapter;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.AccountUtils;
import com.talrevik.sdk.widget.AccountPopWindow;

public class LoginUserActivity extends Activity implements View.OnClickListener, AccountListAdapter.IOnItemSelectListener {
    private static final String TAG = "LoginUserActivity";
    private AccountListAdapter accountListAdapter;

    private TextView customerService;
    private Button bindButton;
    private Button reviseButton;
    private Button logoutButton;
    private Button enterGameButton;

    private RelativeLayout curAccountNameLayout;
    private ImageView arrowDown;
    private TextView title;
    private TextView bindAccountTip;

    /**
     * Whether the account pop-up is meant to be open; taps on the name row toggle it and a
     * selection clears it.
     */
    private boolean showList = false;
    private AccountPopWindow accountPopWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set User Interface
        setContentView(R.layout.talrevik_loginuseractivity);

        initPlatform();
    }

    private void initPlatform() {

        curAccountNameLayout = (RelativeLayout) findViewById(R.id.curAccountNameLayout);
        curAccountNameLayout.setOnClickListener(this);
        arrowDown = (ImageView) findViewById(R.id.cur_account_arrow_down);
        title = (TextView) findViewById(R.id.curaccountname);
        bindAccountTip = (TextView) findViewById(R.id.bindAccountTip);

        customerService = (TextView) findViewById(R.id.customerService);
        customerService.setOnClickListener(this);

        bindButton = (Button) findViewById(R.id.bindbutton);
        bindButton.setOnClickListener(this);

        reviseButton = (Button) findViewById(R.id.revisepassword);
        reviseButton.setOnClickListener(this);

        enterGameButton = (Button) findViewById(R.id.entergamebutton);
        enterGameButton.setOnClickListener(this);

        logoutButton = (Button) findViewById(R.id.logoutbutton);
        logoutButton.setOnClickListener(this);

        accountListAdapter = new AccountListAdapter(this);
        // The pop-up and its adapter are built once here and reused for every toggle of the list.
        accountPopWindow = new AccountPopWindow(this);
        accountPopWindow.setAccountListAdapter(accountListAdapter);
        accountPopWindow.setItemSelectListener(this);
        accountPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Context.getDrawable(int) needs API 21 or later, as do the other getDrawable calls in
        // this class.
        accountPopWindow.setBackgroundDrawable(getDrawable(R.drawable.talrevik_popupwindow_bg));
        accountPopWindow.update();

        setCurAccountName();


    }

    private void setCurAccountName() {
        // getCurUser must return a user here; both its bind status and its display name are read.
        int curBindStatus = UserDataUtil.getInstance().getCurUser().getBindStatus();
        String  showAccountTitle = UserDataUtil.getInstance().getCurUser().getShowName();

        // Status 0 or 1 counts as not bound by password, so Bind and the prompt text are shown.
        // Any other value counts as bound and shows Change password instead.
        if (curBindStatus == 0 || curBindStatus == 1) {
            bindButton.setVisibility(View.VISIBLE);
            reviseButton.setVisibility(View.GONE);
            bindAccountTip.setText(getString(R.string.bindtxt));
        } else {//已经账号密码绑定

            bindButton.setVisibility(View.GONE);
            reviseButton.setVisibility(View.VISIBLE);

            String bindTip = getString(R.string.already_bind_talrevik_account);
            // Only status 2 appends the stored email on a new line, giving the tip text, then
            // "\n", then the address; other bound statuses show the tip alone.
            if (curBindStatus == 2) {
                String bindMail = UserDataUtil.getInstance().getCurUser().getEmail();
                bindTip = bindTip + "\n" + bindMail;
            }

            bindAccountTip.setText(bindTip);
        }

        title.setText(showAccountTitle);

    }

    /**
     * true opens the pop-up under the name row; false only restores the down arrow and the row
     * background, and no dismiss is called here.
     */
    private void showAccountList(boolean show) {
        showList = show;
        if (showList) {
            arrowDown.setImageDrawable(getDrawable(R.drawable.com_talrevik_sdk_up));
            curAccountNameLayout.setBackgroundResource(R.drawable.talrevik_popupwindow_bg);
            // The offsets place the pop-up flush left with the row and 2 px higher, so its
            // background overlaps the row edge.
            accountPopWindow.showAsDropDown(curAccountNameLayout, 0, -2);
        } else {
            arrowDown.setImageDrawable(getDrawable(R.drawable.com_talrevik_sdk_down));
            curAccountNameLayout.setBackgroundResource(R.drawable.talrevik_txt_taba);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == customerService.getId()) {
            DataUtil.sendEmail(this);
        } else if (v.getId() == bindButton.getId()) {
            Intent intent = new Intent(LoginUserActivity.this, BindAccountActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else if (v.getId() == logoutButton.getId()) {
            // Logging out from here switches to LoginNewUserActivity; this method itself clears no
            // account data.
            Intent intent = new Intent(LoginUserActivity.this, LoginNewUserActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else if (v.getId() == enterGameButton.getId()) {
            // The activity finishes at once without waiting; the login result goes to the
            // AccountUtils param callback.
            new SDKAPITasks.QuickLoginTask(this, AccountUtils.getInstance().getParamCallbackListener()).execute();
            finish();
        } else if (v.getId() == reviseButton.getId()) {
            Intent intent = new Intent(LoginUserActivity.this, RevisePasswordActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } else if (v.getId() == curAccountNameLayout.getId()) {
            // Each tap flips the state, so the first tap opens the list and the next one resets
            // the row.
            showAccountList(!showList);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Called by the pop-up with the clicked row. It closes the list and re-reads the current user
     * from UserDataUtil so the name and bind state are refreshed.
     */
    @Override
    public void onItemClick(int position) {
        Log.i(TAG, "列表被点击:" + position);
        showAccountList(false);
        setCurAccountName();
    }

}
