/*
 * Picks how to show the rules for one calculator, based on the calculator key given to the
 * constructor. Three keys pass a fixed page address straight to the view. The "deadline" key
 * instead asks the module for HTML text for the subclass and shows it once it arrives. A null or
 * unknown key shows nothing.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class CalculateRulePresenter(
        view: ICalculateRuleView,
        module: ICalculateRuleModule,
        private val calculator: String?,
        private val subclass: String?
) : BasePresenterImpl<ICalculateRuleView, ICalculateRuleModule>(
        view,
        module
), ICalculateRulePresenter {

    override fun subscribe() {
        when (calculator) {
            "delay_interest" -> {
                view.showRules("https://static.lawtools.example/calculators/yclxlx.html")
            }
            "lawsuit_fee" -> {
                view.showRules("https://static.lawtools.example/calculators/brief_fee_481.html")
            }
            "deadline" -> {
                // A null subclass is sent as an empty string. The subscriber is registered with
                // addDisposable so it is tied to this presenter.
                module.getDeadlineCalculateRule(subclass ?: "", object : DisposableSubscriberAdapter<String>(view) {
                    override fun onNext(t: String) {
                        // The module returns markup rather than an address, so its MIME type and
                        // encoding are passed along with it.
                        view.showRules(t, "text/html", "utf-8")
                    }
                }.also { addDisposable(it) })
            }
            "penal_sum" -> {
                view.showRules("https://static.lawtools.example/calculators/liquidated_damages.html")
            }
        }
    }
}
