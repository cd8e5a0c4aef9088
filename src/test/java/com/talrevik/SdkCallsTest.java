/*
 * Tests drive the example game through its buttons against the local service replacement and check
 * what the SDK does: views added to the game window, activities started, messages in Robolectric's
 * shadow log, posted notifications, process state and text the service prints. The helpers build
 * on each other: init starts the game and waits for initSucess, quickstart clicks through the
 * login screen the SDK opened, login clears stored users first, and ball logs in and opens the
 * floating menu. capture sends System.out to a buffer, and restoreOut puts the real stream back
 * after each test.
 */
package com.talrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrevik.example.ExampleGameActivity;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.activity.WebViewCenterActivity;
import com.talrevik.sdk.api.AccountClient;
import com.talrevik.sdk.center.TalreVikApplication;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.center.analytics.AnalyticsEvents;
import com.talrevik.sdk.utils.SDKUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;

public class SdkCallsTest extends SdkTestCase {

    /**
     * Holds the real stream from class initialization, so restoreOut can put it back whatever
     * capture installed.
     */
    private static final PrintStream OUT = System.out;
    /** What the service printed since capture(). */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @After
    public void restoreOut() {
        System.setOut(OUT);
    }

    private void capture() {
        // The buffer is never reset, so every later capture in a test keeps adding to the same
        // text.
        System.setOut(new PrintStream(out, true));
    }

    private void init(String app) {
        // The key follows the game's own pattern, e.g. app 1001 gets "key-1001-test".
        startGame(app, "key-" + app + "-test");
        waitForCallback("initSucess");
    }

    private String quickstart() {
        // The game calls login on initSucess, so the SDK has already started LoginNewUserActivity;
        // open checks that and builds it.
        click(open(LoginNewUserActivity.class), R.id.quickstart);
        // The callback reads "loginSuccess", the userId and the bind status, split by spaces, so
        // element 1 is the userId.
        return waitForCallback("loginSuccess").split(" ")[1];
    }

    /** Logs in to the app as a new player; returns the userId. */
    private String login(String app) {
        // Empties the talrevik_users preferences with a synchronous commit before init, so no user
        // saved by an earlier login is left in them.
        RuntimeEnvironment.getApplication().getSharedPreferences("talrevik_users", 0).edit().clear().commit();
        init(app);
        return quickstart();
    }

    private View ball() {
        login("1001");
        press("Assistive");
        return views("float menu").get(0);
    }

    private static List<String> logs(String tag, String prefix) {
        // An empty prefix keeps every message of the tag, and the log order is kept, so the result
        // can be compared with List.of.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(prefix)).toList();
    }

    @Test
    public void assistiveMenu() throws Exception {
        init("1001");
        press("Assistive");
        // Before any login, pressing Assistive adds no floating view.
        assertTrue(views("float menu").isEmpty());
        quickstart();
        press("Assistive", "float menu");
        for (String title : List.of("Account", "Orders", "Website")) {
            // Compound drawables come as left, top, right, bottom, so index 1 is the icon above
            // each entry's text.
            assertNotNull(((TextView) views(title).get(0)).getCompoundDrawables()[1]);
        }
        press("Account");
        assertEquals("fromeAssitive", open(LoginUserActivity.class).getIntent().getStringExtra("fromeAssitive"));
        press("float menu", "Orders");
        assertEquals("http://127.0.0.1:18080/order/list",
                open(WebViewCenterActivity.class).getIntent().getStringExtra(WebViewCenterActivity.LOAD_URL));
        press("float menu", "Website");
        // nextStarted returns the newest intent and drops older ones, so this is the website's
        // view intent.
        Intent site = nextStarted();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:18080/site", site.getAction() + " " + site.getDataString());

        // app 1002 has the assistive switched off
        resetSdk();
        // resetSdk cleared the singletons and set a new device id, so app 1002 starts from
        // nothing.
        login("1002");
        press("Assistive");
        assertTrue(views("float menu").isEmpty());
    }

