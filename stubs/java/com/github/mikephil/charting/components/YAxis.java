// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.components;

/** Labels are drawn outside the chart, on its left. */
public class YAxis extends AxisBase {
    public enum AxisDependency {LEFT}

    public enum YAxisLabelPosition {OUTSIDE_CHART}

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private int labelCount = 6;
    private float spaceBottom = 10f;

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
    }

    public YAxisLabelPosition getPosition() {
        return position;
    }

    public void setPosition(YAxisLabelPosition pos) {
        position = pos;
    }

    /** Room below the lowest value in percent of the range, when no axis minimum is set. */
    public float getSpaceBottom() {
        return spaceBottom;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }
}
