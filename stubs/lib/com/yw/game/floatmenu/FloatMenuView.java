// Stand-in for the float menu library's FloatMenuView: the row of menu items shown beside the
// float logo; a tap on an item closes the row and reports the item.
package com.yw.game.floatmenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class FloatMenuView extends LinearLayout {

    public interface OnMenuClickListener {
        /** position is the item's index in the list given to the builder. */
        void onItemClick(int position, String title);

        /** The item row was closed. */
        void dismiss();
    }

    private final OnMenuClickListener listener;

    FloatMenuView(Context context, List<FloatItem> items, Drawable background, OnMenuClickListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setBackground(background);
        setVisibility(GONE);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final FloatItem item = items.get(i);
            TextView view = new TextView(context);
            view.setText(item.title);
            view.setTextColor(item.titleColor);
            view.setBackgroundColor(item.bgColor);
            view.setGravity(Gravity.CENTER);
            // A drawable that is not a bitmap decodes to null: the item then shows its title only.
            if (item.icon != null) {
                view.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), item.icon), null, null);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    FloatMenuView.this.listener.onItemClick(position, item.title);
                }
            });
            addView(view);
        }
    }

    boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    void open() {
        setVisibility(VISIBLE);
    }

    void close() {
        if (isOpen()) {
            setVisibility(GONE);
            listener.dismiss();
        }
    }
}
