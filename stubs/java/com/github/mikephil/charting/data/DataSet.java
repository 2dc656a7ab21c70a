// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> entries;
    private int color = 0xff8cc8ff;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    @Override
    public List<T> getEntries() {
        return entries;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
