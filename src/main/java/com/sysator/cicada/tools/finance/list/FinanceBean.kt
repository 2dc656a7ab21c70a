/*
 * Base list item giving a status code, status label, colour resource and title, empty by default.
 */
package com.sysator.cicada.tools.finance.list

import androidx.annotation.ColorRes

abstract class FinanceBean {

    abstract val status: Int
    abstract val statusName: String

    open fun fname() = ""

    @get:ColorRes
    abstract val statusColor: Int
}
