// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
