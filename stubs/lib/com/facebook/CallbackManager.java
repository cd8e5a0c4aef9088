// Stand-in for the Facebook Android SDK's CallbackManager: the place where an activity hands on
// its activity results.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {

    /** Returns true when the result belonged to a Facebook dialog and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private static final String TAG = "CallbackManager";

        /**
         * The stand-in dialogs and the login button report to their callbacks at once and start
         * no activity, so no result is ever theirs: each one is logged and left to the caller.
         */
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " (not a Facebook result)");
                    return false;
                }
            };
        }
    }
}
