/*
 * Declares the MVP contract for result screens. The view renders request rows, a CalculateResult
 * and extra string-pair rows. The presenter exposes the request and the text that gets copied to
 * the clipboard.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import kotlin.Pair

interface CalculateResultContract {

    interface View : BaseView {
        fun showRequest(request: List<Pair<String, String>>)

        fun showResult(result: CalculateResult)

        fun showResult2(result: List<Pair<String, String>>)
    }

    interface Module : BaseModule

    interface Presenter : BasePresenter {
        val request: Any?
        val copyData: String
    }
}
