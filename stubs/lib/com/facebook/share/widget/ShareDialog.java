// Stand-in for the Facebook Android SDK's ShareDialog: no share page exists here, so showing a
// link reports it posted to the registered callback, under a new post id.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final String TAG = "ShareDialog";
    private static int postCount;

    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content, Mode mode) {
        String postId;
        synchronized (ShareDialog.class) {
            postId = "post-" + (++postCount);
        }
        Log.i(TAG, "show " + mode + " " + content.getContentTitle() + " " + content.getContentUrl() + " -> " + postId);
        if (callback != null) {
            callback.onSuccess(new Sharer.Result(postId));
        }
    }
}
