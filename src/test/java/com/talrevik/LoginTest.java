/*
 * Walks the account screens against the local service. It covers quick start as the device's
 * guest, e-mail login, sign-up form checks, Facebook login, the returning player's screen,
 * switching between saved accounts, binding an e-mail and changing its password, logout, the
 * customer-service link and the saved account list. The number ending each loginSuccess text is
 * the account's bind status: 0 guest, 1 third-party, 2 e-mail. Helpers build on each other:
 * startNewPlayer initialises and opens the new-player screen, openLogin moves from it to the login
 * form, and logIn fills and submits that form.
 */
package com.talrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.sdk.activity.BindAccountActivity;
import com.talrevik.sdk.activity.LoginActivity;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.activity.RevisePasswordActivity;
import com.talrevik.sdk.activity.SignUpActivity;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class LoginTest extends SdkTestCase {

    private static String newEmail() {
        // nanoTime keeps each address distinct within the run; the service keeps registrations and
        // refuses an e-mail already taken.
        return "player" + System.nanoTime() + "@example.com";
    }

    private LoginNewUserActivity startNewPlayer() {
        startGame("1001", "key-1001-test");
        waitForCallback("initSucess");
        // After a successful init, the game's login call opens the new-player screen, which this
        // picks up.
        return open(LoginNewUserActivity.class);
    }

    private static LoginActivity openLogin(LoginNewUserActivity newPlayer) {
        click(newPlayer, R.id.login);
        return open(LoginActivity.class);
    }

    /**
     * Only fills and submits the form; callers wait for the callback themselves.
     */
    private static void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.email, email);
        type(login, R.id.uppassword, password);
        click(login, R.id.loginbutton);
    }

    private String title(Activity screen) {
        // The current account's name as the returning-player screen shows it.
        return ((TextView) screen.findViewById(R.id.curaccountname)).getText().toString();
    }

    /** The guest's screens as the returning player sees them: login opens LoginUserActivity. */
    private LoginUserActivity returningPlayer() {
        // Once an account is saved, the game's login call opens the returning-player screen
        // instead of the new-player one.
        game.login();
        return open(LoginUserActivity.class);
    }

    @Test
    public void quickStartGivesTheDevicesGuest() {
        String guest = loginAsGuest();
        assertTrue(SDKUtils.getInstance().isLogin());
        // AppsFlyer is given the guest's id as its customer user id; the log line is waited for
        // because it is written asynchronously.
        waitFor(() -> ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.equals("setCustomerUserId " + guest)));

        click(returningPlayer(), R.id.logoutbutton);
        click(open(LoginNewUserActivity.class), R.id.quickstart);
        // After logout, quick start gives back the same guest id with bind status 0, so the device
        // keeps one guest.
        assertEquals("loginSuccess " + guest + " 0", waitForCallback("loginSuccess"));
    }

    @Test
    public void accountLogin() throws Exception {
        String email = newEmail();
        String userId = register(email, "secret12");
        LoginActivity login = openLogin(startNewPlayer());
        // An empty form is refused locally with a toast, and the latest dialog is not left
        // showing.
        click(login, R.id.loginbutton);
        assertEquals(login.getString(R.string.OTKAccountIsEmpty), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        logIn(login, email, "wrong12");
        assertEquals("loginFail wrong email or password", waitForCallback("loginFail"));
        // A refused login reports the service's message both in the callback and in a toast, and
        // the form stays open for another try.
        assertEquals("wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        logIn(login, email, "secret12");
        assertEquals("loginSuccess " + userId + " 2", waitForCallback("loginSuccess"));
        // Success reports the registered id with bind status 2 and closes the form.
        assertTrue(login.isFinishing());
    }

    @Test
    public void signUp() throws Exception {
        click(openLogin(startNewPlayer()), R.id.signup);
        SignUpActivity signUp = open(SignUpActivity.class);
        click(signUp, R.id.policy);
        // The policy link opens a dialog with the policy text.
        assertEquals(signUp.getString(R.string.policy), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notice)).getText().toString());

        String taken = newEmail();
        register(taken, "secret12");
        // Columns are e-mail, password, confirmation, agreement box and the expected toast; each
        // row breaks one rule. The last row passes every local check and is refused by the
        // service.
        String[][] refused = {
                {"", "secret12", "secret12", "true", signUp.getString(R.string.OTKAccountIsEmpty)},
                {"not-an-email", "secret12", "secret12", "true", signUp.getString(R.string.OTKAccountIsIncorrect)},
                {"a@b.com", "abc", "abc", "true", signUp.getString(R.string.OTKPleaseEnterASixToSixteenDigitPassword)},
                {"a@b.com", "secret12", "secret13", "true", signUp.getString(R.string.OTKPasswordIncorrectPleaseEnterAgain)},
                {"a@b.com", "secret12", "secret12", "false", signUp.getString(R.string.Pleaseagreetotheterms)},
                {taken, "secret12", "secret12", "true", "email already registered"}};
        for (String[] form : refused) {
            type(signUp, R.id.email, form[0]);
            type(signUp, R.id.uppassword, form[1]);
            type(signUp, R.id.confirmpassword, form[2]);
            ((CheckBox) signUp.findViewById(R.id.checkBoxagree)).setChecked(Boolean.parseBoolean(form[3]));
            click(signUp, R.id.signupbutton);
            String expected = form[4];
            // The service's refusal arrives asynchronously, so each row waits for its toast
            // instead of reading it at once.
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // The service refusal is also reported to the game as loginFail; the local refusals are
        // not expected here.
        assertEquals("loginFail email already registered", waitForCallback("loginFail"));

        // Only the e-mail changes, so the last row's matching passwords and checked box make the
        // form valid, and sign-up logs the new e-mail account in (status 2).
        type(signUp, R.id.email, newEmail());
        click(signUp, R.id.signupbutton);
        assertTrue(waitForCallback("loginSuccess").endsWith(" 2"));
    }

    @Test
    public void facebookLogin() throws Exception {
        // Sets a current Facebook access token with a fresh user id before the screen opens, so
        // this test's Facebook account is a new one.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-" + System.nanoTime(), Arrays.asList("public_profile", "email")));
        LoginNewUserActivity screen = startNewPlayer();
        // App 1001's parameters list the facebook channel, so the button is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fb).getVisibility());
        click(screen, R.id.fb);
        assertTrue(waitForCallback("loginSuccess").endsWith(" 1"));

        resetSdk();
        startGame("1002", "key-1002-test");
        waitForCallback("initSucess");
        screen = Robolectric.buildActivity(LoginNewUserActivity.class).setup().get();
        // App 1002's parameters give a new-player screen without the third-party login row.
        assertEquals(View.GONE, screen.findViewById(R.id.thirrdloginbutton).getVisibility());
    }

    @Test
    public void returningPlayerEntersTheGame() {
        String guest = loginAsGuest();
        LoginUserActivity screen = returningPlayer();
        // A guest's title is "Guest" followed by its id, with the bind tip below.
        assertEquals("Guest" + guest, title(screen));
        assertEquals(screen.getString(R.string.bindtxt), ((TextView) screen.findViewById(R.id.bindAccountTip)).getText().toString());
        click(screen, R.id.entergamebutton);
        assertEquals("loginSuccess " + guest + " 0", waitForCallback("loginSuccess"));
    }

    @Test
    public void switchAccount() throws Exception {
        String email = newEmail();
        register(email, "secret12");
        loginAsGuest();
        click(returningPlayer(), R.id.logoutbutton);
        logIn(openLogin(open(LoginNewUserActivity.class)), email, "secret12");
        waitForCallback("loginSuccess");

        LoginUserActivity screen = returningPlayer();
        // An e-mail account's title is its e-mail.
        assertEquals(email, title(screen));
        click(screen, R.id.curAccountNameLayout);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // The popup lists both saved accounts, the guest and the e-mail one.
        assertEquals(2, list.getAdapter().getCount());
        // Picking the first entry switches to the guest, saved first, and closes the popup.
        list.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        assertTrue(title(screen).startsWith("Guest"));
        // The switch also changes the saved current user id.
        assertEquals(UserDataUtil.getInstance().getUserByIndex(0).getUserId(), UserDataUtil.getInstance().getCurUid());
    }

    @Test
    public void bindAndChangePassword() throws Exception {
        loginAsGuest();
        click(returningPlayer(), R.id.bindbutton);
        BindAccountActivity bind = open(BindAccountActivity.class);
        String email = newEmail();
        type(bind, R.id.email, email);
        type(bind, R.id.uppassword, "secret12");
        type(bind, R.id.confirmpassword, "secret12");
        // Binding turns the guest into an e-mail account and closes the bind screen.
        click(bind, R.id.bindbutton);
        waitFor(bind::isFinishing);
        LoginUserActivity screen = open(LoginUserActivity.class);
        // Once bound, the tip's last line is the e-mail.
        assertTrue(((TextView) screen.findViewById(R.id.bindAccountTip)).getText().toString().endsWith("\n" + email));
        // The change-password link is shown once the account has an e-mail.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.revisepassword).getVisibility());

        // Here revisepassword is the link on the returning-player screen; on the next screen the
        // same id is the submit button.
        click(screen, R.id.revisepassword);
        RevisePasswordActivity revise = open(RevisePasswordActivity.class);
        type(revise, R.id.oldpassword, "wrong123");
        type(revise, R.id.uppassword, "newpass1");
        type(revise, R.id.confirmpassword, "newpass1");
        click(revise, R.id.revisepassword);
        waitFor(() -> "old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // Only the old password changes; the new password fields keep "newpass1".
        type(revise, R.id.oldpassword, "secret12");
        click(revise, R.id.revisepassword);
        waitFor(revise::isFinishing);
        assertEquals(revise.getString(R.string.OTKPasswordChanged), ShadowToast.getTextOfLatestToast());
        // Asks the service directly: errorCode 0 means the login succeeded, so the new password
        // works and the old one no longer does.
        assertTrue(post("/user/login", "appid", "1001", "email", email, "password", "newpass1").contains("\"errorCode\":0"));
        assertFalse(post("/user/login", "appid", "1001", "email", email, "password", "secret12").contains("\"errorCode\":0"));
    }

    @Test
    public void logoutOpensNewPlayerScreenWithBackArrow() {
        loginAsGuest();
        click(returningPlayer(), R.id.logoutbutton);
        LoginNewUserActivity screen = open(LoginNewUserActivity.class);
        // After logout the new-player screen shows a back arrow, because an account is still
        // saved.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.back).getVisibility());
        click(screen, R.id.back);
        // Back returns to the returning-player screen.
        open(LoginUserActivity.class);
    }

    @Test
    public void customerServiceOnEveryLoginScreen() {
        loginAsGuest();
        // Each screen is built on its own, without the usual flow, so the link does not depend on
        // how the screen was reached.
        for (Class<? extends Activity> type : Arrays.asList(LoginNewUserActivity.class, LoginUserActivity.class, LoginActivity.class,
                SignUpActivity.class, BindAccountActivity.class, RevisePasswordActivity.class)) {
            click(Robolectric.buildActivity(type).setup().get(), R.id.customerService);
            Intent mail = nextStarted();
            // The link opens a mail app with a mailto address.
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:support@talrevik.example", mail.getDataString());
        }
    }

    @Test
    public void userDataKeepsAccountsAcrossInstances() throws Exception {
        UserDataUtil users = UserDataUtil.getInstance();
        users.initData(RuntimeEnvironment.getApplication());
        // Before any user is set, the current id is an empty string and the current user is null.
        assertEquals("", users.getCurUid());
        assertNull(users.getCurUser());
        Gson gson = new Gson();
        users.setCurUser(gson.fromJson("{userId:'1',showName:'A'}", User.class));
        users.setCurUser(gson.fromJson("{userId:'2',showName:'B'}", User.class));
        // Setting id 1 again replaces its entry, so ids 1, 2, 1 leave two entries and index 2 is
        // null.
        users.setCurUser(gson.fromJson("{userId:'1',showName:'A2'}", User.class));
        assertNull(users.getUserByIndex(2));

        // A new instance reads back the same accounts, so they survive the SDK being reset.
        resetSdk();
        UserDataUtil reread = UserDataUtil.getInstance();
        reread.initData(RuntimeEnvironment.getApplication());
        assertEquals(2, reread.getUserList().size());
        // The replaced entry keeps its first place, with the newer name "A2"; the last user set
        // stays the current one.
        assertEquals("A2", reread.getUserByIndex(0).getShowName());
        assertEquals("1", reread.getCurUid());
    }
}
