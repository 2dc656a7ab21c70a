/*
 * Converts dp to pixels by the display density, rounded: 3dp at density 1.5 is 4.5, which becomes
 * 5.
 */
package com.branezo.media_store_helper.utils;

import android.content.Context;

public final class WindowUtils {
    private WindowUtils() {
    }

    /** dp to whole pixels, rounded. */
    public static int dip2Px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
