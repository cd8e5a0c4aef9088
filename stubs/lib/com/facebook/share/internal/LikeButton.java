// Stand-in for the Facebook Android SDK's LikeButton: a "Like" button that is selected while
// liked; a click likes or unlikes.
package com.facebook.share.internal;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class LikeButton extends Button {

    public LikeButton(Context context) {
        super(context);
        setText("Like");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
            }
        });
    }
}
