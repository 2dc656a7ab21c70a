// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Bars grow from the bottom over the duration. */
    public void animateY(int durationMillis) {
        // ValueAnimator's default accelerate-decelerate timing applies here, whereas
        // MPAndroidChart's animateY(int) eases linearly.
        runAnimation("y", 0f, 1f, durationMillis);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(mData.getValueTextSize()));
        for (IBarDataSet set : mData.getDataSets())
            for (BarEntry e : set.getEntries()) {
                mPaint.setColor(set.getColor());
                canvas.drawRect(px(e.getX() - half), py(e.getY()), px(e.getX() + half), py(mYMin), mPaint);
                if (mData.isDrawValuesEnabled())
                    canvas.drawText(format(mData.getValueFormatter(), e.getY()), px(e.getX()), py(e.getY()) - dp(4), mPaint);
            }
    }
}
