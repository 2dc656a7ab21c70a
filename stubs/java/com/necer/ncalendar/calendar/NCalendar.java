// Stand-in for NCalendar (com.necer.ncalendar, not served by Maven Central): only the members the app calls.
package com.necer.ncalendar.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.necer.ncalendar.listener.OnCalendarChangedListener;
import com.necer.ncalendar.utils.Utils;

import org.joda.time.DateTime;
import org.joda.time.Days;

import java.util.ArrayList;
import java.util.List;

/**
 * A week row (state 200, the start) or the month grid (state 100) around the selected day, weeks
 * from Monday. A tap selects a day; a fling down opens the month, a fling up the week. Days listed
 * by setPoint ("yyyy-MM-dd") get a dot.
 */
public class NCalendar extends View {
    public static final int MONTH = 100;
    public static final int WEEK = 200;

    private OnCalendarChangedListener listener;
    private List<String> points = new ArrayList<>();
    private DateTime selected = DateTime.now().withTimeAtStartOfDay();
    private int state = WEEK;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;

    public NCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Utils.dp2px(context, 14));
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int row = (int) (e.getY() / rowHeight()), col = Math.min(6, (int) (e.getX() * 7 / getWidth()));
                // In the month grid, a tap on a grey day of a neighbouring month selects that day,
                // and firstDay then moves the whole grid to its month; besides toToday, this is
                // the stub's only way to change the shown month.
                select(firstDay().plusDays(row * 7 + col));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Any fling, a sideways one too, opens the month grid when its vertical speed is
                // downward and the week row otherwise; nothing here pages sideways, unlike the
                // library, whose calendar swipes to other weeks and months.
                int newState = vy > 0 ? MONTH : WEEK;
                if (newState != state) {
                    state = newState;
                    requestLayout();
                    invalidate();
                    if (listener != null) listener.onCalendarModeChanged(state);
                }
                return true;
            }
        });
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        this.listener = listener;
    }

    public void setPoint(List<String> points) {
        this.points = new ArrayList<>(points);
        invalidate();
    }

    public List<String> getPoint() {
        return points;
    }

    public DateTime getSelectedDateTime() {
        return selected;
    }

    public int getState() {
        return state;
    }

    public void toToday() {
        select(DateTime.now().withTimeAtStartOfDay());
    }

    private void select(DateTime day) {
        selected = day;
        requestLayout();
        invalidate();
        post(() -> { if (listener != null) listener.onCalendarChanged(day); });
    }

    private DateTime firstDay() {
        DateTime from = state == WEEK ? selected : selected.withDayOfMonth(1);
        return from.minusDays(from.getDayOfWeek() - 1);
    }

    private int rows() {
        if (state == WEEK) return 1;
        DateTime first = firstDay(), last = selected.dayOfMonth().withMaximumValue();
        return Days.daysBetween(first.toLocalDate(), last.toLocalDate()).getDays() / 7 + 1;
    }

    private float rowHeight() {
        return Utils.dp2px(getContext(), 48);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (rows() * rowHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f, row = rowHeight();
        DateTime day = firstDay();
        for (int i = 0; i < rows() * 7; i++, day = day.plusDays(1)) {
            float cx = (i % 7 + 0.5f) * cell, cy = (i / 7 + 0.5f) * row;
            boolean isSelected = Utils.isSameDay(day, selected);
            if (isSelected) {
                paint.setColor(0xff1b60ec);
                canvas.drawCircle(cx, cy, Math.min(cell, row) / 2 - 4, paint);
            }
            paint.setColor(isSelected ? Color.WHITE : Utils.isToday(day) ? 0xff1b60ec
                    : state == MONTH && !Utils.isSameMonth(day, selected) ? Color.LTGRAY : Color.DKGRAY);
            canvas.drawText(String.valueOf(day.getDayOfMonth()), cx, cy + paint.getTextSize() / 3, paint);
            if (points.contains(day.toString("yyyy-MM-dd")))
                canvas.drawCircle(cx, cy + row / 2 - Utils.dp2px(getContext(), 6), Utils.dp2px(getContext(), 2), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
