/*
 * Empty view contract for the location picker that adds nothing to BaseView.
 */
package com.sysator.cicada.tools.calculator.agencyfee.location

import com.sysator.cicada.base.mvp.BaseView

interface ILocationView : BaseView{
}