    @Test
    public void pauseAndResume() {
        View logo = ball();
        var lifecycle = ShadowInstrumentation.getInstrumentation();
        // Cleared after login, so only the pause and resume messages are counted below.
        ShadowLog.clear();
        lifecycle.callActivityOnPause(game);
        assertEquals(View.GONE, logo.getVisibility());
        lifecycle.callActivityOnResume(game);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(List.of("deactivateApp fb-1001", "activateApp fb-1001"), logs("AppEventsLogger", ""));
    }

    @Test
    public void roleDataAfterLogin() {
        init("1001");
        capture();
        press("Role data");
        // Role data pressed before login stores no role.
        assertNull(SDKUtils.getInstance().getInfo().getRoleId());
        String uid = quickstart();
        press("Role data");
        waitFor(() -> out.toString().contains("extdata"));
        assertTrue(out.toString().contains("[service] extdata user=" + uid + " roleId=r1 roleName=Hero zoneId=z1 zoneName=Zone 1 roleLevel=5\n"));
        // Splitting on "extdata" gives two parts only when the word appears exactly once, e.g. "a
        // extdata b" gives ["a ", " b"], so the press before login printed nothing.
        assertEquals(2, out.toString().split("extdata").length);
    }

    @Test
    public void localNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        var launcher = new ComponentName(app, ExampleGameActivity.class);
        var packages = shadowOf(app.getPackageManager());
        // Registers the game as the package's MAIN/LAUNCHER activity, which the notification's
        // content intent is expected to target.
        packages.addActivityIfNotPresent(launcher);
        var filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        init("1001");
        press("Notification");
        var manager = shadowOf(app.getSystemService(NotificationManager.class));
        // The notification is posted after work on the main looper, which waitFor keeps running.
        waitFor(() -> manager.size() == 1);
        var posted = manager.getAllNotifications().get(0);
        assertEquals("Daily reward: Your daily reward is waiting.", shadowOf(posted).getContentTitle() + ": " + shadowOf(posted).getContentText());
        assertEquals(launcher, shadowOf(posted.contentIntent).getSavedIntent().getComponent());

