// Stand-in for the FBLikeView widget library: the widget's type, whose view is FBLikeViewLayout.
// An interface here because android-all's View already has a hidden instance
// onActivityResult(int, int, Intent), so no View subclass can hold the static one callers use.
package com.inthecheesefactory.lib.fblike.widget;

import android.content.Intent;
import android.util.Log;

import com.facebook.share.widget.LikeView;

public interface FBLikeView {

    LikeView getLikeView();

    /**
     * The stand-in LikeView opens no like dialog, so no result is ever its own: logged only.
     */
    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("FBLikeView", "onActivityResult " + requestCode + " " + resultCode);
    }
}
