// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {
    List<T> getEntries();

    int getColor();
}
