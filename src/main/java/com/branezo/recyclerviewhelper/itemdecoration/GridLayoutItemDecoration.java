package com.branezo.recyclerviewhelper.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a grid: startAndEndDecoration at the left and right edges,
 * horizontalMiddleDecoration between columns, verticalMiddleDecoration between rows and
 * topAndBottomDecoration above the first and below the last row. Items spanning the whole row get
 * no horizontal space unless decorateFullItem is set. Any other layout manager counts as one column.
 */
public class GridLayoutItemDecoration extends RecyclerView.ItemDecoration {

    protected int startAndEndDecoration;
    protected int horizontalMiddleDecoration;
    protected int topAndBottomDecoration;
    protected int verticalMiddleDecoration;
    protected boolean decorateFullItem;

    public void setStartAndEndDecoration(int startAndEndDecoration) {
        this.startAndEndDecoration = startAndEndDecoration;
    }

    public void setHorizontalMiddleDecoration(int horizontalMiddleDecoration) {
        this.horizontalMiddleDecoration = horizontalMiddleDecoration;
    }

    public void setTopAndBottomDecoration(int topAndBottomDecoration) {
        this.topAndBottomDecoration = topAndBottomDecoration;
    }

    public void setVerticalMiddleDecoration(int verticalMiddleDecoration) {
        this.verticalMiddleDecoration = verticalMiddleDecoration;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int spanCount = 1, spanIndex = 0, spanSize = 1, row = position, lastRow = state.getItemCount() - 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
            spanCount = manager.getSpanCount();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            row = lookup.getSpanGroupIndex(position, spanCount);
            lastRow = lookup.getSpanGroupIndex(state.getItemCount() - 1, spanCount);
        }
        if (spanSize < spanCount || decorateFullItem) {
            // Every column gets the same share of the row's total space.
            float share = (2f * startAndEndDecoration + (spanCount - 1) * horizontalMiddleDecoration) / spanCount;
            float step = horizontalMiddleDecoration - share;
            outRect.left = Math.round(startAndEndDecoration + spanIndex * step);
            outRect.right = Math.round(share - (startAndEndDecoration + (spanIndex + spanSize - 1) * step));
        }
        outRect.top = row == 0 ? topAndBottomDecoration : verticalMiddleDecoration;
        outRect.bottom = row == lastRow ? topAndBottomDecoration : 0;
    }
}
