/*
 * Receives a loaded option list from the presenter for display.
 */
package com.sysator.cicada.tools.finance.single

import com.sysator.cicada.base.mvp.BaseView

/**
 * 提供策略
 */
interface ISingleChoiceView : BaseView {

    fun showResult(result: List<SingleItemBean>)
}
