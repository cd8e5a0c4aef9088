/*
 * Checks the SDK's initialization against the local service. It fails before any request on empty
 * ids or no network, and relays the service's message on a wrong key. On success it stores the
 * app's parameters, starts AppsFlyer with the app's key and lets the game's login call open the
 * new-player screen. A repeated call succeeds without the service, and a call with no callback
 * still completes. It also checks the help screen's HTML and the exit dialog's cancel path.
 */
package com.talrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrevik.example.ExampleGameActivity;
import com.talrevik.sdk.activity.ActionDirectionActivity;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.server.ServiceServer;
import com.talrevik.user.bean.InitParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class InitializationTest extends SdkTestCase {

    @Test
    public void initWithoutIdsOrNetworkFails() {
        startGame("", "");
        // Empty id and key are refused locally with this fixed message.
        assertEquals("initFail context is null or appid / appkey is empty", waitForCallback("initFail"));

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, initialization fails before contacting the service.
        shadowOf(manager).setActiveNetworkInfo(null);
        startGame("1001", "key-1001-test");
        assertEquals("initFail network error!", waitForCallback("initFail"));
    }

    @Test
    public void initGetsTheAppsParamsFromTheService() {
        startGame("1001", "key-1001-test");
        // The message is empty, so the callback text is just the name and a trailing space.
        assertEquals("initSucess ", waitForCallback("initSucess"));
        InitParams params = SDKUtils.getInstance().getInfo().getInitParams();
        // Each value below comes from the service's record for app 1001.
        assertEquals("fb-1001", params.getFacebookAppId());
        assertEquals("facebook", params.getThird()[0].getChannel());
        assertEquals(1, params.getAssativeOpen());
        assertEquals("http://127.0.0.1:18080/site", params.getWebsite());
        assertTrue(params.getGoogleKey().startsWith("MIIB"));
        assertTrue(Arrays.equals(new int[] {1, 2}, params.getPayChannelList()));
        assertEquals("af-key-1001", params.getAppsFlyerKey());
        // the install broadcast reached AnalyticsReceiver, which started AppsFlyer with that key
        waitFor(() -> ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.contains("setCurrencyCode USD")));
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.contains("af-key-1001")));
        // then the game's login call opened the new-player screen
        open(LoginNewUserActivity.class);

        // a second call succeeds at once, without asking the service
        ServiceServer.stop();
        try {
            String[] result = new String[1];
            TalreVikSDK.getInstance().initialization(game, "1001", "key-1001-test", new TalreVikCallBack.InitSDKCallback() {
                public void initSucess(String message) { result[0] = "initSucess " + message; }
                public void initFail(String message) { result[0] = "initFail " + message; }
            });
            // Checked right after the call returns without waiting, which shows the callback ran
            // before initialization returned.
            assertEquals("initSucess ", result[0]);
        } finally {
            // Restarted in finally so later tests still have the service even if the assertion
            // fails.
            ServiceServer.start();
        }
    }

    @Test
    public void initWithoutCallbackStillLetsTheGameLogIn() {
        startGame("", "");
        waitForCallback("initFail");
        // A null callback is accepted; the AppsFlyer log below shows initialization still
        // completed.
        TalreVikSDK.getInstance().initialization(game, "1001", "key-1001-test", null);
        waitFor(() -> ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.contains("setCurrencyCode USD")));
        game.login();
        open(LoginNewUserActivity.class);
    }

    @Test
    public void initWithWrongKeyReportsTheServicesMessage() {
        startGame("1001", "wrong-key");
        assertEquals("initFail invalid appid or appkey", waitForCallback("initFail"));
    }

    @Test
    public void directionScreenShowsItsHtmlAsText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionDirectionActivity.class)
                .putExtra("direction", "<b>Like</b> our page");
        ActionDirectionActivity screen = Robolectric.buildActivity(ActionDirectionActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        // The tags are dropped and only the text is shown: "<b>Like</b> our page" becomes "Like
        // our page".
        assertEquals("Like our page", ((TextView) screen.findViewById(R.id.tv_direction)).getText().toString());
    }

    @Test
    public void exitDialogNoReportsCancel() {
        // startGame returns the game activity; exit() shows the confirmation dialog at once,
        // without waiting for init.
        startGame("1001", "key-1001-test").exit();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.notice)).getText().toString());
        assertEquals(game.getString(R.string.OTKAreYouSureYouWantToLeave), ((TextView) dialog.findViewById(R.id.notice_bind)).getText().toString());
        assertEquals("OK", ((Button) dialog.findViewById(R.id.btnlogoutyes)).getText().toString());
        dialog.findViewById(R.id.btnlogoutno).performClick();
        assertEquals("exitCancel", waitForCallback("exit"));
        // The no button both reports exitCancel and dismisses the dialog.
        assertTrue(!dialog.isShowing());
    }
}
