/*
 * Shows a project's case information as a web preview inside a pull-to-refresh layout, with an
 * empty-state placeholder and a network-error screen. Pulling to refresh or returning from the
 * edit screen asks the presenter for the registration table again. showInfo(true) replaces the
 * WebView and loads the preview URL, and the WebView is only attached to layoutContent once its
 * page finishes; showInfo(false) shows the cached empty holder instead. Write permissions decide
 * whether the edit and choose-form buttons appear, and host status changes enable or disable them.
 */
package com.sysator.cicada.lawcase.information

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.kennyc.view.MultiStateView
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.projectInformation
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.lawcase.OnProjectStatusChangedListener
import com.sysator.cicada.lawcase.ProjectDetailActivity
import com.sysator.cicada.project.registration.RegistrationActivity
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.fragment_case_information.*

class ProjectInformationFragment : PresenterFragment<ProjectInformationContract.Presenter>(), ProjectInformationContract.View, OnPullListener, OnProjectStatusChangedListener {
    private lateinit var webView: WebView

    // Read once from the arguments set by newInstance; without arguments it falls back to an empty
    // id.
    val projectId: String by lazy {
        arguments?.getString("projectId") ?: ""
    }

    private var isFirstInit = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useLazy = false
    }

    companion object {
        /**
         * Request codes that onActivityResult uses to route results: form selection chains into
         * editing, and editing ends in a reload.
         */
        private const val REQUEST_CASE_REG = 2
        private const val REQUEST_REFRESH = 1
        fun newInstance(projectId: String) = ProjectInformationFragment().apply {
            arguments = Bundle().apply {
                putString("projectId", projectId)
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_case_information

    override fun initView() {
        // The content state is set here so a network error raised earlier in the fragment's life
        // does not persist into a fresh view.
        msv_context.viewState = MultiStateView.VIEW_STATE_CONTENT
        showErrorMessage()
        // Only pull-down refresh is used, so onLoading stays empty.
        refreshLayout.setPullLoadEnable(false)
        refreshLayout.setOnLoadingListener(this)
        initWebView()

        // Hidden until showInfo(true) confirms the edit permission.
        iftFloatingAction.run {
            visibility = View.GONE
            setIcon(0, 16, getString(R.string.icon_edit))
            singleClick {
                startActivityWithTransition(CaseDetailEditWebViewActivity.open(activity!!, projectId), REQUEST_REFRESH)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // A new instance is built on each call, so every other use of webView must go through the
        // field, not a captured copy.
        webView = WebView(activity).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // The new WebView is swapped into layoutContent only when its page has finished
                // loading. Until then the old content stays visible, and the refresh spinner stops
                // at the same moment. Safe calls cover the case where the view has already been
                // torn down.
                refreshLayout?.onLoadFinished()
                layoutContent?.removeAllViews()
                webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutContent?.addView(webView)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, progress: Int) {

            }
        }
        val webSettings = webView.settings
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.displayZoomControls = false
        webSettings.javaScriptEnabled = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // With wide viewport and overview mode, a scale of 1 lets the page zoom out to fit its
        // width to the screen.
        webView.setInitialScale(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView.stopLoading()
        webView.destroy()
        // The empty holder is lazily cached across view recreation. Detaching its view from the
        // old parent lets it be added to the new layoutContent, since addView rejects a child that
        // already has a parent.
        emptyHolder.itemView.parent.run { if (this is ViewGroup) removeView(emptyHolder.itemView) }
    }

    override fun createPresenter() = ProjectInformationPresenter(this, ProjectInformationModule(), projectId)

    override fun onRefresh(listLoader: AbsRefreshLayout) {
        presenter.getCaseRegistrationTable(projectId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a form is chosen successfully, the edit screen opens after a 750 ms delay on
        // layoutContent.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CASE_REG) {
            layoutContent.postDelayed({ startActivityWithTransition(CaseDetailEditWebViewActivity.open(activity!!, projectId), REQUEST_REFRESH) }, 750L)
        }

        // Any return from the edit screen reloads, whatever the result code.
        if (requestCode == REQUEST_REFRESH) {
            presenter.getCaseRegistrationTable(projectId)
        }
    }

    override fun showLoadingView(show: Boolean) {
        // Suppresses the base loading overlay while the refresh layout is already showing its own
        // spinner. For example, during a pull refresh, show=true becomes false.
        super.showLoadingView(show && refreshLayout?.isRefreshing != true && refreshLayout?.isLoadingMore != true)
    }

    override fun showInfo(isShow: Boolean) {
        if (isShow) {
            layoutContent.removeAllViews()
            // Replaces the WebView on every refresh. The earlier instance is destroyed rather than
            // reloaded.
            webView.stopLoading()
            webView.destroy()
            initWebView()
            loadWeb()
            // Fill-viewport is off for web content and on for the empty holder, so the placeholder
            // stretches to the full height.
            layoutContent.isFillViewport = false
            if (Permissions.hasWritePermission(projectId, "EDIT_FORM_TEMPLATE"))
                iftFloatingAction.visibility = View.VISIBLE
            else {
                iftFloatingAction.visibility = View.GONE
            }
        } else {
            // onLoadFinished is called here because no page load will finish to stop the spinner.
            iftFloatingAction.visibility = View.GONE
            refreshLayout.onLoadFinished()
            layoutContent.removeAllViews()
            layoutContent.isFillViewport = true
            layoutContent.addView(emptyHolder.itemView)
        }
    }

    fun showAction() {
        if (activity is ProjectDetailActivity)
            (activity as ProjectDetailActivity).showAction()
    }

    private fun loadWeb() {
        // The same preview URL is logged and then loaded.
        LogUtils.e("url", projectInformation(projectId, "preview"))
        webView.loadUrl(projectInformation(projectId, "preview"))
    }

    override fun onStatusChanged(newStatus: Int) {
        // Status can arrive from the host while the fragment is not attached, so the views are
        // only touched when it is added.
        if (!isDetached && isAdded) {
            // Statuses 2, 3 and 6 lock the case against editing
            val isDisable = newStatus == 2 || newStatus == 3 || newStatus == 6
            imgStatus?.visibility = if (isDisable) View.VISIBLE else View.GONE
            // For example, status 3 is disabled and takes the archive icon through the else
            // branch.
            imgStatus?.setImageResource(when (newStatus) {
                2 -> R.drawable.icon_status_stop
                6 -> R.drawable.icon_status_approving
                else -> R.drawable.icon_status_archive
            })
            // Reaching emptyHolder here creates it if it has not been built yet.
            emptyHolder.containerView.findViewById<Button>(R.id.txtAction)?.isEnabled = !isDisable
            iftFloatingAction?.isEnabled = !isDisable
        }
    }

    override fun onLoading(listLoader: AbsRefreshLayout) {
    }

    override fun showError(t: Throwable?) {
        // Only network errors switch to the error screen with its retry button; all others go to
        // the base handling.
        if (t != null && t.isNetWorkError()) {
            msv_context.viewState = MultiStateView.VIEW_STATE_ERROR
        } else {
            super.showError(t)
        }
    }

    private fun showErrorMessage() {
        iftNetworkError.setIcon(0, 70, getString(R.string.icon_network_error))
        btn_retry.singleClick {
            // Retry returns to the content state before subscribing again, so a second failure can
            // switch back to the error view.
            msv_context.viewState = MultiStateView.VIEW_STATE_CONTENT
            presenter.subscribe()
        }
    }

    override fun onPermissionChanged() {
        super.onPermissionChanged()
        // Reapplies the choose-form permission check to the cached empty holder, because its lazy
        // initializer only ran once.
        emptyHolderChange()
    }

    private fun emptyHolderChange() {
        emptyHolder.run {
            // Repeats the initializer's logic, so both places must stay in step when the text or
            // the permission key changes.
            if (Permissions.hasWritePermission(projectId, "CHOOSE_FORM_DEGREE")) {
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "没有案情信息，选择登记表开始记录案情吧"
                containerView.findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                containerView.findViewById<Button>(R.id.txtAction).run {
                    text = "选择案情登记表"
                    singleClick {
                        startActivityWithTransition(RegistrationActivity.open(activityOrThrowable, projectId), REQUEST_CASE_REG)
                    }
                }
            } else {
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "没有案情信息"
                containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
            }
        }

    }

    // Built on first use with layoutContent as parent, so it needs the view to exist; the holder
    // then survives across onDestroyView.
    private val emptyHolder: CacheViewHolder by lazy {
        GlobeStatusViewHolder.globalSingleActionHolder2(layoutContent).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_no_template))
            // Without the CHOOSE_FORM_DEGREE permission, only the message is shown and the action
            // button is hidden.
            if (Permissions.hasWritePermission(projectId, "CHOOSE_FORM_DEGREE")) {
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "没有案情信息，选择登记表开始记录案情吧"
                containerView.findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                containerView.findViewById<Button>(R.id.txtAction).run {
                    text = "选择案情登记表"
                    singleClick {
                        startActivityWithTransition(RegistrationActivity.open(activityOrThrowable, projectId), REQUEST_CASE_REG)
                    }
                }
            } else {
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "没有案情信息"
                containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
            }
        }
    }

}
