/*
 * A fragment base whose subclass binds its own presenter. subscribePresenter runs once per view:
 * either in onViewCreated when the fragment is visible, or on the first show of a fragment created
 * hidden. onDestroyView unbinds and resets initialized so a recreated view binds again.
 * showLoadingView stores the request in isLoading and drives a lazily built LoadingDialog, which
 * onHiddenChanged hides while hidden and reopens on return if loading is still wanted. showError
 * hands the throwable to ExceptionHandler on the UI thread, then clears loading.
 */
package com.sysator.cicada.base.mvp

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.sysator.cicada.LoadingDialog
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.base.exception.ExceptionHandler

abstract class NoSpecificPresenterFragment : BaseFragment(), BaseView {

    /**
     * 使用懒加载
     */
    protected var useLazy = true

    private var initialized = false


    private var isLoading = false

    /**
     * requireContext throws when the fragment is detached, so the dialog must first be touched
     * while attached.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    private fun showLoading() {
        loadingDialog.show()
    }

    /**
     * 绑定presenter
     */
    abstract fun subscribePresenter()

    /**
     * 解除绑定
     */
    abstract fun unsubscribePresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isHidden || initialized) return
        initialized = true
        subscribePresenter()
    }

    @Synchronized
    override fun showLoadingView(isShow: Boolean) {
        isLoading = isShow
        if (isShow) {
            if (!loadingDialog.isShowing) {
                showLoading()
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            if (loadingDialog != null && loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        } else {
            // This reads (useLazy && initialized) || !isAdded || isDetached. With useLazy false,
            // an added fragment that becomes visible calls subscribePresenter again even when
            // already initialized.
            if (useLazy && initialized || !isAdded || isDetached) {
                if (isLoading) {
                    if (!loadingDialog.isShowing)
                        showLoading()
                }
            } else {
                initialized = true
                subscribePresenter()
            }
        }
    }

    override fun onDestroyView() {
        unsubscribePresenter()
        showLoadingView(false)
        initialized = false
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
