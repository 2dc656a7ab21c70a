/*
 * An activity base that builds its presenter lazily through createPresenter, subscribes it in
 * onCreate and unsubscribes it in onDestroy after the superclass call. showError ignores null;
 * otherwise it passes the throwable to ExceptionHandler on the UI thread and then hides the
 * loading view.
 */
package com.sysator.cicada.base.mvp

import android.os.Bundle
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.exception.ExceptionHandler

/**
 * 创建Presenter的activity
 */
abstract class PresenterActivity<T : BasePresenter> : BaseActivity(), BaseView {

    @get:JvmName("presenter")
    val presenter by lazy { createPresenter() }

    fun getPresenter(): T = presenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unSubscribe()
    }

    abstract fun createPresenter(): T

    override fun showError(t: Throwable?) {
        t?.let {

            runOnUiThread {
                ExceptionHandler.handle(this, it)
                showLoadingView(false)
            }
        }
    }
}
