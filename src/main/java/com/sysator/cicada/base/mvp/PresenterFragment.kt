/*
 * A fragment base that creates its presenter lazily and ties subscribing to visibility. subscribe
 * runs once per view: posted from onViewCreated when visible, or on the first show of a fragment
 * created hidden, which also calls shouldRefreshData. showLoadingView counts show and hide
 * requests so overlapping loads share one LoadingDialog, and dialogShowing prevents a second show.
 * onDestroyView unsubscribes and resets the counter, flags and dialog so a new view starts clean.
 */
package com.sysator.cicada.base.mvp

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.sysator.cicada.LoadingDialog
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.base.exception.ExceptionHandler
import java.util.concurrent.atomic.AtomicInteger

/**
 * 创建Presenter的fragment
 */
abstract class PresenterFragment<T : BasePresenter> : BaseFragment(), BaseView {

    val presenter by lazy { createPresenter() }

    // 懒加载
    @set:JvmName("useLazy")
    protected var useLazy = true

    protected fun setUseLazy(use: Boolean) { useLazy = use }

    private var initialized = false

    private var isLoading = false

    private var dialogShowing = false

    /**
     * Holds the number of showLoadingView(true) calls minus the number of (false) calls. For
     * example, two loads start (2) and one finishes (1), so the dialog stays; the second finishes
     * (0) and it is dismissed. Extra hides can push the count below zero. A later show then opens
     * the dialog only if the count after incrementing is zero or more.
     */
    private val loadingSingal = AtomicInteger(0)

    protected abstract fun createPresenter(): T

    protected val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isHidden || initialized) return
        initialized = true
        // Posting runs subscribe on a later main-thread message, after this onViewCreated call
        // chain has returned.
        view.post {
            presenter.subscribe()
        }
    }

    private fun showLoading() {
        loadingDialog.show()
    }

    @Synchronized
    override fun showLoadingView(isShow: Boolean) {
        isLoading = isShow

        if (isShow) {
            loadingSingal.incrementAndGet()
        } else {
            loadingSingal.decrementAndGet()
        }

        if (isShow) {
            // Because isVisible is required, a request made while hidden is only counted.
            // onHiddenChanged opens the dialog later if isLoading is still true.
            if (!loadingDialog.isShowing && !dialogShowing && loadingSingal.get() >= 0 && isVisible) {
                showLoading()
                dialogShowing = true
            }
        } else {
            // The dialog closes only once every counted show has a matching hide.
            if (loadingDialog != null && loadingDialog.isShowing && loadingSingal.get() <= 0) {
                loadingDialog.dismiss()
                dialogShowing = false
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            if (loadingDialog != null && loadingDialog.isShowing && loadingSingal.get() <= 0) {
                loadingDialog.dismiss()
                dialogShowing = false
            }
        } else {
            // As grouped by precedence, (useLazy && initialized) || !isAdded || isDetached. With
            // useLazy false, each reshow of an added fragment subscribes again and calls
            // shouldRefreshData.
            if (useLazy && initialized || !isAdded || isDetached) {
                if (isLoading) {
                    if (!loadingDialog.isShowing && !dialogShowing && loadingSingal.get() >= 0) {
                        showLoading()
                        dialogShowing = true
                    }
                }
            } else {
                initialized = true
                presenter.subscribe()
                shouldRefreshData()
            }
        }
    }

    /**
     * 当该fragment首次由隐藏变为可见并绑定presenter后调用此方法
     */
    open fun shouldRefreshData() {
    }

    override fun onDestroyView() {
        presenter.unSubscribe()
        initialized = false
        isLoading = false
        // Clears pending counts so the next view's loads start from zero.
        loadingSingal.set(0)
        if (dialogShowing) {
            loadingDialog.dismiss()
            dialogShowing = false
        }
        super.onDestroyView()
    }

    override fun showError(t: Throwable?) {
        val hostedActivity: Activity? = activity
        if (t != null && hostedActivity != null) {
            hostedActivity.runOnUiThread {
                ExceptionHandler.handle(hostedActivity, t)
                showLoadingView(false)
            }
        }
    }


}
