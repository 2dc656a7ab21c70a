package com.sysator.cicada.tools.bigdata

import com.sysator.cicada.base.mvp.BasePresenterImpl

class RetrievalHomePresenter(view: RetrievalHomeContract.View, module: RetrievalHomeContract.Module) :
    BasePresenterImpl<RetrievalHomeContract.View, RetrievalHomeContract.Module>(view, module),
    RetrievalHomeContract.Presenter {

    /**
     * Also invoked by the activity after a LoadingWeiKeActivity.EXIT_REQUEST result with RESULT_OK.
     */
    override fun subscribe() {
    }

}
