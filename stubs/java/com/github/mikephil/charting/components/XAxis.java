// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.components;

/** Labels are drawn below the chart. */
public class XAxis extends AxisBase {
    public enum XAxisPosition {BOTTOM}

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }
}
