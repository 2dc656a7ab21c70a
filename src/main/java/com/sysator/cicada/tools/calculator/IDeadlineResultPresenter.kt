/*
 * Adds a CalendarCreateBean to the shared calculation-result presenter contract.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.bean.CalendarCreateBean

interface IDeadlineResultPresenter : CalculateResultContract.Presenter {
    val calenderCreateBean: CalendarCreateBean
}
