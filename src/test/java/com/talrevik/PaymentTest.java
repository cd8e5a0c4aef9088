/*
 * Covers the pay flow from the channel picker to each channel's outcome. Google Play purchases go
 * through Play, a billing service bound in-process, which builds the buy screen's answer and signs
 * it with KEY. The SDK records each purchase in shared preferences until the service confirms it,
 * sends unconfirmed ones again at the next init, and refuses bad signatures and known orders. The
 * web channel reports success or failure from the address the page finishes on. The order record
 * is opened from the floating menu.
 */
package com.talrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.talrevik.example.ExampleGameActivity;
import com.talrevik.sdk.activity.InAppBillingActivity;
import com.talrevik.sdk.activity.LoginNewUserActivity;
import com.talrevik.sdk.activity.PaymentTypeActivity;
import com.talrevik.sdk.activity.ThirdPartyPaymentActivity;
import com.talrevik.sdk.activity.WebViewCenterActivity;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.center.TalreVikSDK;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.server.ServiceServer;
import com.talrevik.user.bean.InitParams;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

public class PaymentTest extends SdkTestCase {

    /** Private half of the apps' googleKey (a test key). */
    private static final String KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDA/EF0H632UINBEFeWQ6fPVblJx3Dtemmy4+6TH2J6lLbkrDftW2SAnzqYiYmnMEP92vaCCjoIYajswmRIZvA0l1FyYTdRiQWP7L+2P9+joU/k2oKcFrXpz5L0NVDptHThDfDIfXDrN+pshoG+GTU/btABXbpGaPzhQXsDy71fgf42918PgHm2BEKqYZd60vMCk95lYdqIOD1vIH7CRJGv6UeQYBOvW12RULMApUWM+/f712jEldK/VYoaqOBLvnTWKRZnp/q9Vm84qNDjxo9dCpbSuJd5wyvVVxlphM5sLEjAs42udXTEkZbwYjpkJPR7AmSUdjwp85Xl8DThNCGsRmPGGLJMboNTFmnU2Z3QVvlJ9RmaH/XErIs+vPuMXA1KSUiT5K8fc/BoFDw8y10z4F4XIemmqrfC1NHQvAJ1TTTEnzUy0DRQ7+3wDuP9u3H6rOwJLIZLQPi8U3ZBgVFBar8iWMDcS8DdMqrQP0sBSTmZyEaaoD5irxit/9JX1ufcEYkRVY3ssg7tR4oBOwx4P16kOReZfPEGJIK3xLpEpSpHLB4yw0PjDwOGS0rvxhbNkl8DDAzA7y8zguQfXSKsFp0ltvDaA37so3kqluAA1utEslUyYjVy83/R/tzDligPSi/h1lbNWXMSiarufA6Uv/B8KkQrs8VWA3Nko+YH+izVw4OAp6WQvQGTbRT7I3w54r7KG+kmCXVw2roYpDeodAcqOBD3vaKuchkEtH/kC5nbsLhYVOMd3fwiCJpVF2QBHvkEWJPT3XAvpn3UbrnbVGo7cQYtW4qU+KTU4Pgyb1K2fqRRcakai7Go/EV2cVoPghAR0E0jeY2dn4uW3pby3lf1e8/9hyDPOZ/+LUENiWOZR7aUFHFFt6uRPNzJ2KZpU15qZNnMEWbWkG1MUzu0MF5aM2HB5ltommu4qgetfzHPGZ4eMShw0eOLO05+X5+NXGANTeW+GM3y35eUsG2NFxB0bmsgqjc0LKDaQgw+qRQocL2vJQ6VwsCqMJnbuctNlM0iXuRGQOvNJDdnCtIs6NROqQQQ7u1bTwuxApP1stPx726QkR1btcO4tryb9nmZdB5MatWqQPmcNDEKuSsv9f0ksO9HFDpMtzBoxHnLhx/HhTKoOQIyQtaK1659SpAHi0KNDdjHuMSes/l4gE2dsaysS7eJMyZNPaF4dCwdFXZxyVecC989yzcwsiaRj1evXIKqEKHDnI7VQRUJUWK7u51tT3G/M2cg74wc7IEznsQkxDEeZ+KJ+u+He7RqAGO3mJUj/YqEWmLzQ1gh2mGp4qca7A7FRwrwXa+H0C/oL8e7BZaKS/3cUWyzgCEKU4aRmhKgNGOPt+Zno+gkEa2pKS+dkDw6jnh/BKT3pJEPi/Gji22IbvBqOmGNAQKRVbuZkqmTA1eW+NLngyuJqk/ujETqbB8Tl5xAwJBRthoIImPchR/r4V7+lj0CYWYeeOlPM8urH06vOAyBNQoCTm1FJGHJbm60H7S0Te/qoOxbiGgQheENXnVqciCxkT5LwF5CC73+cD21bxCVUS9xdjjERk773Q5BcCN0RIvU";

