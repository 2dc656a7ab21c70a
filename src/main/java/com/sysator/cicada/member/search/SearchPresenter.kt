/*
 * Turns a keyword into a state-coded result for the view: 0 with the found members, -2 when none
 * are found, and -3 when the member is already in the given history. Type 3 searches share users
 * and skips the local pre-check.
 */
package com.sysator.cicada.member.search

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.MemberBean

class SearchPresenter(view: SearchContract.View, module: SearchContract.Module,
                      private val history: ArrayList<MemberBean>, private val type: Int)
    : BasePresenterImpl<SearchContract.View, SearchContract.Module>(view, module), SearchContract.Presenter {

    override fun onSearchMember(keyword: String) {
        //如果检索关键词完整，并且项目中已经存在，不进行检索（类型 3 除外）
        if (type != 3 && keyword.length == 11 && history.any { it.phone == keyword }) {
            // For example, an 11-character keyword equal to a history entry's phone yields -3 and
            // no request is made.
            view.showSearchResult(ArrayList(), -3)
            return
        }

        val subscriber = object : DisposableSubscriberAdapter<List<MemberBean>>(view, false) {
            override fun onNext(t: List<MemberBean>) {
                // An empty list gives -2; otherwise only the first returned member is compared
                // with history by equality, and a match gives -3 instead of the list.
                if (t.isEmpty()) {
                    view.showSearchResult(ArrayList(), -2)
                } else if (history.contains(t[0])) {
                    //已经存在于列表中
                    view.showSearchResult(ArrayList(), -3)
                } else {
                    view.showSearchResult(t, 0)
                }
            }
        }
        addDisposable(subscriber)
        module.searchMember(keyword, type == 3, subscriber)
    }

    override fun onAddClicked(memberBean: MemberBean) {
        view.showAddStatus(memberBean, true)
    }

    override fun subscribe() {

    }

}
