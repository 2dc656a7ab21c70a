/*
 * Connects the big-data home view to its module. On subscribe it requests the token and shows it;
 * if that request fails with a particular 401 code, it asks the view to show the
 * expired-permission dialog. It also uploads page statistics and discards the result.
 */
package com.sysator.cicada.special_version_bigdata

import com.sysator.cicada.base.exception.Http401Exception
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CurrentCaseNum
import com.sysator.cicada.bean.YuanDianToken

import java.util.ArrayList

class SpecialVersionBigDataHomePresenter(view: SpecialVersionBigDataHomeContract.View, module: SpecialVersionBigDataHomeContract.Module) : BasePresenterImpl<SpecialVersionBigDataHomeContract.View, SpecialVersionBigDataHomeContract.Module>(view, module), SpecialVersionBigDataHomeContract.Presenter{
    /**
     * Only the token is loaded here; getCurrentNum is not called from this method.
     */
    override fun subscribe() {
        getYuandianToken()
    }


    private fun getCurrentNum(){
        module.getCurrentCaseNum(object : DisposableSubscriberAdapter<ArrayList<CurrentCaseNum>>(view){
            override fun onNext(t: ArrayList<CurrentCaseNum>) {
                view.showCurrentNum(t)
            }
        })
    }

    override fun getYuandianToken() {
        module.getYuandianToken(object : DisposableSubscriberAdapter<YuanDianToken>(view,false){
            override fun onNext(t: YuanDianToken) {
                view.showYuanDianToken(t)
            }

            override fun onError(t: Throwable) {
                // The base adapter's error handling runs first. The dialog is an extra step only
                // for a 401 whose code is 90025; every other error gets just the base handling.
                super.onError(t)
                if(t is Http401Exception){
                    val exception = t
                    if(exception.code == 90025 ){
                        view.showBigDataExpiredDataDialog(exception.errorMessage)
                    }
                }
            }
        })
    }

    override fun requestUploadPageStatistics(functionType: Int) {
        module.uploadPageStatistics(functionType,object : DisposableSubscriberAdapter<Boolean>(view){
            override fun onNext(t: Boolean) {
            }
        })
    }
}
