package com.talrevik.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.talrevik.R;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.sdk.utils.RCDialog;

public class DialogUtils {

    /**
     * The one progress dialog shown while a request runs.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressBar(Context context) {
        hideProgressBar();
        progressDialog = ProgressDialog.show(context, "", context.getString(R.string.com_talrevik_loading_text), true);
        if (context instanceof Activity) {
            progressDialog.setOwnerActivity((Activity) context);
        }
    }

    /**
     * Closes the progress dialog. One whose activity is gone went with its window: it is only
     * forgotten, since dismissing it would throw.
     */
    public static void hideProgressBar() {
        Activity owner = progressDialog == null ? null : progressDialog.getOwnerActivity();
        if (progressDialog != null && progressDialog.isShowing() && (owner == null || !owner.isDestroyed())) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with a title, a text and one button that closes it.
     */
    public static void createPopWindow(Activity activity, String title, String buttonText, String content) {
        new RCDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setButton(buttonText, "", new TalreVikCallBack.ExitCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void cancel() {
                    }
                }).create().show();
    }
}
