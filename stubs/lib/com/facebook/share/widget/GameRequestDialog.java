// Stand-in for the Facebook Android SDK's GameRequestDialog: no friend picker exists here, so
// the friends the player picks are given beforehand with pickRecipients(); show() sends the
// request to them and reports them to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog {
    private static final String TAG = "GameRequestDialog";
    private static final List<String> picked = new ArrayList<>();

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    /** Stands for the player's choice in the friend picker of the next show(). */
    public static void pickRecipients(String... friendIds) {
        synchronized (picked) {
            picked.clear();
            picked.addAll(Arrays.asList(friendIds));
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        List<String> recipients;
        synchronized (picked) {
            recipients = new ArrayList<>(picked);
            picked.clear();
        }
        Log.i(TAG, "show " + content.getTitle() + ": " + content.getMessage() + " -> " + recipients);
        if (callback != null) {
            callback.onSuccess(new Result(recipients));
        }
    }

    public static class Result {
        private final List<String> requestRecipients;

        Result(List<String> requestRecipients) {
            this.requestRecipients = Collections.unmodifiableList(requestRecipients);
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
