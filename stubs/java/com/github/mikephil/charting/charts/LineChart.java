// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> implements LineDataProvider {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls so that xValue is the left edge (as far as the data allows). */
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        // yValue and axis are ignored in this stub, which only scrolls along x; MPAndroidChart
        // also centers the viewport vertically on yValue.
        runAnimation("x", mViewStart, xValue, duration);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) continue;
            Path line = new Path();
            Entry prev = entries.get(0);
            line.moveTo(px(prev.getX()), py(prev.getY()));
            for (Entry e : entries.subList(1, entries.size())) {
                if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float dx = (px(e.getX()) - px(prev.getX())) * set.getCubicIntensity() * 2;
                    line.cubicTo(px(prev.getX()) + dx, py(prev.getY()), px(e.getX()) - dx, py(e.getY()), px(e.getX()), py(e.getY()));
                } else line.lineTo(px(e.getX()), py(e.getY()));
                prev = e;
            }
            if (set.isDrawFilledEnabled()) {
                float fillY = py(set.getFillFormatter() != null ? set.getFillFormatter().getFillLinePosition(set, this) : mYMin);
                Path fill = new Path(line);
                fill.lineTo(px(prev.getX()), fillY);
                fill.lineTo(px(entries.get(0).getX()), fillY);
                fill.close();
                if (set.getFillDrawable() != null) {
                    int saved = canvas.save();
                    canvas.clipPath(fill);
                    set.getFillDrawable().setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                    set.getFillDrawable().draw(canvas);
                    canvas.restoreToCount(saved);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getColor() & 0x55ffffff);
                    canvas.drawPath(fill, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(dp(mData.getValueTextSize()));
            for (Entry e : entries) {
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(px(e.getX()), py(e.getY()), dp(3), mPaint);
                if (mData.isDrawValuesEnabled())
                    canvas.drawText(format(mData.getValueFormatter(), e.getY()), px(e.getX()), py(e.getY()) - dp(5), mPaint);
            }
        }
    }
}
