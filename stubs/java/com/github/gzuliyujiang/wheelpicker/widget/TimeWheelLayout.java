// Stand-in for AndroidPicker WheelPicker (com.github.gzuliyujiang.wheelpicker, not served by Maven Central): only the members the app calls.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.gzuliyujiang.wheelpicker.entity.TimeEntity;

/** Hour and minute wheels, 24-hour. */
public class TimeWheelLayout extends WheelRow {
    private TimeEntity start = TimeEntity.target(0, 0, 0), end = TimeEntity.target(23, 59, 59);

    public TimeWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 2);
        bound(wheels[0], 0, 23);
        updateBounds();
    }

    public void setDefaultValue(TimeEntity value) {
        wheels[0].setValue(value.getHour());
        updateBounds();
        wheels[1].setValue(value.getMinute());
    }

    public void setRange(TimeEntity startValue, TimeEntity endValue) {
        start = startValue;
        end = endValue;
        bound(wheels[0], start.getHour(), end.getHour());
        updateBounds();
    }

    @Override
    void updateBounds() {
        int h = wheels[0].getValue();
        bound(wheels[1], h == start.getHour() ? start.getMinute() : 0, h == end.getHour() ? end.getMinute() : 59);
    }

    public int getSelectedHour() {
        return wheels[0].getValue();
    }

    public int getSelectedMinute() {
        return wheels[1].getValue();
    }
}
