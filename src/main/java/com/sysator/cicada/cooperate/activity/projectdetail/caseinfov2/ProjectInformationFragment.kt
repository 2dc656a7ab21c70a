/*
 * Shows a project's case information either as a web preview or as an empty-state panel that
 * offers template selection, depending on what the presenter reports through showInfo. A pull to
 * refresh, a return from the edit screen and the retry button all ask the presenter again for the
 * case table. Each time info is shown, a new WebView is built and loaded, and it is attached to
 * layoutContent only when its page finishes. That same callback ends the refresh indicator.
 * Permission changes rewrite the empty panel's message and its action button.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.caseinfov2

import android.annotation.SuppressLint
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
import com.sysator.cicada.projectInformationV2
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.ProjectTemplateBean
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.activity.projectdetail.task.SelectTaskTemplateDialog
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.tencent.smtt.sdk.WebView

import kotlinx.android.synthetic.main.fragment_case_information.*

class ProjectInformationFragment : PresenterFragment<ProjectInformationContract.Presenter>(),
        ProjectInformationContract.View, OnPullListener {

    // Reassigned by initWebView on each showInfo(true), and held outside the layout until its page
    // finishes.
    private lateinit var webView: WebView

    // Read from the arguments written by newInstance; it falls back to an empty string when there
    // are no arguments or no key.
    private val projectId: String by lazy { arguments ?.getString("projectId") ?: "" }

    // Created on first use, which may be showInfo(false), onPermissionChanged or onDestroyView; it
    // outlives the fragment's view, so onDestroyView detaches it for reuse in a later layout.
    private val emptyHolder: CacheViewHolder by lazy { initEmptyHolder() }

    override fun getLayoutId(): Int = R.layout.fragment_case_information

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUseLazy(false)
    }

    override fun initView() {
        // Starts in the content state; showError switches to the error state only for network
        // failures.
        msv_context.viewState = MultiStateView.VIEW_STATE_CONTENT

        showErrorMessage()

        // Only pull-to-refresh is used, so onLoading stays empty.
        refreshLayout.setPullLoadEnable(false)
        refreshLayout.setOnLoadingListener(this)

        initWebView()

        // Hidden until showInfo(true) finds PROJECT_CASE access.
        iftFloatingAction.visibility = View.GONE
        iftFloatingAction.setIcon(0, 16, getString(R.string.icon_edit))
        iftFloatingAction.singleClick {
            // The result comes back in onActivityResult, which reloads the case table.
            startActivityWithTransition(CaseInformationEditWebViewActivity.open(activity!!, projectId), REQUEST_REFRESH)
        }
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    private fun initWebView() {
        webView = WebView(activity)
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        webView.webViewClient = object : com.tencent.smtt.sdk.WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // The finished page is the point where the refresh stops and the cleared container
                // gets the web view; safe calls let a late callback pass once the fragment's views
                // are gone.
                refreshLayout?.onLoadFinished()
                layoutContent?.removeAllViews()
                webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutContent?.addView(webView)
            }
        }
        webView.webChromeClient = object : com.tencent.smtt.sdk.WebChromeClient(){

            override fun onProgressChanged(p0: WebView?, p1: Int) {

            }
        }

        val settings = webView.settings
        // 将图片调整到适合webview的大小
        settings.useWideViewPort = true
        // 缩放至屏幕的大小
        settings.loadWithOverviewMode = true
        settings.displayZoomControls = false
        settings.javaScriptEnabled = true
        settings.layoutAlgorithm = com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.setInitialScale(100 / 100)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The web view is stopped and taken out of its parent before it is destroyed; the empty
        // holder is detached so it can be added to the next view's layoutContent.
        webView.stopLoading()
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
        val parent = emptyHolder.itemView.parent as? ViewGroup
        parent?.removeView(emptyHolder.itemView)

    }

    override fun createPresenter() = ProjectInformationPresenter(this, ProjectInformationModule(), projectId)

    override fun onRefresh(listLoader: AbsRefreshLayout) {
        // Same reload as after returning from the edit screen.
        presenter.getCaseRegistrationTable(projectId)
    }

    override fun onLoading(listLoader: AbsRefreshLayout) {
    }

    private fun initEmptyHolder(): CacheViewHolder {
        // The holder is inflated against layoutContent, and its texts reflect access at first
        // creation only; emptyHolderChange later overwrites them with other wording.
        val actionHolder = GlobeStatusViewHolder.globalSingleActionHolder3(layoutContent)

        actionHolder.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_no_template))
        if (ProjectDetailActivity.hasAccess(ProjectOperateAccess.PROJECT_CASE.name)) {
            actionHolder.containerView.findViewById<TextView>(R.id.txtActionMessage).text = "没有模板哦，快去选择一个模板吧"
            actionHolder.containerView.findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
            actionHolder.containerView.findViewById<Button>(R.id.txtAction).text = "选择模板"
            actionHolder.containerView.findViewById<Button>(R.id.txtAction).singleClick {
                // The chosen template goes through importTemplate's empty checks before reaching
                // the presenter.
                SelectCaseInformationTemplateDialog.newInstance().apply {
                    resultListener = {
                        importTemplate(it)
                    }
                }.show(childFragmentManager, SelectTaskTemplateDialog::class.java.simpleName)
            }
        } else {
            actionHolder.containerView.findViewById<TextView>(R.id.txtActionMessage).text = "没有案情信息"
            actionHolder.containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
        }
        return actionHolder
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so leaving the editor without saving also reloads.
        if (requestCode == REQUEST_REFRESH) {
            presenter.getCaseRegistrationTable(projectId)
        }
    }

    override fun showLoadingView(show: Boolean) {
        // The base loading view is suppressed while the refresh layout shows its own indicator,
        // e.g. show=true during a pull gives false; a null refreshLayout counts as not refreshing,
        // so true passes through.
        val isShow = show && refreshLayout?.isRefreshing != true && refreshLayout?.isLoadingMore != true
        super.showLoadingView(isShow)
    }

    override fun onTemplateUpdate() {
        // Opens the editor 750 ms after the template update, posted through layoutContent's
        // handler.
        layoutContent.postDelayed({
            startActivityWithTransition(CaseInformationEditWebViewActivity.open(activity!!, projectId), REQUEST_REFRESH)
        }, 750)
    }

    // Called by the presenter with true when there is case information to preview.
    override fun showInfo(isShow: Boolean) {
        if (isShow){
            layoutContent.removeAllViews()

            // Each time info is shown, a new WebView replaces the field. Any earlier instance is
            // destroyed first, and the new one is only attached by onPageFinished.
            webView.destroy()
            initWebView()

            loadWeb()

            // The preview sizes itself, while the empty panel needs the viewport filled.
            layoutContent.isFillViewport = false
            if (ProjectDetailActivity.hasAccess(ProjectOperateAccess.PROJECT_CASE.name)) {
                iftFloatingAction.visibility = View.VISIBLE
            } else {
                iftFloatingAction.visibility = View.GONE
            }
        } else {
            iftFloatingAction.visibility = View.GONE
            // No page will finish in this branch, so the refresh indicator is stopped here.
            refreshLayout.onLoadFinished()
            layoutContent.removeAllViews()
            layoutContent.isFillViewport = true
            layoutContent.addView(emptyHolder.itemView)
        }
    }

    // Shows the edit button without the access check that showInfo applies.
    fun showAction() {
        iftFloatingAction.visibility = View.VISIBLE
    }

    private fun loadWeb() {
        // Loads the preview form of the page built from projectId; editing happens in
        // CaseInformationEditWebViewActivity.
        webView.loadUrl(projectInformationV2(projectId, "preview"))
    }

    override fun showError(t: Throwable?) {
        // Only network errors get the retry screen; any other error, or null, goes to the base
        // handler.
        if (t != null && t.isNetWorkError()) {
            msv_context.viewState = MultiStateView.VIEW_STATE_ERROR
        } else {
            super.showError(t)
        }
    }

    override fun onPermissionChanged() {
        super.onPermissionChanged()

        // Updates the empty panel for the new access, building the holder first if needed.
        emptyHolderChange()

    }

    private fun emptyHolderChange() {
        val actionHolder = emptyHolder

        if (ProjectDetailActivity.hasAccess(ProjectOperateAccess.PROJECT_CASE.name)) {
            actionHolder.containerView.findViewById<TextView>(R.id.txtActionMessage).text = "没有案情信息，选择登记表开始记录案情吧"
            actionHolder.containerView.findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
            actionHolder.containerView.findViewById<Button>(R.id.txtAction).text = "选择案情登记表"
            actionHolder.containerView.findViewById<Button>(R.id.txtAction).singleClick {
                SelectCaseInformationTemplateDialog.newInstance().apply {
                    resultListener = {
                        importTemplate(it)
                    }
                }.show(childFragmentManager, SelectTaskTemplateDialog::class.java.simpleName)
            }
        } else {
            actionHolder.containerView.findViewById<TextView>(R.id.txtActionMessage).text = "没有案情信息"
            actionHolder.containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
        }
    }

    private fun showErrorMessage() {
        iftNetworkError.setIcon(0, 70, getString(R.string.icon_network_error))
        // Retry goes back to the content state and restarts the presenter through subscribe
        // instead of reloading the table directly.
        btn_retry.singleClick {
            msv_context.viewState = MultiStateView.VIEW_STATE_CONTENT
            presenter.subscribe()
        }
    }

    /**
     * @description:导入案情模板
     */
    fun importTemplate(template: ProjectTemplateBean?) {
        // A null template, JSON null information or an empty array shows a toast and stops. If
        // information is not an array, asJsonArray throws, the catch ignores it, and the import
        // goes ahead with that value.
        try {
            if (template == null || template.information.isJsonNull || template.information.asJsonArray.size() == 0) {
                ToastUtils.showToast("案情模板为空，试试其他模板吧")
                return
            }
        } catch (e: Exception) {
        }
        template?.let {
            presenter.importInformationTemplate(it.information, projectId, it.name)
        }
    }

    companion object {

        /**
         * Matched in onActivityResult to trigger a reload.
         */
        private const val REQUEST_REFRESH = 1

        /**
         * Stores projectId under the key that the projectId property reads.
         */
        fun newInstance(projectId: String): ProjectInformationFragment {
            val bundle = Bundle()
            bundle.putString("projectId", projectId)
            val fragment = ProjectInformationFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
