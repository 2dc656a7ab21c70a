/*
 * Finance item that also reports whether it may be edited.
 */
package com.sysator.cicada.tools.finance.list

abstract class FinanceDetailBean : FinanceBean() {

    abstract val isEditable: Boolean
}
