/*
 * Pages through project templates for the view and applies the one the user picks. A fresh search
 * resets to page 1 and puts a local "no template" entry at the top, while loadMore advances a
 * shared page counter and appends the next page. List and choose requests are skipped while
 * projectId or projectScope is null.
 */
package com.sysator.cicada.lawcase.template

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectTemplateBean
import com.sysator.cicada.bean.TemplateListResponse

class TemplatePresenter(view: TemplateContract.View, module: TemplateContract.Module, private val projectId: String?, private val projectScope: String?) : BasePresenterImpl<TemplateContract.View, TemplateContract.Module>(view, module), TemplateContract.Presenter {

    /**
     * This is the page counter. onLoadTemplateList resets it to 1 and loadMore increments it
     * before each request, so the first loadMore after a fresh search asks for page 2.
     */
    private var pageIndex = 1
    private var filter = "0"

    companion object {
        /**
         * This fixed page size is sent with every list request.
         */
        const val PAGE_SIZE = 12
    }

    override fun onLoadTemplateList(filter: String, keyWord: String) {
        this.filter = filter
        pageIndex = 1
        if (projectId != null && projectScope != null) {
            loadTemplateListInternal(false, PAGE_SIZE, 1, projectId, filter, keyWord)
        }
    }

    /**
     * isLoadMore decides whether the view replaces its list or appends to it. The pageIndex
     * parameter shadows the field, so the caller decides which page is fetched.
     */
    private fun loadTemplateListInternal(isLoadMore: Boolean, pageSize: Int, pageIndex: Int, projectId: String, filter: String, keyWord: String) {
        val subscriber = object : DisposableSubscriberAdapter<TemplateListResponse>(view) {
            override fun onNext(response: TemplateListResponse) {
                val templateBeen = response.results
                if (!isLoadMore) {
                    // The first page starts with a "no template" entry
                    if (templateBeen != null) {
                        val noUseTemplate = ProjectTemplateBean()
                        // The entry is built locally with id "1" and a fixed label, which moves
                        // every server item down one place. A null result skips the entry, and the
                        // view gets an empty list.
                        noUseTemplate.id = "1"
                        noUseTemplate.name = "不使用模板"
                        templateBeen.add(0, noUseTemplate)
                    }
                    view.showTemplateList(templateBeen ?: ArrayList())
                } else {
                    view.showLoadMoreData(templateBeen ?: ArrayList())
                }
            }
        }
        addDisposable(subscriber)
        module.loadTemplateList(pageSize, pageIndex, projectId, filter, keyWord, subscriber)
    }

    override fun loadMore(filter: String, keyWord: String) {
        // The counter advances even when the null check below skips the request.
        pageIndex++
        if (projectId != null && projectScope != null) {
            loadTemplateListInternal(true, PAGE_SIZE, pageIndex, projectId, filter, keyWord)
        }
    }

    override fun onChooseTemplate(templateBean: ProjectTemplateBean) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(aBoolean: Boolean) {
                // Only a true result tells the view that the template was applied; false is
                // ignored.
                if (aBoolean) {
                    view.showOnTemplateSelected()
                }
            }
        }
        // The subscriber is registered even when the null check below skips the request.
        addDisposable(subscriber)
        if (projectScope != null && projectId != null) {
            module.chooseTemplate(projectId, projectScope, templateBean, subscriber)
        }
    }

    /**
     * Subscribing does nothing here, so the view must call onLoadTemplateList to fetch the first
     * page.
     */
    override fun subscribe() {}
}
