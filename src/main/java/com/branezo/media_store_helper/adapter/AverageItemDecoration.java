package com.branezo.media_store_helper.adapter;

import com.branezo.recyclerviewhelper.itemdecoration.GridLayoutItemDecoration;

/**
 * Grid spacing that gives every column the same width: startAndEndSpace at the edges,
 * horizontalMiddleSpace between columns, topAndBottomSpace around and verticalMiddleSpace between rows.
 */
public class AverageItemDecoration extends GridLayoutItemDecoration {

    public AverageItemDecoration(int startAndEndSpace, int horizontalMiddleSpace, int topAndBottomSpace, int verticalMiddleSpace) {
        startAndEndDecoration = startAndEndSpace;
        horizontalMiddleDecoration = horizontalMiddleSpace;
        topAndBottomDecoration = topAndBottomSpace;
        verticalMiddleDecoration = verticalMiddleSpace;
    }

    public int getStartAndEndSpace() {
        return startAndEndDecoration;
    }

    public int getHorizontalMiddleSpace() {
        return horizontalMiddleDecoration;
    }
}
