// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        super(dataSets);
    }

    /** In x units. */
    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }
}
