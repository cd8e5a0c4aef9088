// Stand-in for the FBLikeView widget library: a FrameLayout holding a Facebook LikeView, for use
// in layouts.
package com.inthecheesefactory.lib.fblike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.share.widget.LikeView;

public class FBLikeViewLayout extends FrameLayout implements FBLikeView {

    private final LikeView likeView;

    public FBLikeViewLayout(Context context) {
        this(context, null);
    }

    public FBLikeViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        likeView = new LikeView(context);
        addView(likeView);
    }

    @Override
    public LikeView getLikeView() {
        return likeView;
    }
}