    /** The Play Store's billing service as a test double: it sells gem_100 and signs with KEY. */
    static class Play extends IInAppBillingService.Stub {
        /**
         * A new order id for each Play instance, so one test's confirmed order never clashes with
         * another's; the service refuses orders it has already confirmed.
         */
        String order = "GPA." + System.nanoTime();
        /**
         * When set, the buy request answers 7, the billing API's item-already-owned code, and
         * getPurchases lists the purchase so the SDK can consume it.
         */
        boolean owned;
        /**
         * The token most recently passed to consumePurchase; null until a consume happens.
         */
        String consumed;

        String purchase() {
            // The same text serves as the purchase data and, by default, as the text that is
            // signed.
            return "{\"orderId\":\"" + order + "\",\"productId\":\"gem_100\",\"purchaseToken\":\"t1\"}";
        }

        public Bundle getBuyIntent(int v, String p, String sku, String t, String payload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", owned ? 7 : 0);
            Intent buy = new Intent().setPackage("com.android.vending");
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buy, PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        public Bundle getPurchases(int v, String p, String t, String token) {
            Bundle b = new Bundle();
            // Holds one copy of the purchase while the item is owned, none otherwise.
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.nCopies(owned ? 1 : 0, purchase())));
            return b;
        }

        /**
         * Records the token, clears ownership so the item can be bought again, and answers 0 for
         * success.
         */
        public int consumePurchase(int v, String p, String token) {
            consumed = token;
            owned = false;
            return 0;
        }

