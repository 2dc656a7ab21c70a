/*
 * Forwards a member search to the module and hands each loaded list back to the view together with
 * the keyword that produced it.
 */
package com.sysator.cicada.cooperate.activity.selectmember

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.member.Params

class SelectMemberPresenter(view: SelectMemberContract.View, module: SelectMemberContract.Module) :
        BasePresenterImpl<SelectMemberContract.View, SelectMemberContract.Module>(view, module),
        SelectMemberContract.Presenter {

    override fun subscribe() {

    }

    /**
     * A new subscriber is made for each call and registered through addDisposable before the
     * module subscribes it; only onNext is overridden here.
     */
    override fun loadMember(param: Params, keyword: String) {
        module.loadMembers(param, keyword, object :
                DisposableSubscriberAdapter<List<MemberBean>>(view, false) {
            override fun onNext(memberBeans: List<MemberBean>) {
                view.onMemberLoadSuccess(memberBeans, keyword)
            }
        }.apply { addDisposable(this) })
    }

}
