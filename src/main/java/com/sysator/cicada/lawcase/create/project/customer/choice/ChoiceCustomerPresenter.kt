/*
 * Keeps the current keyword and page, and turns refresh, load-more and search into page requests.
 * Refresh and search reset to page 1 and replace the list. Load-more appends instead.
 */
package com.sysator.cicada.lawcase.create.project.customer.choice

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean

import java.util.ArrayList

class ChoiceCustomerPresenter(
	view: ChoiceCustomerContract.View, module: ChoiceCustomerContract.Module
) : BasePresenterImpl<ChoiceCustomerContract.View, ChoiceCustomerContract.Module>(view, module), ChoiceCustomerContract.Presenter {

	/**
	 * An empty keyword is sent as is on the first load.
	 */
	private var keyword: String = ""
	private var page: Int = 1

	override fun subscribe() {
		onRefreshCustomerList()
	}

	override fun onRefreshCustomerList() {
		page = 1
		getCustomerList(false)
	}

	override fun loadMoreCustomerList() {
		// The page is advanced once the next page has loaded.
		getCustomerList(true)
	}

	private fun getCustomerList(isMore: Boolean) {
		// For example, once page 1 is shown, load-more asks for page 2, and page becomes 2 only in
		// onNext. A failed load leaves page at 1, so the next load-more asks for page 2 again.
		val requestPage = if (isMore) page + 1 else page
		module.requestGetCustomerList(keyword, requestPage, object : DisposableSubscriberAdapter<ArrayList<CustomerInfoDetailsBean>>(view) {
			override fun onNext(t: ArrayList<CustomerInfoDetailsBean>) {
				if (isMore) {
					page = requestPage
					view.responseMoreCustomerList(t)
				} else view.responseCustomerList(t)
			}
		})
	}

	override fun onSearch(keyWord: String) {
		// The new keyword is kept, so later load-more calls page through the same search.
		this.keyword = keyWord
		onRefreshCustomerList()
	}
}
