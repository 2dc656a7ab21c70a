/*
 * Presenter joining ILocationView and ILocationModule through BasePresenterImpl; subscribe starts
 * no work.
 */
package com.sysator.cicada.tools.calculator.agencyfee.location

import com.sysator.cicada.base.mvp.BasePresenterImpl

class LocationPresenter(view: ILocationView, module: ILocationModule) :
    BasePresenterImpl<ILocationView, ILocationModule>(view, module),
    ILocationPresenter {
    override fun subscribe() {
    }
}
