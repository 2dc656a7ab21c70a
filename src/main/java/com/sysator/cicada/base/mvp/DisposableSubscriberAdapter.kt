/*
 * A ViewErrorSubscriber that shows the view's loading indicator on start when showProgress is set,
 * and hides it on completion. Its equality is tied to the place where it was created. This lets
 * BasePresenterImpl.addDisposable, which keys its cache by hashCode, dispose an earlier subscriber
 * made at the same presenter call site.
 */
package com.sysator.cicada.base.mvp

abstract class DisposableSubscriberAdapter<T>(private val view: BaseView?, showProgress: Boolean = true):
        ViewErrorSubscriber<T>(view) {

    val showLoading = showProgress

    private var hashCode = 0

    init {
        for (element in Thread.currentThread().stackTrace) {
            if (element.className.startsWith("com.sysator.cicada")
                    && element.className.contains("Presenter") ) {
                // StackTraceElement hashes combine class, method, file and line, so the first
                // com.sysator.cicada Presenter frame identifies the call site. With no such frame,
                // hashCode stays 0 and all instances of one class compare equal.
                hashCode = element.hashCode()
                break
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if(showLoading) view?.showLoadingView(true)
    }

    /**
     * Both terminal callbacks (onError in ViewErrorSubscriber) hide the loading view even when
     * showLoading was false.
     */

    override fun onComplete() {
        view?.showLoadingView(false)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        val adapter = other as? DisposableSubscriberAdapter<*>
        if (adapter == null || hashCode != adapter.hashCode) return false
        return true
    }

    override fun hashCode(): Int {
        return hashCode

    }


}
