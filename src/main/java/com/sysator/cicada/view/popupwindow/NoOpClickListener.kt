package com.sysator.cicada.view.popupwindow

import android.view.View

/**
 * 空的点击监听，不做任何处理
 */
internal val NoOpClickListener = View.OnClickListener { }
