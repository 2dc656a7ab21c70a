// Stand-in for AndroidPicker WheelPicker (com.github.gzuliyujiang.wheelpicker, not served by Maven Central): only the members the app calls.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/** A row of NumberPicker wheels, each followed by a label; the divider colour is not settable here. */
public abstract class WheelRow extends LinearLayout {
    final NumberPicker[] wheels;
    final TextView[] labels;

    WheelRow(Context context, AttributeSet attrs, int count) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        wheels = new NumberPicker[count];
        labels = new TextView[count];
        for (int i = 0; i < count; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> updateBounds());
            labels[i] = new TextView(context);
            addView(wheels[i]);
            addView(labels[i]);
        }
    }

    abstract void updateBounds();

    static void bound(NumberPicker wheel, int min, int max) {
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(min, max));
        wheel.setMinValue(min);
    }

    public void setTextColor(int color) {
        for (TextView label : labels) label.setTextColor(color);
    }

    public void setSelectedTextColor(int color) {
        if (Build.VERSION.SDK_INT >= 29) for (NumberPicker wheel : wheels) wheel.setTextColor(color);
    }

    public void setIndicatorColor(int color) {
    }
}
