/*
 * Starts the content load when subscribe is called, keeps the directories of the latest response
 * for getDirectories, and passes the response on to the view, asking it to show a notice when
 * isNotify is set.
 */
package com.sysator.cicada.tools.bigdata.legal.content

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class ContentPresenter(view: ContentContract.View, module: ContentContract.Module, private val id: String) :
        BasePresenterImpl<ContentContract.View, ContentContract.Module>(view, module), ContentContract.Presenter {

    private val directories = arrayListOf<Directory>()

    override fun subscribe() {
        val subscriber = object : DisposableSubscriberAdapter<ContentResponse>(view) {
            override fun onNext(t: ContentResponse) {
                // Cleared first so that a repeated load replaces the directories instead of
                // appending to them.
                directories.clear()
                directories.addAll(t.directory)
                view.showContent(t)
                if (t.isNotify) {
                    view.showNotify()
                }
            }
        }
        addDisposable(subscriber)
        module.getContent(id, subscriber)
    }

    override fun getDirectories(): List<Directory> {
        return directories
    }
}
