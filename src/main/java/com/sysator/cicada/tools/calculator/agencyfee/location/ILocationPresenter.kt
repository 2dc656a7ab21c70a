/*
 * Empty presenter contract for the location picker that adds nothing to BasePresenter.
 */
package com.sysator.cicada.tools.calculator.agencyfee.location

import com.sysator.cicada.base.mvp.BasePresenter

interface ILocationPresenter :BasePresenter{
}
