// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Also stands for the chart's description and legend, which are not drawn here. */
public class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.DKGRAY;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
