/*
 * Lays out children as wrapping rows of tags, filled left to right or right to left. onMeasure
 * walks the non-GONE children, starts a new row whenever the next child's width plus margins would
 * cross the right padding, and records the rows in mChildViews. onLayout then positions each row
 * from those lists, so a layout pass depends on the measure before it. Measured width always comes
 * from the width spec, and height is the sum of row heights plus vertical padding. Children can
 * come from XML or be rebuilt from a TagAdapter.
 */
package com.sysator.cicada.view.TagLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sysator.cicada.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TagLayout extends ViewGroup {
    /**
     * Rows built by the last onMeasure, each holding the children placed on one line; both layout
     * methods read it.
     */
    private List<List<View>> mChildViews = new ArrayList<>();
    private TagAdapter mAdapter;
    public static final int LEFT_TO_RIGHT = 1;
    public static final int RIGHT_TO_LEFT = 2;
    /**
     * onLayout lays out any value other than LEFT_TO_RIGHT right to left.
     */
    private int orientation = LEFT_TO_RIGHT;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagLayout);
        // Falls back to LEFT_TO_RIGHT when the tagOrientation attribute is absent; the TypedArray
        // is recycled after this single read.
        orientation = typedArray.getInt(R.styleable.TagLayout_tagOrientation, LEFT_TO_RIGHT);
        typedArray.recycle();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // Triggers a new measure and layout so the rows are repositioned in the new direction.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rows are rebuilt from scratch on every measure, so stale rows from an earlier pass never
        // reach onLayout.
        mChildViews.clear();
        int count = getChildCount();
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0,height = 0;
        int lineWidth = 0,lineHeight = 0;
        int TopPadding = getPaddingTop() + getPaddingBottom();
        // lineWidth starts at the left padding, so the overflow test compares against the width
        // left of the right padding. Example: width 300, side padding 10, children 120, 120 and
        // 100 wide with margins give 130, then 250, then 350 > 290, so the third child opens a
        // second row starting at 110.
        lineWidth += getPaddingLeft();
        width = sizeWidth;
        height += TopPadding;

        List<View> row = new ArrayList<>();
        // If the very first child is wider than the available space, it opens a new row at once
        // and leaves this first row empty.
        mChildViews.add(row);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The cast relies on generateLayoutParams and generateDefaultLayoutParams supplying
            // MarginLayoutParams.
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.rightMargin + params.leftMargin;
            int childHeight = child.getMeasuredHeight() + params.bottomMargin + params.topMargin;
            if (lineWidth + childWidth > sizeWidth - getPaddingRight()) {//换行
                // The tallest child of the finished row is added to the height before the new row
                // starts with this child alone.
                height += lineHeight;
                lineWidth = getPaddingLeft() + childWidth;
                lineHeight = childHeight;
                row = new ArrayList<>();
                mChildViews.add(row);

            }else {//无需换行
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            row.add(child);
        }
        // Adds the last row, which the loop never closes itself.
        height += lineHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (this.orientation == LEFT_TO_RIGHT) leftToRightLayout();
        else rightToLeftLayout();
    }

    private void rightToLeftLayout() {
        int ty = getPaddingTop();
        for (List<View> line : mChildViews) {
            // Each row restarts at the inner right edge and moves leftwards. A child's right
            // margin is skipped while lineHeight is still zero, which is the case for the first
            // child of the row.
            int tx = getMeasuredWidth() - getPaddingRight();
            int lineHeight = 0;
            for (View child : line) {
                if (child.getVisibility() == GONE) continue;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                if (lineHeight != 0) tx -= lp.rightMargin;
                int newTop = ty + lp.topMargin;
                child.layout(tx - child.getMeasuredWidth(), newTop, tx, newTop + child.getMeasuredHeight());
                // Steps past this child's width and its left margin to the right edge of the next
                // child.
                tx -= child.getMeasuredWidth() + lp.leftMargin;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            // Rows stack by the tallest child including vertical margins, matching the heights
            // summed in onMeasure.
            ty += lineHeight;
        }
    }

    private void leftToRightLayout() {
        int ty = getPaddingTop();
        for (List<View> line : mChildViews) {
            int tx = getPaddingLeft();
            int lineHeight = 0;
            for (View child : line) {
                if (child.getVisibility() == GONE) continue;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // The first child of each row sits on the left padding without its left margin,
                // since lineHeight stays zero until a child is placed.
                if (lineHeight != 0) tx += lp.leftMargin;
                int newTop = ty + lp.topMargin;
                child.layout(tx, newTop, tx + child.getMeasuredWidth(), newTop + child.getMeasuredHeight());
                tx += child.getMeasuredWidth() + lp.rightMargin;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            ty += lineHeight;
        }
    }

    public void setAdapter(TagAdapter adapter) {
        // A null adapter throws NullPointerException before any view is removed, so the current
        // tags stay.
        Objects.requireNonNull(adapter, "adapter is null");
        removeAllViews();
        mAdapter = adapter;
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = mAdapter.getView(i, this);
            // Views added without explicit params keep those from getView, or get defaults from
            // generateDefaultLayoutParams.
            addView(view);
        }
    }

    /**
     * Rebuilds every tag view from the current adapter data. It must follow setAdapter, because
     * with no adapter mAdapter.getCount() throws NullPointerException.
     */
    public void updateData() {
        removeAllViews();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = mAdapter.getView(i, this);
            addView(view);
        }
    }

    public TagAdapter getAdapter() {
        return mAdapter;
    }
}
