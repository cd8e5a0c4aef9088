package com.talrevik;

import android.content.Intent;

import com.talrevik.sdk.activity.GiftActivity;
import com.talrevik.sdk.activity.PaymentTypeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the example game against the service replacement as a player would; it prints each
 * callback the game receives ("[game] ..."). The README's command to run the example.
 */
public class ExampleGameTest extends SdkTestCase {

    @Test
    public void playTheExampleGame() {
        loginAsGuest();
        press("Gift");
        waitForCallback("giftSuccess");
        waitFor(() -> {
            Intent started = nextStarted();
            return started != null && GiftActivity.class.getName().equals(started.getComponent().getClassName());
        });
        press("Pay");
        open(PaymentTypeActivity.class);
        press("Track events");
        press("Exit");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnlogoutno).performClick();
        waitForCallback("exitCancel");
    }
}
