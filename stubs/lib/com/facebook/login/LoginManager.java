// Stand-in for the Facebook Android SDK's LoginManager: keeps the login callback and, when the
// login button is clicked, reports the current access token to it.
package com.facebook.login;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final String TAG = "LoginManager";
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Called by LoginButton. No sign-in page exists here: the login succeeds with the current
     * access token, or fails when there is none.
     */
    public void logIn(Collection<String> permissions) {
        FacebookCallback<LoginResult> target;
        synchronized (this) {
            target = callback;
        }
        Log.i(TAG, "logIn " + permissions);
        if (target == null) {
            Log.w(TAG, "no callback registered");
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            target.onSuccess(new LoginResult(token));
        } else {
            target.onError(new FacebookException("no access token"));
        }
    }
}
