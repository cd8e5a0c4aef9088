// Stand-in for the float menu library's FloatItem: one entry of the float menu (title, title
// colour, background colour, icon).
package com.yw.game.floatmenu;

import android.graphics.Bitmap;

public class FloatItem {
    final String title;
    final int titleColor;
    final int bgColor;
    final Bitmap icon;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }
}
