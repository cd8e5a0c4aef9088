package com.talrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.talrevik.common.utils.InAppBillingUtil;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.example.ExampleGameActivity;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.utils.AccountUtils;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.server.ServiceServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the example game against the service replacement, with the SDK's singletons new for each
 * test (Robolectric keeps static state between tests of one sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected ExampleGameActivity game;

    @BeforeClass
    public static void startService() {
        ServiceServer.start();
    }

    @Before
    public void resetSdk() throws Exception {
        for (Class<?> type : new Class<?>[] {SDKUtils.class, AccountUtils.class, UserDataUtil.class, PaymentUtils.class, InAppBillingUtil.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ExampleGameActivity.callbacks.clear();
        AccessToken.setCurrentAccessToken(null);
        setDeviceId("device-" + System.nanoTime());
    }

    protected static void setDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Runs the main looper, where the service's answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the game's next callback starting with prefix and returns it. */
    protected static String waitForCallback(String prefix) {
        String[] found = new String[1];
        waitFor(() -> {
            for (String callback : ExampleGameActivity.callbacks.toArray(new String[0])) {
                if (callback.startsWith(prefix)) {
                    found[0] = callback;
                    ExampleGameActivity.callbacks.remove(callback);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the example game, which initializes the SDK and then calls login. */
    protected ExampleGameActivity startGame(String appId, String appKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                .putExtra("appId", appId).putExtra("appKey", appKey);
        game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        return game;
    }

    /** Opens the screen the SDK started last, which must be of that class. */
    protected static <T extends Activity> T open(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity started last (null when none), forgetting those started before it. */
    protected static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // older ones
        }
        return intent;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    /** Visible views of the game with that text or content description. */
    protected List<View> views(String text) {
        var found = new ArrayList<View>();
        game.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    protected void press(String... texts) {
        for (String text : texts) {
            assertTrue(views(text).get(0).performClick());
        }
    }

    /** Starts app 1001 on a new device and logs in as its guest; returns the guest's userId. */
    protected String loginAsGuest() {
        startGame("1001", "key-1001-test");
        waitForCallback("initSucess");
        click(open(LoginNewUserActivity.class), R.id.quickstart);
        return waitForCallback("loginSuccess").split(" ")[1];
    }

    /** Posts a form to the service replacement, as another client would; the answer's text. */
    protected static String post(String path, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        return load("http://127.0.0.1:18080" + path, form.toString()).split(" ", 2)[1];
    }

    /** Posts a form to the URL as a WebView does; the final URL, a space and the page. */
    protected static String load(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        return connection.getURL() + " " + body.toString("UTF-8");
    }

    /** Registers an e-mail account on the service; its userId. */
    protected static String register(String email, String password) throws Exception {
        return new JSONObject(post("/user/reg", "appid", "1001", "email", email, "password", password)).getString("userId");
    }
}
