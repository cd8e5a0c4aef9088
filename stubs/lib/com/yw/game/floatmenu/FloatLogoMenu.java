// Stand-in for the float menu library's FloatLogoMenu: a logo laid over the activity (on its
// window's decor view); a tap on the logo opens or closes the row of menu items beside it.
package com.yw.game.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FloatLogoMenu {
    private final Activity activity;
    private final boolean onLeft;
    private final FloatMenuView menu;
    private final ImageView logo;

    private FloatLogoMenu(Builder builder, FloatMenuView.OnMenuClickListener listener) {
        activity = builder.activity;
        onLeft = builder.location == 0;
        Drawable menuBackground = builder.bgDrawable != null ? builder.bgDrawable : new ColorDrawable(builder.menuColor);
        menu = new FloatMenuView(activity, builder.items, menuBackground, listener);
        logo = new ImageView(activity);
        logo.setImageBitmap(builder.logo);
        logo.setContentDescription("float menu");
        if (builder.circleBg) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(builder.menuColor);
            logo.setBackground(circle);
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu.isOpen()) {
                    menu.close();
                } else {
                    menu.open();
                }
            }
        });
    }

    /** Shows the logo, first adding it (and the closed item row beside it) to the window. */
    public void show() {
        if (logo.getParent() == null) {
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            logo.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            decor.addView(menu, layoutParams(logo.getMeasuredWidth()));
            decor.addView(logo, layoutParams(0));
        }
        logo.setVisibility(View.VISIBLE);
    }

    public void hide() {
        menu.close();
        logo.setVisibility(View.GONE);
    }

    /** Removes logo and items from the window; a later show() adds them again. */
    public void destoryFloat() {
        menu.close();
        if (logo.getParent() != null) {
            ViewGroup decor = (ViewGroup) logo.getParent();
            decor.removeView(menu);
            decor.removeView(logo);
        }
    }

    /** At the left or right edge, vertically centred, margin pixels in from the edge. */
    private FrameLayout.LayoutParams layoutParams(int margin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, (onLeft ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        if (onLeft) {
            params.leftMargin = margin;
        } else {
            params.rightMargin = margin;
        }
        return params;
    }

    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean circleBg;
        private int menuColor;
        private Drawable bgDrawable;
        private List<FloatItem> items = new ArrayList<>();
        private int location;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        /** Draws a circle of backMenuColor behind the logo. */
        public Builder drawCicleMenuBg(boolean circleBg) {
            this.circleBg = circleBg;
            return this;
        }

        /** Colour of the logo's circle, and of the item row when no background drawable is set. */
        public Builder backMenuColor(int menuColor) {
            this.menuColor = menuColor;
            return this;
        }

        /** Background of the item row. */
        public Builder setBgDrawable(Drawable bgDrawable) {
            this.bgDrawable = bgDrawable;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> items) {
            this.items = items;
            return this;
        }

        /** 0: at the left edge, items to the logo's right; any other value: at the right edge. */
        public Builder defaultLocation(int location) {
            this.location = location;
            return this;
        }

        /** No unread count is ever given to this menu, so no numbered red point is drawn. */
        public Builder drawRedPointNum(boolean drawRedPointNum) {
            return this;
        }

        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            FloatLogoMenu floatLogoMenu = new FloatLogoMenu(this, listener);
            floatLogoMenu.show();
            return floatLogoMenu;
        }
    }
}
