/*
 * Loads contacts through the module and hands them to the view, either grouped into tabs or as
 * flat search results. onRefreshList fetches with an empty keyword and sorts contacts by their
 * group field into three fixed groups, plus an id-0 group holding all of them. It then sets each
 * group's count and shows the titles and the list for the selected id. onSearch passes the keyword
 * through and shows the results unchanged. Both register their subscriber with addDisposable
 * before making the request.
 */
package com.sysator.cicada.tools.contact.list

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ContactBean
import com.sysator.cicada.bean.ContactGroup

class ContactListPresenter(view: ContactListContract.View,
                           module: ContactListContract.Module,
                           val search: Boolean = false)
    : BasePresenterImpl<ContactListContract.View, ContactListContract.Module>(view, module),
        ContactListContract.Presenter {

    override fun subscribe() {
        // In search mode nothing loads on subscribe, so lists arrive only through onSearch.
        if (!search) {
            this.onRefreshList(0)
        }
    }

    override fun onRefreshList(position: Int) {
        val subscriber = object : DisposableSubscriberAdapter<List<ContactBean>>(view, false) {
            override fun onNext(list: List<ContactBean>) {
                // Contacts bucketed by group, plus an "all" group holding every contact
                val temp = hashMapOf<ContactGroup, MutableList<ContactBean>>(
                        ContactGroup(1, "私有") to mutableListOf(),
                        ContactGroup(2, "团队") to mutableListOf(),
                        ContactGroup(3, "项目") to mutableListOf())
                list.forEach {
                    // Any group value other than 1 or 2 falls into group 3.
                    temp.getOrPut(when (it.group) {
                        1 -> ContactGroup(1, "私有")
                        2 -> ContactGroup(2, "团队")
                        else -> ContactGroup(3, "项目")
                    }
                    ) { mutableListOf() }.add(it)
                }
                temp[ContactGroup(0, "全部")] = ArrayList(list)

                temp.forEach() { it.key.count = it.value.size }

                // Sorting by id puts the id-0 group first.
                view.showTitles(temp.keys.sortedBy { it.id })

                // position is matched against the group id, not the list index. For example,
                // position 5 matches no group, so the id-0 group with every contact is shown.
                view.showContactList(temp[temp.keys.find {
                    it.id == position
                } ?: ContactGroup(0, "全部")]
                        ?: arrayListOf())
            }
        }

        this.addDisposable(subscriber)

        module.getContactList("", subscriber)
    }

    override fun onSearch(keyword: String) {
        val subscriber = object : DisposableSubscriberAdapter<List<ContactBean>>(view, false) {
            override fun onNext(list: List<ContactBean>) {
                view.showContactList(list)
            }

        }
        this.addDisposable(subscriber)

        module.getContactList(keyword, subscriber)
    }
}
