// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private boolean drawAxisLine = true, drawGridLines = true, gridLinesBehindData = true, hasMinimum;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f, spaceMin, spaceMax, granularity = 1f, axisMinimum;
    private ValueFormatter valueFormatter;
    private DashPathEffect gridDashedLine;

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesBehindDataEnabled() {
        return gridLinesBehindData;
    }

    public void setDrawGridLinesBehindData(boolean enabled) {
        gridLinesBehindData = enabled;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    /** In dp. */
    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setAxisLineWidth(float width) {
        // The width is kept in dp as given, unlike MPAndroidChart, whose setter converts it to
        // pixels so its getter returns pixels.
        axisLineWidth = width;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** Extra room before the lowest value, in axis units. */
    public float getSpaceMin() {
        return spaceMin;
    }

    public void setSpaceMin(float space) {
        spaceMin = space;
    }

    public float getSpaceMax() {
        return spaceMax;
    }

    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    /** Smallest step between labels. */
    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public boolean hasAxisMinimum() {
        return hasMinimum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
        hasMinimum = true;
    }

    public DashPathEffect getGridDashedLine() {
        return gridDashedLine;
    }

    public void setGridDashedLine(DashPathEffect effect) {
        gridDashedLine = effect;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashedLine = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
}
