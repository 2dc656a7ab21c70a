/*
 * Spaces the cells of a RecyclerView laid out by a GridLayoutManager and paints a white band
 * behind each grid row. Both methods cast the layout manager, so no other manager may be used.
 * getItemOffsets gives the outer columns the edge spacing and spreads the remainder so each cell
 * gets the same total horizontal inset. Rows next to full-width items get the top or bottom
 * spacing instead of the middle gap. onDraw fills the full width behind each row's first cell.
 */
package com.sysator.cicada.lawcase.file.upload.local.picture;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PictureItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 首项左间距和末项右间距
     */
    private int startAndEndSpace;

    /**
     * 每行背景的绘制范围
     */
    private Rect outBounds = new Rect();

    /**
     * 横向间距
     */
    private int horizontalMiddleSpace;

    /**
     * 纵向间距
     */
    private int verticalMiddleSpace;

    /**
     * 首行顶部和尾行底部间距
     */
    private int topAndBottomSpace;

    private Paint paint;

    /**
     * 首项右间距和末项左间距
     */
    private int firstRightAndLastLeft;

    /**
     * 相邻两列间左右间距调整值
     */
    private float deltaOffset = 0;

    public PictureItemDecoration(int startAndEndSpace, int horizontalMiddleSpace, int verticalMiddleSpace, int topAndBottomSpace) {
        this.startAndEndSpace = startAndEndSpace;
        this.horizontalMiddleSpace = horizontalMiddleSpace;
        this.verticalMiddleSpace = verticalMiddleSpace;
        this.topAndBottomSpace = topAndBottomSpace;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
                .getLayoutParams();
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();

        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
        int itemCount = layoutManager.getSpanCount();
        int itemPosition = params.getViewLayoutPosition();
        int spanIndex = spanSizeLookup.getSpanIndex(itemPosition, itemCount);
        int spanSize = spanSizeLookup.getSpanSize(itemPosition);
        // 占满一行图片的跳过
        if (spanSize == itemCount) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // The split is computed once and cached, with a zero deltaOffset standing for "not yet
        // computed".
        if (deltaOffset == 0) {
            // 计算首项右间距和相邻两列的间距调整值（整数除法）
            firstRightAndLastLeft = (startAndEndSpace * 2 + horizontalMiddleSpace * (itemCount - 1)) / itemCount - startAndEndSpace;
            deltaOffset = (startAndEndSpace - firstRightAndLastLeft) / (itemCount - 1);
        }

        // Continuing that example, the columns get left/right values of 20/0, 10/10 and 0/20.
        // Every cell then totals 20, and each adjacent pair of columns meets with a gap of 10.
        int left = spanIndex == 0 ? startAndEndSpace : startAndEndSpace - (int) (deltaOffset * spanIndex);
        // Looks at the item just before this row's first cell. If that item is full-width, this
        // row is the first one after it and takes the top spacing.
        int top = spanSizeLookup.getSpanSize(itemPosition - spanIndex - 1) == itemCount ? topAndBottomSpace : 0;
        int right = spanIndex == (itemCount - 1) ? startAndEndSpace : firstRightAndLastLeft + (int) (deltaOffset * spanIndex);
        // Assuming each cell spans one column, position + itemCount - spanIndex is the first item
        // of the next row. If that item is full-width, this row takes the bottom spacing instead
        // of the vertical gap.
        int bottom = spanSizeLookup.getSpanSize(itemPosition + itemCount - spanIndex) == itemCount ? topAndBottomSpace : verticalMiddleSpace;
        outRect.set(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
        c.save();
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            int itemPosition = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
            int spanCount = layoutManager.getSpanCount();
            int spanSize = spanSizeLookup.getSpanSize(itemPosition);
            // 占满一行图片的跳过
            if (spanSize == spanCount) {
                continue;
            }
            // 非第一列的跳过
            if (spanSizeLookup.getSpanIndex(itemPosition, spanCount) == 0) {
                // The band covers the first cell's height including its decoration offsets and is
                // stretched to the parent's full width, so one rectangle per row paints the whole
                // row behind its cells.
                parent.getDecoratedBoundsWithMargins(child, outBounds);
                outBounds.left = 0;
                outBounds.right = parent.getWidth();
                c.drawRect(outBounds, paint);
            }
        }
        c.restore();
    }

    public int getStartAndEndSpace() {
        return startAndEndSpace;
    }

    public void setStartAndEndSpace(int startAndEndSpace) {
        this.startAndEndSpace = startAndEndSpace;
    }

    public int getHorizontalMiddleSpace() {
        return horizontalMiddleSpace;
    }

    public void setHorizontalMiddleSpace(int horizontalMiddleSpace) {
        this.horizontalMiddleSpace = horizontalMiddleSpace;
    }
}
