/*
 * Defines the three roles of the regulation detail screen: the module fetches content by id into a
 * subscriber, the view displays it along with an optional notice, and the presenter exposes the
 * directory list.
 */
package com.sysator.cicada.tools.bigdata.legal.content

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

interface ContentContract {
    interface Module : BaseModule {
        fun getContent(id: String, subscriber: DisposableSubscriber<ContentResponse>)
    }

    interface View : BaseView {
        fun showContent(content: ContentResponse)
        fun showNotify()
    }

    interface Presenter : BasePresenter {
        fun getDirectories(): List<Directory>
    }
}
