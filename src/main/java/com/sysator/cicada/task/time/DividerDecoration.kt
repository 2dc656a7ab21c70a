package com.sysator.cicada.task.time

import android.graphics.drawable.ColorDrawable
import com.sysator.cicada.base.adapter.DrawableItemDecoration

/** A 1px light line between the member rows. */
class DividerDecoration : DrawableItemDecoration(ColorDrawable(0xFFEEEEEE.toInt()))
