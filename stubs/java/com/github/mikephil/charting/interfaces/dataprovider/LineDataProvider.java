// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.interfaces.dataprovider;

/** The chart a fill formatter is asked for. */
public interface LineDataProvider {
}
