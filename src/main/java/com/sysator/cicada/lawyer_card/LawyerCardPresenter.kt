/*
 * Connects the lawyer card view to its module. Each call passes an anonymous subscriber that is
 * registered with addDisposable and only handles onNext, forwarding the result to the matching
 * view method.
 */
package com.sysator.cicada.lawyer_card

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.EditLawyerCardVO
import com.sysator.cicada.bean.LawyerCardVO
import com.sysator.cicada.http.ApiResponse

class LawyerCardPresenter(view: LawyerCardContract.View, module: LawyerCardContract.Module) :
    BasePresenterImpl<LawyerCardContract.View, LawyerCardContract.Module>(view, module), LawyerCardContract.Presenter {

    /**
     * Nothing loads on subscribe; the view has to call getLawyerCardInfo itself.
     */
    override fun subscribe() {
    }

    override fun getLawyerCardInfo() {
        module.getLawyerCard(object : DisposableSubscriberAdapter<ApiResponse<LawyerCardVO?>>(view) {
            override fun onNext(t: ApiResponse<LawyerCardVO?>) {
                // The data may be null, and the view receives it as it is.
                view.setLawyerCardInfo(t.data)
            }
        }.apply { addDisposable(this) })
    }

    override fun editLawyerCardInfo(vo: EditLawyerCardVO) {
        module.editLawyerCard(vo, object : DisposableSubscriberAdapter<Any>(view) {
            override fun onNext(t: Any) {
                view.editSuccess()
            }
        }.apply { addDisposable(this) })
    }

    override fun caseApply(releaseId: String?) {
        // A null release id returns at once, with no request and no callback to the view.
        module.caseApply(releaseId ?: return, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.applySuccess()
            }
        }.apply { addDisposable(this) })
    }
}
