// Stand-in for the calendar view module com.example.calendar (not served by Maven Central): only the members the app calls.
package com.example.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/** The month grid shared by MonthView and RangeMonthView: weeks start on Sunday, 7 columns. */
public abstract class BaseMonthView extends View {
    protected int mItemWidth, mItemHeight;
    protected float mTextBaseLine;
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            mSchemeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    CalendarView mParent;
    private List<Calendar> mDays = new ArrayList<>();
    private final GestureDetector mDetector;

    public BaseMonthView(Context context) {
        super(context);
        for (Paint p : new Paint[]{mSelectTextPaint, mCurDayTextPaint, mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint}) {
            p.setTextSize(CalendarUtil.dipToPx(context, 14));
            p.setTextAlign(Paint.Align.CENTER);
        }
        mSelectedPaint.setColor(0xff1b60ec);
        mSchemePaint.setColor(0xff1b60ec);
        mSelectTextPaint.setColor(Color.WHITE);
        mCurDayTextPaint.setColor(0xff1b60ec);
        mCurMonthTextPaint.setColor(0xff333333);
        mOtherMonthTextPaint.setColor(0xffcccccc);
        mSchemeTextPaint.setColor(0xff333333);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Calendar c = dayAt(e);
                if (c != null) onClickDay(c);
                return c != null;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Calendar c = dayAt(e);
                if (c != null) mParent.longClick(c);
            }
        });
    }

    protected void onPreviewHook() {
    }

    protected void onLoopStart(int x, int y) {
    }

    /** No day is intercepted here. */
    protected boolean onCalendarIntercept(Calendar calendar) {
        return false;
    }

    boolean isSelected(Calendar c) {
        return mParent.mSelected != null && CalendarUtil.key(c) == CalendarUtil.key(mParent.mSelected);
    }

    void onClickDay(Calendar c) {
        mParent.select(c, true);
    }

    abstract void drawDay(Canvas canvas, Calendar c, int x, int y, boolean hasScheme, boolean selected, boolean pre, boolean next);

    private Calendar dayAt(MotionEvent e) {
        if (mItemWidth == 0 || mItemHeight == 0) return null;
        int i = (int) (e.getY() / mItemHeight) * 7 + Math.min(6, (int) (e.getX() / mItemWidth));
        return i >= 0 && i < mDays.size() ? mDays.get(i) : null;
    }

    private void loadDays() {
        GregorianCalendar g = new GregorianCalendar(mParent.mYear, mParent.mMonth - 1, 1);
        int lead = g.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int cells = (lead + g.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
        g.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        mDays = new ArrayList<>();
        for (int i = 0; i < cells; i++, g.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            Calendar c = mParent.dayOf(g.get(java.util.Calendar.YEAR), g.get(java.util.Calendar.MONTH) + 1, g.get(java.util.Calendar.DAY_OF_MONTH));
            c.currentMonth = c.getMonth() == mParent.mMonth;
            mDays.add(c);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        loadDays();
        int height = MeasureSpec.getSize(heightMeasureSpec), rowsHeight = mDays.size() / 7 * CalendarUtil.dipToPx(getContext(), 56);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) height = rowsHeight;
        else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) height = Math.min(height, rowsHeight);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        loadDays();
        mItemWidth = getWidth() / 7;
        mItemHeight = getHeight() / Math.max(1, mDays.size() / 7);
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2;
        onPreviewHook();
        for (int i = 0; i < mDays.size(); i++) {
            int x = i % 7 * mItemWidth, y = i / 7 * mItemHeight;
            Calendar c = mDays.get(i);
            onLoopStart(x, y);
            drawDay(canvas, c, x, y, mParent.hasScheme(c), isSelected(c),
                    i > 0 && isSelected(mDays.get(i - 1)), i + 1 < mDays.size() && isSelected(mDays.get(i + 1)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }
}
