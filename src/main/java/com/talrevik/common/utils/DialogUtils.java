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
    }

    public static void hideProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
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
