/*
 * Defines the contact list MVP contract: the presenter refreshes or searches, the module fetches
 * contacts for a search string, and the view gets the flat contact list and the group titles.
 */
package com.sysator.cicada.tools.contact.list

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ContactBean
import com.sysator.cicada.bean.ContactGroup

import io.reactivex.subscribers.DisposableSubscriber

interface ContactListContract {
    interface View : BaseView {
        /**
         * 通讯录列表
         */
        fun showContactList(contacts: List<ContactBean>)

        /**
         * 显示列表标题
         */
        fun showTitles(data: List<ContactGroup>)
    }

    interface Module : BaseModule {
        /**
         * 获取通讯录列表
         */
        fun getContactList(search: String, subscriber: DisposableSubscriber<List<ContactBean>>)
    }

    interface Presenter : BasePresenter {
        /**
         * 获取通讯录列表
         */
        fun onRefreshList(source: Int)

        /**
         * 搜索关键字
         */
        fun onSearch(key: String)
    }
}
