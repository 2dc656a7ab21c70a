// Stand-in for the calendar view module com.example.calendar (not served by Maven Central): only the members the app calls.
package com.example.calendar;

import android.content.Context;
import android.graphics.Canvas;

/** A tap starts a range, a tap on a later day ends it. */
public abstract class RangeMonthView extends BaseMonthView {
    private Calendar mStart, mEnd;

    public RangeMonthView(Context context) {
        super(context);
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** The calendar sets no limits, so every day is in range. */
    protected boolean isInRange(Calendar calendar) {
        return true;
    }

    @Override
    boolean isSelected(Calendar c) {
        if (mStart == null) return false;
        int k = CalendarUtil.key(c);
        return mEnd == null ? k == CalendarUtil.key(mStart) : k >= CalendarUtil.key(mStart) && k <= CalendarUtil.key(mEnd);
    }

    @Override
    void onClickDay(Calendar c) {
        if (mStart == null || mEnd != null || CalendarUtil.key(c) < CalendarUtil.key(mStart)) {
            mStart = c;
            mEnd = null;
        } else mEnd = c;
        super.onClickDay(c);
        invalidate();
    }

    @Override
    void drawDay(Canvas canvas, Calendar c, int x, int y, boolean hasScheme, boolean selected, boolean pre, boolean next) {
        if (selected) onDrawSelected(canvas, c, x, y, hasScheme, pre, next);
        if (hasScheme) onDrawScheme(canvas, c, x, y, selected);
        onDrawText(canvas, c, x, y, hasScheme, selected);
    }
}
