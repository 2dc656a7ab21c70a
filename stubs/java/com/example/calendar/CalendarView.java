// Stand-in for the calendar view module com.example.calendar (not served by Maven Central): only the members the app calls.
package com.example.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows one month. The month view class (a MonthView or RangeMonthView subclass with a (Context)
 * constructor) is named by the layout's android:tag; without a tag a plain month view is used.
 * Scheme maps are keyed "yyyyMMdd". getCurYear/Month/Day give today.
 */
public class CalendarView extends FrameLayout {
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarLongClickListener {
        void onCalendarLongClickOutOfRange(Calendar calendar);

        void onCalendarLongClick(Calendar calendar);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public interface OnYearViewChangeListener {
        void onYearViewChange(boolean isClose);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    int mYear, mMonth;
    Calendar mSelected;
    private final Map<String, Calendar> mSchemes = new HashMap<>(), mMonthSchemes = new HashMap<>();
    private final BaseMonthView mMonthView;
    private boolean mYearVisible, mLongClickNoSelect;
    private OnCalendarSelectListener mSelectListener;
    private OnMonthChangeListener mMonthListener;
    private OnCalendarLongClickListener mLongClickListener;
    private OnWeekChangeListener mWeekListener;
    private OnYearViewChangeListener mYearViewListener;
    private OnYearChangeListener mYearListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getTag() != null) {
            try {
                mMonthView = (BaseMonthView) Class.forName(getTag().toString()).getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("month view " + getTag(), e);
            }
        } else mMonthView = new MonthView(context) {
            @Override
            protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
                canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2f - 4, mSelectedPaint);
                return true;
            }

            @Override
            protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
                canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - 10, 4, mSchemePaint);
            }

            @Override
            protected void onDrawText(Canvas canvas, Calendar c, int x, int y, boolean hasScheme, boolean isSelected) {
                canvas.drawText(String.valueOf(c.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, isSelected ? mSelectTextPaint
                        : c.isCurrentDay() ? mCurDayTextPaint : c.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            }
        };
        mMonthView.mParent = this;
        mSelected = dayOf(getCurYear(), getCurMonth(), getCurDay());
        mYear = mSelected.getYear();
        mMonth = mSelected.getMonth();
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static String key(int year, int month, int day) {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    /** A day of the grid, with the month schemes added for it. */
    Calendar dayOf(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        Calendar marked = mMonthSchemes.get(key(year, month, day));
        if (marked != null) c.setMonthSchemes(marked.getMonthSchemes());
        return c;
    }

    boolean hasScheme(Calendar c) {
        String k = key(c.getYear(), c.getMonth(), c.getDay());
        return mSchemes.containsKey(k) || c.getMonthSchemes() != null && !c.getMonthSchemes().isEmpty();
    }

    private static long weekStart(Calendar c) {
        GregorianCalendar g = new GregorianCalendar(c.getYear(), c.getMonth() - 1, c.getDay());
        g.add(java.util.Calendar.DAY_OF_MONTH, 1 - g.get(java.util.Calendar.DAY_OF_WEEK));
        return g.getTimeInMillis();
    }

    void select(Calendar c, boolean isClick) {
        boolean yearChanged = c.getYear() != mYear, monthChanged = yearChanged || c.getMonth() != mMonth;
        boolean weekChanged = weekStart(c) != weekStart(mSelected);
        mYear = c.getYear();
        mMonth = c.getMonth();
        mSelected = c;
        c.currentMonth = true;
        mMonthView.requestLayout();
        mMonthView.invalidate();
        if (yearChanged && mYearListener != null) mYearListener.onYearChange(mYear);
        if (monthChanged && mMonthListener != null) mMonthListener.onMonthChange(mYear, mMonth);
        if (weekChanged && mWeekListener != null) {
            GregorianCalendar g = new GregorianCalendar();
            g.setTimeInMillis(weekStart(c));
            List<Calendar> week = new ArrayList<>();
            for (int i = 0; i < 7; i++, g.add(java.util.Calendar.DAY_OF_MONTH, 1))
                week.add(dayOf(g.get(java.util.Calendar.YEAR), g.get(java.util.Calendar.MONTH) + 1, g.get(java.util.Calendar.DAY_OF_MONTH)));
            mWeekListener.onWeekChange(week);
        }
        if (mSelectListener != null) mSelectListener.onCalendarSelect(c, isClick);
    }

    void longClick(Calendar c) {
        if (mLongClickListener != null) mLongClickListener.onCalendarLongClick(c);
        if (!mLongClickNoSelect) select(c, true);
    }

    public void addSchemeDate(Map<String, Calendar> schemes) {
        mSchemes.putAll(schemes);
        mMonthView.invalidate();
    }

    public void addMonthSchemeDate(Map<String, Calendar> schemes) {
        mMonthSchemes.putAll(schemes);
        mSelected = dayOf(mSelected.getYear(), mSelected.getMonth(), mSelected.getDay());
        mMonthView.invalidate();
    }

    public void clearMonthSchemeDate() {
        mMonthSchemes.clear();
        mMonthView.invalidate();
    }

    public void scrollToCurrent() {
        scrollToCalendar(getCurYear(), getCurMonth(), getCurDay(), false);
    }

    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        select(dayOf(year, month, day), false);
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    public boolean isYearSelectLayoutVisible() {
        return mYearVisible;
    }

    /** Only a state flag: no year grid is drawn. */
    public void showYearSelectLayout(int year) {
        mYearVisible = true;
        if (mYearViewListener != null) mYearViewListener.onYearViewChange(false);
    }

    public void closeYearSelectLayout() {
        mYearVisible = false;
        if (mYearViewListener != null) mYearViewListener.onYearViewChange(true);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthListener = listener;
    }

    public void setOnCalendarLongClickListener(OnCalendarLongClickListener listener, boolean preventLongPressedSelected) {
        mLongClickListener = listener;
        mLongClickNoSelect = preventLongPressedSelected;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        mWeekListener = listener;
    }

    public void setOnYearViewChangeListener(OnYearViewChangeListener listener) {
        mYearViewListener = listener;
    }

    /** Ignored: this stand-in has no week mode to switch to. */
    public void setOnViewChangeListener(OnViewChangeListener listener) {
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearListener = listener;
    }
}
