/*
 * Implements a page transformer whose transformPage leaves every page unchanged.
 */
package com.sysator.cicada.guide

import android.view.View
import androidx.viewpager.widget.ViewPager

class ViewPagerTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
    }
}
