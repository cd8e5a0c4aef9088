// Stand-in for the Facebook Android SDK's LikeView: a like button for one object (a page or an
// Open Graph object), held as LikeView > LinearLayout > LikeButton.
package com.facebook.share.widget;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.share.internal.LikeButton;

public class LikeView extends FrameLayout {
    private static final String TAG = "LikeView";

    public enum ObjectType { UNKNOWN, OPEN_GRAPH, PAGE }

    private String objectId;
    private ObjectType objectType = ObjectType.UNKNOWN;

    public LikeView(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.addView(new LikeButton(context));
        addView(row);
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
        Log.i(TAG, "object " + this.objectType + " " + this.objectId);
    }
}
