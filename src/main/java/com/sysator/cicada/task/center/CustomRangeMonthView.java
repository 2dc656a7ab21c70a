/*
 * Draws a month grid for range selection. Each selected day gets a filled blue circle, and days
 * inside a range are joined by a band of the same height, so a range reads as one capsule. Days
 * with a scheme get an outline ring. Day numbers are coloured by selection, scheme, current day
 * and month, and by whether the day is in range and not intercepted.
 */
package com.sysator.cicada.task.center;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.example.calendar.Calendar;
import com.example.calendar.RangeMonthView;
import com.sysator.cicada.utils.WindowUtils;

public class CustomRangeMonthView extends RangeMonthView {
    private Paint paint;
    private int mRadius;

    public CustomRangeMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Circle radius and band half-height are the same value, 14dp in pixels, so the band's
        // edges meet the circle's top and bottom.
        mRadius = WindowUtils.dip2Px(14f);
        // Stroke style turns the inherited scheme paint into an outline ring for onDrawScheme.
        mSchemePaint.setStyle(Paint.Style.STROKE);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#1B60EC"));
        paint.setAntiAlias(true);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectPre, boolean isSelectNext) {

        // The band depends on the neighbours. For a 100px cell at x=0 (cx=50): with both
        // neighbours selected the band fills 0–100; with only the previous it fills 0–50 plus the
        // circle; with only the next it fills 50–100 plus the circle; with neither, only the
        // circle is drawn.
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        if (isSelectPre) {
            if (isSelectNext) {
                canvas.drawRect(x, cy - mRadius, x + mItemWidth, cy + mRadius, mSelectedPaint);
            } else {
                canvas.drawRect(x, cy - mRadius, cx, cy + mRadius, mSelectedPaint);
                canvas.drawCircle(cx, cy, mRadius, paint);
            }
        } else {
            if (isSelectNext) {
                canvas.drawRect(cx, cy - mRadius, x + mItemWidth, cy + mRadius, mSelectedPaint);
            }
            canvas.drawCircle(cx, cy, mRadius, paint);

        }
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float cy = mTextBaseLine + y;
        int cx = x + mItemWidth / 2;

        boolean isInRange = isInRange(calendar);
        boolean isEnable = !onCalendarIntercept(calendar);
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    cy,
                    mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    cy,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() && isInRange && isEnable ? mSchemeTextPaint : mOtherMonthTextPaint);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx, cy,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() && isInRange && isEnable ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }
}
