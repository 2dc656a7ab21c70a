/*
 * Draws a month grid where the selected day gets a circle in mSelectedPaint behind its number, and
 * scheme marks are not drawn. Text paint is chosen by selection first, then interception, then
 * whether the day falls in the shown month.
 */
package com.sysator.cicada.calender.remind;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.example.calendar.Calendar;
import com.example.calendar.MonthView;
import com.sysator.cicada.utils.WindowUtils;

public class SelectMonthViewV2 extends MonthView {
    private int mRadius;

    public SelectMonthViewV2(Context context) {
        super(context);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The circle is centred in the cell using the cell's top-left corner plus half the item
        // size.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float baselineY = mTextBaseLine + y;
        int cX = x + mItemWidth / 2;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cX, baselineY,
                    mSelectTextPaint);
        } else if (onCalendarIntercept(calendar)) {
            canvas.drawText(String.valueOf(calendar.getDay()), cX, baselineY,
                    mOtherMonthTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cX, baselineY,
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    @Override
    protected void onPreviewHook() {
        // Converts 14dp to pixels. mRadius stays 0 until this hook runs, so a selection drawn
        // earlier has no visible circle.
        mRadius = WindowUtils.dip2Px(14);
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onLoopStart(int x, int y) {
    }
}
