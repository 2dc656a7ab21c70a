/*
 * Screen that edits case details in a web page loaded for the given project. The right action
 * calls the page's Save() script, and the page reports back by calling showMessage through the
 * JavaScript interface named "android". On "success" the screen sets RESULT_OK and closes; any
 * other message leaves the page open for correction. Closing always hides the soft keyboard first.
 */
package com.sysator.cicada.lawcase.information

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import com.sysator.cicada.R
import com.sysator.cicada.projectInformation
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.utils.ToastUtils
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.activity_case_detail_web_view.*

/**
 * 案情编辑界面
 */

class CaseDetailEditWebViewActivity : BaseActivity() {

    private val projectId: String by lazy {
        // A missing extra becomes an empty string, which is still passed to projectInformation.
        intent.getStringExtra("projectId") ?: ""
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_case_detail_web_view
    }

    override fun initView() {
        iftActionLeft.setIcon(0, 14, getString(R.string.icon_close))
        iftActionLeft.setOnClickListener { onBackPressed() }

        iftTitle.text = "案情信息编辑"

        iftActionRight.setIcon(0, 18, getString(R.string.icon_ensure))
        // Nothing is saved natively here; this only runs the page's own Save() function.
        iftActionRight.setOnClickListener { webView.loadUrl("javascript:Save()") }
        iftActionRight.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))

        initWebView()
    }

    private fun initWebView() {
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                webView.requestFocus()
            }
        }
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // Together with overview mode, this uses the page's viewport and zooms out so the content
        // fits the screen width.
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)

        // Exposes this activity to page scripts as the object "android"; showMessage is the entry
        // point the page calls.
        webView.addJavascriptInterface(this, "android")
        webView.loadUrl(projectInformation(projectId, "editor"))
    }

    @JavascriptInterface
    fun showMessage(message: String) {
        // JavaScript interface calls arrive off the main thread, so toasts and navigation are
        // posted to the UI thread.
        runOnUiThread {
            // TextUtils.equals treats a null message as a failure rather than throwing.
            if (TextUtils.equals(message, "success")) {
                ToastUtils.showToast("保存成功", true)
                goBack()
            } else {
                ToastUtils.showToast("保存失败，请完善相关信息", false)
            }
        }
    }

    @JavascriptInterface
    private fun goBack() {
        // The page can report after the screen is already closing or destroyed; in that case no
        // result is set and nothing closes again.
        if (!isDestroyed && !isFinishing) {
            setResult(Activity.RESULT_OK)
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Hides the keyboard before closing so it does not stay over the previous screen.
        val imm = getSystemService("input_method") as InputMethodManager
        imm.hideSoftInputFromWindow(webView.windowToken, 0)
        super.onBackPressed()
    }

    companion object {

        /**
         * Only builds the Intent; the caller starts it, and must start it for a result if it needs
         * to see RESULT_OK.
         */
        fun open(context: Context, projectId: String): Intent {
            return Intent(context, CaseDetailEditWebViewActivity::class.java)
                .putExtra("projectId", projectId)
        }

    }

}
