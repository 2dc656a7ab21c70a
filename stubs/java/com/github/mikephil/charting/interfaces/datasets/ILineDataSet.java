// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

public interface ILineDataSet extends IDataSet<Entry> {
    LineDataSet.Mode getMode();

    float getCubicIntensity();

    boolean isDrawFilledEnabled();

    boolean isDrawCirclesEnabled();

    Drawable getFillDrawable();

    float getLineWidth();

    IFillFormatter getFillFormatter();
}
