/*
 * Drives the visitor screen. subscribe starts the client check, refresh asks again whether the
 * user is still a visitor, and onBook posts the booking request. Each successful result is written
 * to SessionProvider before the view is updated, so later screens can read the same isVisitor and
 * book_status values.
 */
package com.sysator.cicada.login.visitor

import com.sysator.cicada.base.exception.Http401Exception
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider

class VisitorPresenter(view: VisitorContract.View, module: VisitorContract.Module) : BasePresenterImpl<VisitorContract.View, VisitorContract.Module>(view, module), VisitorContract.Presenter {

    override fun subscribe() {
        onCheckUserClient()
    }

    override fun refresh() {
        module.refresh(object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                // Any successful response means the user is no longer a visitor, so the session
                // flag is cleared before the view leaves this screen.
                SessionProvider.get().update("isVisitor", false)
                view.showUserClientChanged(false)
            }

            override fun onError(t: Throwable) {
                // Error code 90012 means the user is still a visitor
                val http = t as? Http401Exception
                // Only an Http401Exception carrying code 90012 counts as still a visitor; any
                // other failure, including a 401 with another code, goes to the adapter's default
                // handling.
                if (http != null && http.code == 90012) {
                    SessionProvider.get().update("isVisitor", true)
                    // The loading view is hidden here because this branch does not call
                    // super.onError.
                    view.showLoadingView(false)
                    view.showUserClientChanged(true)
                } else {
                    super.onError(t)
                }
            }
        })
    }

    override fun onCheckUserClient() {
        module.checkUserClient(object : DisposableSubscriberAdapter<Client>(view) {
            override fun onNext(client: Client) {
                SessionProvider.get().update("book_status", client.bookStatus)
                // The view gets the status read back from the session, not client.bookStatus
                // directly, so it shows exactly what the session stored.
                view.showBookStatus(SessionProvider.get().bookStatus())
            }
        })
    }

    override fun onBook() {
        module.book(object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(t: Boolean) {
                // A false result leaves both the session and the button unchanged.
                if (t) {
                    SessionProvider.get().update("book_status", 1)
                    view.showBookStatus(1)
                }
            }
        })
    }
}
