package com.talrevik;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrevik.sdk.activity.GiftActivity;
import com.talrevik.sdk.activity.PaymentTypeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the example game against the service replacement as a player would; it prints each
 * callback the game receives ("[game] ..."). The README's command to run the example.
 */
public class ExampleGameTest extends SdkTestCase {

    private void press(String text) {
        ViewGroup buttons = (ViewGroup) game.findViewById(android.R.id.content);
        buttons = (ViewGroup) buttons.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(text)) {
                assertTrue(buttons.getChildAt(i).performClick());
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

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
