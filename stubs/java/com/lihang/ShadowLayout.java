// Stand-in for ShadowLayout 3.x (com.lihang, not served by Maven Central): only the members the app calls.
package com.lihang;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A rounded background with an elevation shadow. */
public class ShadowLayout extends FrameLayout {
    private final GradientDrawable background = new GradientDrawable();
    private final float shadow;

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        shadow = 4 * density;
        background.setCornerRadius(8 * density);
        background.setColor(0xffffffff);
        setBackground(background);
        setElevation(shadow);
    }

    public void setShadowHidden(boolean hidden) {
        setElevation(hidden ? 0 : shadow);
    }

    public void setLayoutBackground(int color) {
        background.setColor(color);
    }
}
