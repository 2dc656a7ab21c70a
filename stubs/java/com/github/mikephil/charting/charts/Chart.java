// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, not served by Maven Central): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Draws the data over x and y axes; a horizontal drag scrolls when a visible x range is set, a tap
 * shows the marker at the nearest value. No zoom.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    private String mNoDataText = "No chart data available.";
    private final ComponentBase mDescription = new ComponentBase(), mLegend = new ComponentBase();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private IMarker mMarker;
    private Entry mHighlight;
    private boolean mDrawGridBackground, mScaleEnabled = true;
    private float mVisibleRange;
    protected float mViewStart;
    protected float mPhaseY = 1f, mYMin, mYMax;
    protected final RectF mContent = new RectF();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mDetector;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return mData != null;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mViewStart += dx / mContent.width() * range();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                highlight(e.getX());
                return true;
            }
        });
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Ignored: this chart does not zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    /** Kept only: this chart does not zoom. */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /**
     * Never drawn in this stub; MPAndroidChart draws the description text when it is enabled.
     */
    public ComponentBase getDescription() {
        return mDescription;
    }

    /**
     * Never drawn here either; MPAndroidChart draws the legend by default.
     */
    public ComponentBase getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * Only held in this stub and never drawn, while MPAndroidChart draws the right axis unless it
     * is disabled.
     */
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    /** At most maxXRange x units are shown at once. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        // minXRange is ignored here; MPAndroidChart also uses it as the smallest x range that
        // zooming may reach.
        mVisibleRange = maxXRange;
        invalidate();
    }

    protected void runAnimation(String property, float from, float to, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(duration);
        animator.addUpdateListener(a -> {
            if (property.equals("y")) mPhaseY = (float) a.getAnimatedValue();
            else mViewStart = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float minX() {
        return mData.getXMin() - mXAxis.getSpaceMin();
    }

    private float range() {
        float all = mData.getXMax() + mXAxis.getSpaceMax() - minX();
        return Math.max(mVisibleRange > 0 ? Math.min(mVisibleRange, all) : all, 1e-3f);
    }

    protected float px(float x) {
        return mContent.left + (x - mViewStart) / range() * mContent.width();
    }

    protected float py(float y) {
        return mContent.bottom - (y - mYMin) * mPhaseY / (mYMax - mYMin) * mContent.height();
    }

    protected static String format(ValueFormatter formatter, float value) {
        return formatter != null ? formatter.getFormattedValue(value) : value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private void highlight(float touchX) {
        if (mData == null) return;
        Entry best = null;
        for (IDataSet<? extends Entry> set : mData.getDataSets())
            for (Entry e : set.getEntries())
                if (best == null || Math.abs(px(e.getX()) - touchX) < Math.abs(px(best.getX()) - touchX)) best = e;
        mHighlight = best;
        if (best != null && mMarker != null) mMarker.refreshContent(best, new Highlight(best.getX(), best.getY()));
        invalidate();
    }

    protected abstract void drawData(Canvas canvas);

    private void drawGrid(Canvas canvas) {
        if (!mAxisLeft.isEnabled() || !mAxisLeft.isDrawGridLinesEnabled()) return;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.LTGRAY);
        mPaint.setStrokeWidth(dp(0.5f));
        mPaint.setPathEffect(mAxisLeft.getGridDashedLine());
        for (int i = 0; i < mAxisLeft.getLabelCount(); i++) {
            float y = mContent.bottom - mContent.height() * i / (mAxisLeft.getLabelCount() - 1);
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
        mPaint.setPathEffect(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(dp(10));
        if (mData == null || mData.getDataSets().isEmpty() || mData.getXMax() < mData.getXMin()) {
            mPaint.setColor(Color.GRAY);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        mContent.set(mAxisLeft.isEnabled() ? dp(36) : dp(8), dp(8), getWidth() - dp(8), getHeight() - (mXAxis.isEnabled() ? dp(20) : dp(8)));
        mViewStart = Math.max(minX(), Math.min(mViewStart, mData.getXMax() + mXAxis.getSpaceMax() - range()));
        float dataMin = Math.min(mData.getYMin(), mData.getYMax());
        mYMin = mAxisLeft.hasAxisMinimum() ? mAxisLeft.getAxisMinimum() : dataMin - (mData.getYMax() - dataMin) * mAxisLeft.getSpaceBottom() / 100;
        // Top space is fixed at 10 percent of the range here, while MPAndroidChart reads the axis
        // spaceTop setting, whose default is 10.
        mYMax = mData.getYMax() + (mData.getYMax() - mYMin) * 0.1f;
        if (mYMax <= mYMin) mYMax = mYMin + 1;
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xfff0f0f0);
            canvas.drawRect(mContent, mPaint);
        }
        if (mAxisLeft.isDrawGridLinesBehindDataEnabled()) drawGrid(canvas);
        int saved = canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        canvas.restoreToCount(saved);
        if (!mAxisLeft.isDrawGridLinesBehindDataEnabled()) drawGrid(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        if (mAxisLeft.isEnabled()) {
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < mAxisLeft.getLabelCount(); i++) {
                // Labels split the axis into equal steps with no rounding to tidy numbers, unlike
                // MPAndroidChart, which picks a rounded interval unless the label count is forced.
                float value = mYMin + (mYMax - mYMin) * i / (mAxisLeft.getLabelCount() - 1);
                canvas.drawText(format(mAxisLeft.getValueFormatter(), Math.round(value * 10) / 10f), mContent.left - dp(4), py(value) + dp(3), mPaint);
            }
        }
        if (mXAxis.isEnabled()) {
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(1f, mXAxis.getGranularity());
            for (float x = (float) Math.ceil(mViewStart); x <= mViewStart + range(); x += step)
                canvas.drawText(format(mXAxis.getValueFormatter(), x), px(x), mContent.bottom + dp(14), mPaint);
            if (mXAxis.isDrawAxisLineEnabled()) {
                mPaint.setColor(mXAxis.getAxisLineColor());
                mPaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
                canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            mPaint.setStrokeWidth(dp(mAxisLeft.getAxisLineWidth()));
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
        }
        if (mHighlight != null && mMarker != null) mMarker.draw(canvas, px(mHighlight.getX()), py(mHighlight.getY()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
