/*
 * Draws each day cell of a month grid with the day number near the top, a blue disc behind today,
 * and up to four coloured, labelled bars for multi-day schemes stacked below it. A bar is laid out
 * from the cell where a week's segment begins and spans the days that segment shows. When there
 * are more than four schemes, a badge counts the extra ones. Drawn bars are recorded in
 * roundRectBeans, which onPreviewHook empties. A bar fully covered by an earlier one on the same
 * row is skipped, and later bars move down a row.
 */
package com.sysator.cicada.todo.calendar.custom;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.example.calendar.Calendar;
import com.example.calendar.CalendarUtil;
import com.example.calendar.MonthView;
import com.sysator.cicada.R;

import java.util.ArrayList;
import java.util.List;

public class CustomMonthView extends MonthView {
    private Paint mTextPaint = new Paint();

    private Paint mPointPaint = new Paint();

    private Paint mCurrentDayPaint = new Paint();

    private Paint mSchemeBasicPaint = new Paint();

    /**
     * 圆圈半径
     */
    private float mCircleRadius;

    /**
     * 点击的内边距
     */
    private int mPadding;

    private float mSchemeBaseLine;

    private float mPointRadius;

    /**
     * Bars drawn since the last onPreviewHook, checked so that a bar an earlier one already covers
     * is not drawn again.
     */
    private List<RoundRectBean> roundRectBeans = new ArrayList<>();

    private int mRadius;

    /**
     * Converts dp to pixels, rounding half up: 7dp at density 3 gives 21.5, truncated to 21; 2dp
     * at density 2.75 gives 5.5 + 0.5, or 6.
     */
    private static int dipToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public CustomMonthView(Context context) {
        super(context);

        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);
        mSchemeBasicPaint.setColor(0xffffffff);

        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        mCurrentDayPaint.setColor(0xffeaeaea);

        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(0xffff0000);
        //圆圈大小
        mCircleRadius = dipToPx(getContext(), 7);
        //内边距的偏移
        mPadding = dipToPx(getContext(), 3);
        mPointRadius = dipToPx(context, 2);

        mRadius = dipToPx(context, 8);

        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        mSchemeBaseLine = mCircleRadius - metrics.descent + (metrics.bottom - metrics.top) / 2 + dipToPx(getContext(), 1);

        // Puts the view on a software layer before the blur filters are set; the second
        // setLayerType call replaces the layer paint with mSchemeBasicPaint.
        setLayerType(LAYER_TYPE_SOFTWARE, mSelectedPaint);
        mSelectedPaint.setMaskFilter(new BlurMaskFilter(28, BlurMaskFilter.Blur.SOLID));

