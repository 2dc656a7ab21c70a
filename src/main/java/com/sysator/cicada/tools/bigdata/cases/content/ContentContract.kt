package com.sysator.cicada.tools.bigdata.cases.content

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

/**
 * Contract for the case content screen, covering the view, the presenter and the data module.
 */
interface ContentContract {
    interface View : BaseView {
        /**
         * Receives the sections in display order, each with its key/value rows.
         */
        fun showContent(content: List<ContentResult>)

        /**
         * Show the notify view.
         */
        fun showNotify()
    }

    interface Presenter : BasePresenter {
        /**
         * Get the uuid of the current case.
         */
        fun getUUID(): String

        /**
         * Get a list of title and the position of the list.
         */
        fun getDirectories(): List<Pair<String, Int>>

        /**
         * Get a list of the laws of the current case.
         */
        fun getLaws(): List<Law>

        /**
         * Check if the case has related case or not.
         */
        fun hasRelatedCase(): Boolean
    }

    interface Module : BaseModule {
        /**
         * The response is delivered through the subscriber rather than returned, so the caller
         * owns its disposal.
         */
        fun getContent(caseId: String, subscriber: DisposableSubscriber<CaseContentResponse>)
    }
}