        // For the unknown type "99", the SDK logs "notification not found" under RCSDK and posts
        // nothing more.
        TalreVikSDK.getInstance().sendLocalNotification("99");
        waitFor(() -> !logs("RCSDK", "notification not found").isEmpty());
        assertEquals(1, manager.size());
    }

    @Test
    public void exitYesReleasesAndKills() {
        View logo = ball();
        press("Exit");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnlogoutyes).performClick());
        // Only exitSuccess is left because waitForCallback removed the earlier initSucess and
        // loginSuccess entries.
        assertEquals(List.of("exitSuccess"), ExampleGameActivity.callbacks);
        assertNull(logo.getParent());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void trackEvents() {
        init("1001");
        press("Track events");
        // Each SDK track call shows up once in each library's log, in call order, under that
        // library's own event and parameter names.
        assertEquals(List.of("trackEvent af_complete_registration {}", "trackEvent af_login {af_level=5}",
                "trackEvent af_level_achieved {af_level=6}", "trackEvent af_achievement_unlocked {af_achievement_id=first_win}",
                "trackEvent open_shop {shop=main}"), logs("AppsFlyerLib", "trackEvent"));
        assertEquals(List.of("logEvent sign_up {}", "logEvent login {level=5}", "logEvent level_up {level=6}",
                "logEvent unlock_achievement {achievement_id=first_win}", "logEvent open_shop {shop=main}"), logs("FirebaseAnalytics", "logEvent"));
    }

    @Test
    public void applicationAndAnalyticsReceiver() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TalreVikApplication);
        // 1002 has no appsFlyerKey: AppsFlyer is not started
        String uid = login("1002");
        // Waits until the SDK has set the new user's id exactly once.
        waitFor(() -> logs("FirebaseAnalytics", "setUserId " + uid).size() == 1);
        // AppsFlyerLib gets only the currency and the user id; no trackEvent appears.
        assertEquals(List.of("setCurrencyCode USD", "setCustomerUserId " + uid), logs("AppsFlyerLib", ""));

        AnalyticsEvents.send(game, "com_talrevik_event_purchase", "1.99");
        AnalyticsEvents.send(game, "com_talrevik_event_purchase", "0.99", "USD");
        waitFor(() -> logs("AppsFlyerLib", "trackEvent").size() > 0);
        // Only the send with a currency appears, as af_purchase with its revenue.
        assertEquals(List.of("trackEvent af_purchase {af_currency=USD, af_revenue=0.99}"), logs("AppsFlyerLib", "trackEvent"));
    }

    @Test
    public void sdkVersionAndProcessState() {
        assertEquals("1.0.2", TalreVikSDK.getInstance().getSdkVersion());
        // Results read "isRunning isBackground": a process under another name gives false false,
        // the app in the foreground true false, and in the background true true.
        assertEquals("false false", processState("com.talrevik:remote", RunningAppProcessInfo.IMPORTANCE_BACKGROUND));
        assertEquals("true false", processState("com.talrevik", RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        assertEquals("true true", processState("com.talrevik", RunningAppProcessInfo.IMPORTANCE_BACKGROUND));
    }

    /** isRunning and isBackground with only that process. */
    private static String processState(String name, int importance) {
        var info = new RunningAppProcessInfo(name, 1, null);
        info.importance = importance;
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the whole process list, so this one process is all the SDK sees.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
        return SDKUtils.getInstance().isRunning(app) + " " + SDKUtils.getInstance().isBackground(app);
    }

    /** Posts appid 1001 and the pairs with an AccountClient call; its answer, a success. */
    private static JSONObject call(BiConsumer<RequestParams, AsyncHttpResponseHandler> path, String... pairs) {
        var params = new RequestParams("appid", "1001");
        // Pairs are read two at a time, e.g. ("email", e, "password", p) adds email=e and
        // password=p next to appid=1001.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // A one-element array lets the anonymous handler hand back the answer.
        var answer = new JSONObject[1];
        path.accept(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject response) {
                answer[0] = response;
            }
        });
        // Only onSuccess with a JSON object fills the slot; any other outcome leaves it null until
        // waitFor times out after 20 seconds.
        waitFor(() -> answer[0] != null);
        // optInt counts a missing errorCode as 0; the message shows the whole answer when the
        // check fails.
        assertEquals(answer[0].toString(), 0, answer[0].optInt("errorCode"));
        return answer[0];
    }

    @Test
    public void accountClientResetsPassword() throws Exception {
        init("1001");
        // nanoTime keeps the address new, since one service instance serves the whole class.
        String email = "r" + System.nanoTime() + "@example.com";
        JSONObject user = call(AccountClient::registerUser, "email", email, "password", "secret1");
        String uid = user.getString("userId"), token = user.getString("token");
        // Captured after registration, so the reset code line is the one the matcher looks for.
        capture();
        call(AccountClient::sendResetPasswordCode, "email", email);
        // Pattern.quote makes the dots in the address literal; the group takes the six digits of
        // the code.
        var sent = Pattern.compile("reset code for " + Pattern.quote(email) + ": (\\d{6})").matcher(out.toString());
        assertTrue(sent.find());
        call(AccountClient::confirmResetPasswordCode, "email", email, "code", sent.group(1));
        call(AccountClient::resetPassword, "email", email, "code", sent.group(1), "password", "secret2");
        // Logging in with the new password gives back the same userId.
        assertEquals(uid, call(AccountClient::userLogin, "email", email, "password", "secret2").getString("userId"));

        call(AccountClient::regDeviceToken, "userId", uid, "access_token", token, "deviceToken", "tok-1");
        assertTrue(out.toString().contains("[service] devicetokenreg user=" + uid + " deviceToken=tok-1"));
        assertEquals("New event", call(AccountClient::getLocalNotificationByType, "type", "event")
                .getJSONArray("list").getJSONObject(0).getString("title"));
        // A new third-party id on each run; binding answers with the player's own userId.
        assertEquals(uid, call(AccountClient::bindThirdParty, "userId", uid, "access_token", token,
                "channel", "facebook", "thirdUserId", "fb" + System.nanoTime(), "thirdToken", "t").getString("userId"));
    }
}
