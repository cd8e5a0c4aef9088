/*
 * A minimal Activity builds a vertical column of buttons, each bound to one TalreVikSDK call, and
 * starts the SDK in onCreate. Every callback from init, login, gift, pay and exit goes through
 * received, which prints it with a "[game]" prefix and appends it to the shared static callbacks
 * list in arrival order. A successful init calls login right away, so creating the activity leads
 * straight into the SDK's login flow. Lifecycle and activity-result events go to the SDK after the
 * superclass call.
 */
package com.talrevik.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.GiftStatus;
import com.talrevik.user.bean.RCPaymentParams;
import com.talrevik.user.bean.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The example game: a plain Activity, as a game would write it, that calls TalreVikSDK and prints
 * each callback it receives. Its app id and key may be given as the extras "appId" and "appKey".
 */
public class ExampleGameActivity extends Activity {

    /** Every callback the game received, in order, e.g. "loginSuccess 10001". */
    public static final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());

    private static void received(String callback) {
        // The list is a synchronized list, so adds and reads from different threads do not break
        // it; it is static and shared by every instance.
        System.out.println("[game] " + callback);
        callbacks.add(callback);
    }

    private final TalreVikCallBack.UserCallBack userCallBack = new TalreVikCallBack.UserCallBack() {
        // The text carries the userId and the bind status, separated by spaces.
        public void loginSuccess(User user) { received("loginSuccess " + user.getUserId() + " " + user.getBindStatus()); }
        public void loginFail(User user) { received("loginFail " + user.getErrorMessage()); }
        public void loginCancel() { received("loginCancel"); }
        public void loginUnKnowException() { received("loginUnKnowException"); }
    };

    final TalreVikCallBack.PayCallBack payCallBack = new TalreVikCallBack.PayCallBack() {
        // Each pay callback name is followed by the SDK's message, so a callback's kind is the
        // text before the first space.
        public void paying(String message) { received("paying " + message); }
        public void paySucess(String message) { received("paySucess " + message); }
        public void payCancel(String message) { received("payCancel " + message); }
        public void payClose(String message) { received("payClose " + message); }
        public void payNetWorkError(String message) { received("payNetWorkError " + message); }
        public void payFail(String message) { received("payFail " + message); }
        public void unKnownException() { received("unKnownException"); }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // Each button's text is how views can find and press it, so renaming one changes what
        // matches.
        addButton(buttons, "Gift", v -> gift());
        addButton(buttons, "Pay", v -> pay("gem_100"));
        addButton(buttons, "Assistive", v -> TalreVikSDK.getInstance().showAssitive(this));
        addButton(buttons, "Role data", v -> TalreVikSDK.getInstance().setExtData(this, "r1", "Hero", "z1", "Zone 1", "5"));
        addButton(buttons, "Notification", v -> TalreVikSDK.getInstance().sendLocalNotification("1"));
        addButton(buttons, "Track events", v -> trackEvents());
        addButton(buttons, "Exit", v -> exit());
        setContentView(buttons);

        // Without extras the game falls back to app 1001 and its key.
        String appId = getIntent().hasExtra("appId") ? getIntent().getStringExtra("appId") : "1001";
        String appKey = getIntent().hasExtra("appKey") ? getIntent().getStringExtra("appKey") : "key-1001-test";
        TalreVikSDK.getInstance().initialization(this, appId, appKey, new TalreVikCallBack.InitSDKCallback() {
            public void initSucess(String message) {
                received("initSucess " + message);
                // Starts login only after init succeeded; on initFail nothing more happens.
                login();
            }

            public void initFail(String message) {
                received("initFail " + message);
            }
        });
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    public void login() {
        TalreVikSDK.getInstance().login(this, userCallBack);
    }

    public void gift() {
        TalreVikSDK.getInstance().getGift(this, new TalreVikCallBack.GiftCallback() {
            public void success(GiftStatus giftStatus) {
                received("giftSuccess enabled=" + giftStatus.getEnabled() + " isNew=" + giftStatus.getIsNew());
                // The gift screen is shown only after the status came back successfully.
                TalreVikSDK.getInstance().showGift(ExampleGameActivity.this);
            }

            public void error(String errorMsg) {
                received("giftError " + errorMsg);
            }
        });
    }

    public void pay(String goodsId) {
        // nanoTime gives each payment a new order id; price and currency are fixed at 0.99 USD.
        RCPaymentParams params = new RCPaymentParams(goodsId, "order-" + System.nanoTime(), "0.99", "USD");
        TalreVikSDK.getInstance().pay(this, params, payCallBack);
    }

    public void trackEvents() {
        TalreVikSDK sdk = TalreVikSDK.getInstance();
        // Calls run in this order: sign-up, login at level 5, level-up to 6, an achievement, then
        // a custom open_shop event.
        sdk.trackSignupEvent(this);
        sdk.trackLoginEvent(this, "5");
        sdk.trackLevelupEvent(this, "6");
        sdk.trackUnlockAchievement(this, "first_win");
        sdk.trackCustomerEvent(this, "open_shop", Collections.<String, Object>singletonMap("shop", "main"));
    }

    public void exit() {
        TalreVikSDK.getInstance().exit(this, new TalreVikCallBack.ExitCallback() {
            public void success() { received("exitSuccess"); }
            public void cancel() { received("exitCancel"); }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super.onResume; the SDK uses it to show its floating view again, as
        // onPause hides it.
        TalreVikSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalreVikSDK.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result unchanged so the SDK can handle results of the screens it started.
        TalreVikSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
