/*
 * Converts a Calendar into the picker's DateEntity, turning Calendar's zero-based month into a
 * one-based one.
 */
@file:JvmName("SelectDateDialogKt")

package com.sysator.cicada.cooperate.dialog

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import java.util.Calendar

fun Calendar.mapToDateEntry(): DateEntity {
    return DateEntity().also {
        it.year = get(Calendar.YEAR)
        // For example, January is 0 in Calendar and becomes 1 here.
        it.month = get(Calendar.MONTH) + 1
        it.day = get(Calendar.DAY_OF_MONTH)
    }
}
