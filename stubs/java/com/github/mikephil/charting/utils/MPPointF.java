// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x, y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
