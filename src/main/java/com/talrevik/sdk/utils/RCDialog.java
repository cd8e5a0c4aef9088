/*
 * Builds a confirm-or-cancel dialog from the logout notice layout. Builder looks the views up
 * once, then its setters change their text and visibility and store an ExitCallback. create wires
 * both buttons to that callback and returns the dialog.
 */
package com.talrevik.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.sdk.center.callback.TalreVikCallBack;

public class RCDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.
     */
    private RCDialog(Activity activity, int themeResId) {
        super(activity,themeResId);
    }

    public static class Builder{

        private View dialogView;
        private RCDialog rcDialog;
        private TextView messageTextView,titleTextView;
        private Button yesButton,noButton;
        private boolean mCancelableTouchOut = true;
        private TalreVikCallBack.ExitCallback clickListener;

        /**
         * The dialog and its views are created here once, and every setter works on these same
         * views.
         */
        public Builder(Activity activity) {
            rcDialog = new RCDialog(activity,R.style.dialogb);
            dialogView = activity.getLayoutInflater().inflate(R.layout.talrevik_logoutnotice, (ViewGroup) activity.findViewById(R.id.talrevik_logoutdialog));
            yesButton = (Button) dialogView.findViewById(R.id.btnlogoutyes);
            noButton = (Button) dialogView.findViewById(R.id.btnlogoutno);
            messageTextView = (TextView) dialogView.findViewById(R.id.notice_bind);
            titleTextView = (TextView) dialogView.findViewById(R.id.notice);
        }

        /**
         * The title view is made visible only when a title is set; otherwise it keeps the layout's
         * own visibility.
         */
        public Builder setTitle(String title){
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(String message){
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * A null or empty noButtonText hides the second button and gives a one-button dialog; the
         * yes button is always shown.
         */
        public Builder setButton(String yesButtonText, String noButtonText, TalreVikCallBack.ExitCallback clickListener){
            yesButton.setText(yesButtonText);
            yesButton.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(noButtonText)){
                noButton.setVisibility(View.GONE);
            }else {
                noButton.setText(noButtonText);
                noButton.setVisibility(View.VISIBLE);
            }
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Defaults to true, so a touch outside closes the dialog unless this is set to false.
         */
        public Builder setCanceledOnTouchOutside(boolean cancel){
            this.mCancelableTouchOut = cancel;
            return this;
        }

        /**
         * Each button dismisses the dialog before calling success or cancel. setCancelable(true)
         * lets the back key close the dialog, and no callback is called then.
         */
        public RCDialog create(){
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rcDialog.dismiss();
                    clickListener.success();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rcDialog.dismiss();
                    clickListener.cancel();
                }
            });
            rcDialog.setContentView(dialogView);
            rcDialog.setCancelable(true);
            rcDialog.setCanceledOnTouchOutside(mCancelableTouchOut);
            return rcDialog;
        }
    }
}