        /** The buy screen's answer, with a signature of signed. */
        Intent result(String signed) throws Exception {
            // SHA1withRSA over the given text with KEY read as a PKCS#8 private key. The data sent
            // is always purchase(), so signing any other text makes a signature that does not
            // match the data.
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEY))));
            s.update(signed.getBytes("UTF-8"));
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase())
                    .putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(s.sign()));
        }

        /**
         * A correctly signed answer for the current order.
         */
        Intent result() throws Exception {
            return result(purchase());
        }
    }

    private static Play bindPlay() {
        Play play = new Play();
        // Binding to this component now returns play in-process; without this call the SDK finds
        // no billing service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), play);
        return play;
    }

    /** The game pays for gem_100 on that channel; returns the screen the channel opened. */
    private <T extends Activity> T pay(int channel, Class<T> type) {
        // Channels are placed in the picker as views whose id is the channel number, so clicking
        // id 1 picks Google Play and id 2 the web channel.
        game.pay("gem_100");
        click(open(PaymentTypeActivity.class), channel);
        return open(type);
    }

    /** Pays with Google Play; the billing service's buy screen answers with that result. */
    private InAppBillingActivity buy(int resultCode, Intent data) {
        InAppBillingActivity screen = pay(1, InAppBillingActivity.class);
        // Waits until the SDK has launched the buy intent for a result before answering it.
        waitFor(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        assertEquals("com.android.vending", nextStarted().getPackage());
        // Answers with the same request code the SDK used, as the buy screen would.
        shadowOf(screen).callOnActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode, resultCode, data);
        return screen;
    }

    private static String stored() {
        // The purchases not yet confirmed, kept as a list under one key; an empty string means
        // nothing was ever stored, and "[]" means all were sent.
        return RuntimeEnvironment.getApplication().getSharedPreferences("talrevik_purchases", 0).getString("purchases", "");
    }

    /** Posts the screen's form to its URL as its WebView does; returns the final URL and the page. */
    private static String load(Intent intent) throws Exception {
        // The result is the final URL and the page body joined by a space.
        return load(intent.getStringExtra(WebViewCenterActivity.LOAD_URL), intent.getStringExtra(WebViewCenterActivity.POST_VIEW));
    }

    @Test
    public void channelScreenShowsThreeIconsARowAndCloses() {
        // Pays before init completes, then again before login: neither call opens the channel
        // picker.
        startGame("1001", "key-1001-test").pay("gem_100");
        waitForCallback("initSucess");
        game.pay("gem_100");
        click(open(LoginNewUserActivity.class), R.id.quickstart);
        waitForCallback("loginSuccess");
        assertNull(nextStarted());

        // Four channels with three per row give two rows: 1, 2 and 9, then 1 again, since the
        // repeated channel is kept.
        SDKUtils.getInstance().getInfo().setInitParams(new Gson().fromJson("{payChannelList:[1,2,9,1]}", InitParams.class));
        game.pay("gem_100");
        PaymentTypeActivity screen = open(PaymentTypeActivity.class);
        ViewGroup table = screen.findViewById(R.id.payChannelTableLayout);
        assertEquals(2, table.getChildCount());
        assertEquals(3, ((ViewGroup) table.getChildAt(0)).getChildCount());
        // a channel without an icon shows an empty one
        assertNull(((ImageView) ((ViewGroup) table.getChildAt(0)).getChildAt(2)).getDrawable());
        assertEquals(1, ((ViewGroup) table.getChildAt(1)).getChildAt(0).getId());
        click(screen, R.id.close);
        assertTrue(screen.isFinishing());
        assertNull(nextStarted());
        // Closing the picker reports nothing to the game.
        assertTrue(ExampleGameActivity.callbacks.isEmpty());
    }

    @Test
    public void googlePlayWithoutBillingServiceFailsAndCancelIsReported() {
        loginAsGuest();
        InAppBillingActivity screen = pay(1, InAppBillingActivity.class);
        // Without a bound billing service, the purchase fails at once and its screen closes.
        assertEquals("payFail billing service unavailable", waitForCallback("pay"));
        assertTrue(screen.isFinishing());

        bindPlay();
        assertTrue(buy(Activity.RESULT_CANCELED, null).isFinishing());
        assertEquals("payFail pay cancel", waitForCallback("pay"));
    }

    @Test
    public void googlePlayPurchaseIsConfirmedAndRecorded() throws Exception {
        loginAsGuest();
        Play play = bindPlay();
        InAppBillingActivity screen = buy(Activity.RESULT_OK, play.result());
        // The purchase is stored before the service confirms it and removed once it has.
        assertTrue(stored().contains(play.order));
        assertEquals("paySucess ", waitForCallback("pay"));
        assertFalse(stored().contains(play.order));
        assertTrue(screen.isFinishing());
        // A confirmed purchase is also sent to AppsFlyer with its revenue and currency.
        waitFor(() -> ShadowLog.getLogsForTag("AppsFlyerLib").stream().anyMatch(l -> l.msg.equals("trackEvent af_purchase {af_currency=USD, af_revenue=0.99}")));
    }

    @Test
    public void googlePlayRefusesBadOrKnownPurchasesAndRebuysOwnedItems() throws Exception {
        loginAsGuest();
        Play play = bindPlay();
        // The signature covers the purchase text plus a space, not the data sent, so verification
        // fails and nothing is stored.
        buy(Activity.RESULT_OK, play.result(play.purchase() + " "));
        assertEquals("payFail signature verification failed", waitForCallback("pay"));
        assertFalse(stored().contains(play.order));

        buy(Activity.RESULT_OK, play.result());
        assertEquals("paySucess ", waitForCallback("pay"));
        buy(Activity.RESULT_OK, play.result());
        // Sending the same order again is refused by the service.
        assertEquals("payFail order already confirmed", waitForCallback("pay"));

        // With the item owned, the buy request answers 7; the SDK consumes the owned purchase
        // (token t1) and the new order then succeeds.
        play.owned = true;
        play.order += "-2";
        buy(Activity.RESULT_OK, play.result());
        assertEquals("t1", play.consumed);
        assertEquals("paySucess ", waitForCallback("pay"));
    }

    @Test
    public void unconfirmedPurchaseIsSentAgainAtNextInit() throws Exception {
        loginAsGuest();
        Play play = bindPlay();
        ServiceServer.stop();
        try {
            // With the service down, the confirmation fails with a network error and the purchase
            // stays stored.
            buy(Activity.RESULT_OK, play.result());
            waitForCallback("payNetWorkError");
        } finally {
            ServiceServer.start();
        }
        assertTrue(stored().contains(play.order));

        resetSdk();
        startGame("1001", "key-1001-test");
        // The next init sends the stored purchase and clears the store to "[]".
        waitFor(() -> stored().equals("[]"));
        // Discards the screen started after init, so the next started intent is the order list.
        nextStarted();
        new SDKAPITasks.OrderListWebViewTask().execute();
        // The service's order list now holds the order, so the retry reached it.
        assertTrue(load(nextStarted()).contains(play.order));
    }

    @Test
    public void webPaymentReportsThePagesOutcome() throws Exception {
        loginAsGuest();
        ThirdPartyPaymentActivity screen = pay(2, ThirdPartyPaymentActivity.class);
        // The form posted to the page carries the chosen channel.
        assertTrue(screen.getIntent().getStringExtra(ThirdPartyPaymentActivity.POST_VIEW).contains("channel=2"));
        String[] page = load(screen.getIntent()).split(" ", 2);
        assertEquals("http://127.0.0.1:18080/pay/fail", page[0]);
        assertTrue(page[1].contains("Payment failed"));
        WebView web = screen.findViewById(R.id.webview_center);
        // The outcome is read from the address the page finished on; /pay/fail gives payFail with
        // an empty message.
        shadowOf(web).getWebViewClient().onPageFinished(web, page[0]);
        assertEquals("payFail ", waitForCallback("pay"));
        assertTrue(screen.isFinishing());

        screen = pay(2, ThirdPartyPaymentActivity.class);
        web = screen.findViewById(R.id.webview_center);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // a return address in the query is not the outcome
        client.onPageFinished(web, "http://127.0.0.1:18080/pay/web?return=http://127.0.0.1:18080/pay/success");
        assertFalse(screen.isFinishing());
        // a link to a payment app opens that app
        assertTrue(client.shouldOverrideUrlLoading(web, "payapp://pay?order=1"));
        assertEquals("payapp://pay?order=1", nextStarted().getDataString());
        assertNull(shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, "http://127.0.0.1:18080/pay/success");
        assertEquals("paySucess ", waitForCallback("pay"));

        // The close button and the back key both report payClose.
        click(pay(2, ThirdPartyPaymentActivity.class), R.id.close);
        assertEquals("payClose ", waitForCallback("pay"));
        pay(2, ThirdPartyPaymentActivity.class).onBackPressed();
        assertEquals("payClose ", waitForCallback("pay"));
    }

    @Test
    public void orderRecordListsThePlayersOrders() throws Exception {
        String userId = loginAsGuest();
        Play play = bindPlay();
        buy(Activity.RESULT_OK, play.result());
        waitForCallback("paySucess");
        TalreVikSDK.getInstance().showAssitive(game);
        ArrayList<View> views = new ArrayList<>();
        View decor = game.getWindow().getDecorView();
        // findViewsWithText appends to the list, so after the second search, views[0] is the
        // floating button and views[1] the Orders item.
        decor.findViewsWithText(views, "float menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        views.get(0).performClick();
        decor.findViewsWithText(views, "Orders", View.FIND_VIEWS_WITH_TEXT);
        views.get(1).performClick();
        WebViewCenterActivity screen = open(WebViewCenterActivity.class);
        // The order page is posted with the logged-in player's id.
        assertTrue(screen.getIntent().getStringExtra(WebViewCenterActivity.POST_VIEW).contains("userId=" + userId));
        String page = load(screen.getIntent());
        // The row shows the order id, the product and then an id beginning "order-".
        assertTrue(page.contains("<td>" + play.order + "</td><td>gem_100</td><td>order-"));
    }
}
