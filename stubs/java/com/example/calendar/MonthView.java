// Stand-in for the calendar view module com.example.calendar (not served by Maven Central): only the members the app calls.
package com.example.calendar;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MonthView extends BaseMonthView {
    public MonthView(Context context) {
        super(context);
    }

    /** Returns whether the scheme may still be drawn over the selection. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    void drawDay(Canvas canvas, Calendar c, int x, int y, boolean hasScheme, boolean selected, boolean pre, boolean next) {
        boolean schemeOver = selected && onDrawSelected(canvas, c, x, y, hasScheme);
        if (hasScheme && (!selected || schemeOver)) onDrawScheme(canvas, c, x, y);
        onDrawText(canvas, c, x, y, hasScheme, selected);
    }
}
