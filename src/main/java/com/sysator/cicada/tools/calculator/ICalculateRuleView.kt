/*
 * Shows rules either from a URL or as raw text with a type and encoding.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BaseView

interface ICalculateRuleView : BaseView {
    fun showRules(url: String)
    fun showRules(rules: String, type: String, encoding: String)
}