        setLayerType(LAYER_TYPE_SOFTWARE, mSchemeBasicPaint);
        mSchemeBasicPaint.setMaskFilter(new BlurMaskFilter(28, BlurMaskFilter.Blur.SOLID));
    }

    @Override
    protected void onPreviewHook() {
        // Without this reset, bars recorded in an earlier pass would keep suppressing new ones.
        roundRectBeans.clear();
    }

    /**
     * Draws no selection marker; it only returns true.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        int cx = mItemWidth / 2;
        int tempHeight = mItemHeight / 7;
        return true;
    }

    /**
     * Left empty because the scheme bars are drawn from onDrawText.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        // offsetY is a horizontal position: the x of the day number, 20dp right of the cell's left
        // edge. The today disc, the badge and the bars are all placed from it.
        int offsetY = (int) (x + CalendarUtil.dipToPx(this.getContext(), 20.0F));
        int tempHeight = mItemHeight / 7;
        // Moves the row up by a third of the cell height, leaving the lower part of the cell for
        // the bars.
        y -= mItemHeight / 3;
        if (calendar.isCurrentDay()) {
            mCurrentDayPaint.setColor(ContextCompat.getColor(getContext(), R.color.color1b60ec));
            // Today's disc is centred 4dp above the text baseline, with a radius of mRadius less
            // 1dp.
            canvas.drawCircle(offsetY, y + mTextBaseLine - CalendarUtil.dipToPx(this.getContext(), 4.0F), mRadius - CalendarUtil.dipToPx(this.getContext(), 1.0F), mCurrentDayPaint);

        }
        mCurMonthTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.color07142e));
        mOtherMonthTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.color75829b));


        mCurMonthTextPaint.setTextSize(CalendarUtil.dipToPx(this.getContext(), 11.0F));
        mOtherMonthTextPaint.setTextSize(CalendarUtil.dipToPx(this.getContext(), 11.0F));

        if (calendar.isCurrentDay()) {

            mCurDayTextPaint.setTextSize(CalendarUtil.dipToPx(this.getContext(), 11.0F));
            mCurDayTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        canvas.drawText(String.valueOf(calendar.getDay()),
                offsetY, y + mTextBaseLine,
                calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);


        List<Calendar.MonthScheme> monthSchemes = calendar.getMonthSchemes();


        if (calendar.getMonthSchemes() != null && calendar.getMonthSchemes().size() != 0) {
            int schemeSize = calendar.getMonthSchemes().size();

            // Overflow badge: the count is schemeSize - 4, matching the four bar rows. For 7
            // schemes it reads +3, and its right edge is 25dp past offsetY. For 15 it reads +11 at
            // 30dp. For 104 or more it shows an ellipsis at 45dp.
            if (schemeSize > 4) {
                mSchemeTextPaint.setTextSize(CalendarUtil.dipToPx(this.getContext(), 9.0F));
                int tempSize = schemeSize - 4;

                if (tempSize > 99) {
                    mSchemeTextPaint.setTextAlign(Paint.Align.LEFT);
                    mSchemeTextPaint.setStyle(Paint.Style.FILL);
                    // getColor(10) falls to the default case, so the badge fill is color0_e7ebf3.
                    mSchemeTextPaint.setColor(ContextCompat.getColor(getContext(), getColor(10)));

                    canvas.drawRoundRect((float) offsetY + CalendarUtil.dipToPx(this.getContext(), 8.0F),
                            y + mTextBaseLine - CalendarUtil.dipToPx(this.getContext(), 10.0F), offsetY + CalendarUtil.dipToPx(this.getContext(), 45.0F),
                            y + mTextBaseLine, mRadius, mRadius, mSchemeTextPaint);

                    mSchemeTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.color75829b));


                    canvas.drawText(TextUtils.ellipsize("...", new TextPaint(mSchemeTextPaint), mItemWidth * 0.5f, TextUtils.TruncateAt.END).toString(),
                            offsetY + CalendarUtil.dipToPx(this.getContext(), 10.0F),
                            y + mTextBaseLine - CalendarUtil.dipToPx(this.getContext(), 2.0F), mSchemeTextPaint);
                } else {
                    mSchemeTextPaint.setTextAlign(Paint.Align.LEFT);
                    mSchemeTextPaint.setStyle(Paint.Style.FILL);
                    mSchemeTextPaint.setColor(ContextCompat.getColor(getContext(), getColor(10)));


                    int dipToPx = 25;
                    if (tempSize > 9) {
                        dipToPx = 30;
                    }
                    canvas.drawRoundRect((float) offsetY + CalendarUtil.dipToPx(this.getContext(), 8.0F),
                            y + mTextBaseLine - CalendarUtil.dipToPx(this.getContext(), 10.0F),
                            offsetY + CalendarUtil.dipToPx(this.getContext(), dipToPx),
                            y + mTextBaseLine,
                            mRadius, mRadius,
                            mSchemeTextPaint);

                    mSchemeTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.color75829b));

                    canvas.drawText(TextUtils.ellipsize("+" + tempSize, new TextPaint(mSchemeTextPaint), mItemWidth * 0.5f, TextUtils.TruncateAt.END).toString(),
                            offsetY + CalendarUtil.dipToPx(this.getContext(), 10.0F),
                            y + mTextBaseLine - CalendarUtil.dipToPx(this.getContext(), 2.0F), mSchemeTextPaint);
                }
            }

            mSchemeTextPaint.setTextSize(CalendarUtil.dipToPx(getContext(), 9));
            // tempI counts rows. Every scheme advances it, including covered ones, except those
            // dropped by the row limit below, whose continue bypasses the increment at the loop's
            // end.
            int tempI = 0;
            for (Calendar.MonthScheme monthScheme : monthSchemes) {

                if (monthScheme.isCurrentWeekFirstDay()) {

                    // offsetX is the bar's top edge: 5dp below the day baseline plus 10dp per row,
                    // where the row is week position plus tempI. Position 1 with tempI 0 puts it
                    // 15dp below.
                    int offsetX = (int) ((float) y
                            + mTextBaseLine + CalendarUtil.dipToPx(this.getContext(), 5.0F)
                            + CalendarUtil.dipToPx(this.getContext(), 10.0F) * ((float) monthScheme.getCurrentWeekPosition() + (float) tempI));

                    // Only rows 0 to 3 are drawn. Once tempI reaches 4 it stops growing, so every
                    // later scheme is dropped as well.
                    if (tempI > 3 || monthScheme.getCurrentWeekPosition() > 3) {
                        continue;
                    }
                    float hasNextWeek = 0.0f;
                    // When the scheme runs to the end of the week, the label loses 30% of a cell
                    // width, and so does the bar when it doesn't continue into the next week.
                    if (monthScheme.getCurrentWeekToEnd()) {
                        hasNextWeek = mItemWidth * 0.3f;
                    }
                    mSchemeTextPaint.setTextAlign(Paint.Align.LEFT);
                    mSchemeTextPaint.setStyle(Paint.Style.FILL);
                    mSchemeTextPaint.setColor(ContextCompat.getColor(getContext(), getColor(monthScheme.getShcemeColor())));

                    // The default start of -20px lies left of the view's edge. The bar starts 5dp
                    // left of offsetY only when the scheme doesn't show the previous week.
                    int startDate = -20;
                    if (monthScheme.isCurrentWeekFirstDay() && !monthScheme.isShowPreWeek()) {
                        startDate = offsetY - CalendarUtil.dipToPx(this.getContext(), 5.0F);
                    }
                    int endDate;

                    // Take density 1, a 100px cell, offsetY 20 and 3 days shown. The bar ends at
                    // 320 when it continues into the next week, otherwise at 310, or at 280 if it
                    // also runs to the week's end.
                    if (monthScheme.isShowNextWeek()) {

                        endDate = offsetY + mItemWidth * monthScheme.getCurrentWeekShowDays();
                    } else {
                        endDate = (offsetY + mItemWidth * monthScheme.getCurrentWeekShowDays() - CalendarUtil.dipToPx(this.getContext(), 10.0F) - (int) hasNextWeek);
                    }
                    RoundRectBean roundRectBean = new RoundRectBean(startDate
                            , offsetX, endDate, offsetX + CalendarUtil.dipToPx(this.
                            getContext(), 15.0F));

                    // An earlier bar on the same top whose span covers this one would hide it.
                    // That case is skipped, and tempI moves the later schemes down a row.
                    boolean hasSame = false;
                    for (RoundRectBean roundRectBean1 : this.roundRectBeans) {
                        if (roundRectBean1.getLeft() <= roundRectBean.getLeft() && roundRectBean1.getTop() == roundRectBean.getTop() && roundRectBean1.getRight() >= roundRectBean.getRight()) {
                            hasSame = true;
                        }
                    }
                    if (hasSame) {
                        tempI += 1;
                        continue;
                    }

                    roundRectBeans.add(roundRectBean);

                    canvas.drawRoundRect(roundRectBean.getLeft(), roundRectBean.getTop(), roundRectBean.getRight(), roundRectBean.getBottom(), (float) this.mRadius, (float) this.mRadius, this.mSchemeTextPaint);
                    mSchemeTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

                    Paint.FontMetrics metrics = this.mSchemeTextPaint.getFontMetrics();
                    float baselineY = (metrics.bottom - metrics.top) / 2.0F - metrics.bottom;
                    // The label is ellipsized to the bar's span less 20dp and any week-end shrink.
                    // It starts 8dp in unless the scheme shows the previous week, and its baseline
                    // is the bar top plus three times baselineY.
                    canvas.drawText(TextUtils.ellipsize(monthScheme.getScheme(), new TextPaint(this.mSchemeTextPaint), (float) this.mItemWidth * (float) monthScheme.getCurrentWeekShowDays() - (float) CalendarUtil.dipToPx(this.getContext(), 20.0F) - hasNextWeek, TextUtils.TruncateAt.END).toString(), monthScheme.isShowPreWeek() ? (float) offsetY : (float) offsetY + CalendarUtil.dipToPx(this.getContext(), 8.0f), (float) offsetX + baselineY * 3.0F, this.mSchemeTextPaint);
                }
                tempI += 1;
            }
        }
    }

    /**
     * Maps scheme colour numbers through 9 - realColor: 1 gives color9_ff7d7d and 9 gives
     * color1_927dff. 0, 10 or any value outside 1 to 9 gives color0_e7ebf3.
     */
    private int getColor(int realColor) {
        int tempColor = R.color.color0_e7ebf3;
        switch (9 - realColor) {
            default:
                return tempColor;
            case 8:
                return R.color.color9_ff7d7d;
            case 7:
                return R.color.color8_ff7da5;
            case 6:
                return R.color.color7_ffa64f;
            case 5:
                return R.color.color6_3fc22e;
            case 4:
                return R.color.color5_ecc15b;
            case 3:
                return R.color.color4_24b796;
            case 2:
                return R.color.color3_26bed1;
            case 1:
                return R.color.color2_3195e9;
            case 0:
                return R.color.color1_927dff;
        }
    }


}
