/*
 * This decoration gives each cell whose span size equals spanSize left and right offsets, so the
 * outer margins and inner gaps of its columns come out even. It also puts a top gap on each such
 * cell. Cells of any other span size are not touched. The four spacing values are read from the
 * fields on each offset pass, so setters take effect at the next layout.
 */
package com.sysator.cicada.tools.finance;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spreads the edge and middle gaps of the one-span cells (upload options) of the finance edit
 * grids evenly over the columns, as InvoiceEditActivity does inline.
 */
public class EditGridDecoration extends RecyclerView.ItemDecoration {
    private int spanSize = 1;
    private int startAndEndDecoration;
    private int horizontalMiddleDecoration;
    private int verticalMiddleDecoration;

    public int getSpanSize() { return spanSize; }
    public void setSpanSize(int spanSize) { this.spanSize = spanSize; }
    public int getStartAndEndDecoration() { return startAndEndDecoration; }
    public void setStartAndEndDecoration(int value) { startAndEndDecoration = value; }
    public int getHorizontalMiddleDecoration() { return horizontalMiddleDecoration; }
    public void setHorizontalMiddleDecoration(int value) { horizontalMiddleDecoration = value; }
    public int getVerticalMiddleDecoration() { return verticalMiddleDecoration; }
    public void setVerticalMiddleDecoration(int value) { verticalMiddleDecoration = value; }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Without grid layout params and a GridLayoutManager, the offsets are left as passed in.
        if (!(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) || !(parent.getLayoutManager() instanceof GridLayoutManager)) return;
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        if (params.getSpanSize() != spanSize) return;
        // Example: spanCount 4, spanSize 1, start/end 16, middle 8 give 4 columns and perItem
        // (32+24)/4 = 14. The left/right pairs are then 16/-2, 10/4, 4/10 and -2/16. Each inner
        // gap adds to 8, each outer edge is 16, and every cell loses 14.
        int columnCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() / spanSize;
        int column = params.getSpanIndex() / spanSize;
        // perItem is the width each cell gives up: all margins and gaps shared evenly. Integer
        // division drops any remainder.
        int perItem = (startAndEndDecoration * 2 + horizontalMiddleDecoration * (columnCount - 1)) / columnCount;
        outRect.left = startAndEndDecoration + column * (horizontalMiddleDecoration - perItem);
        outRect.right = perItem - outRect.left;
        // Every spaced cell gets the vertical gap on top, including those in the first row.
        outRect.top = verticalMiddleDecoration;
    }
}
