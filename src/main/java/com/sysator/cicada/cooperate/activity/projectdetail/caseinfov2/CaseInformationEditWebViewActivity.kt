/*
 * Hosts a web page for editing a project's case information and bridges it to native code. The
 * confirm button runs the page's Save() script, and the page reports back through this activity,
 * exposed as the "android" object. On success the screen closes with RESULT_OK. Every close path
 * goes through onBackPressed, which hides the soft keyboard first.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.caseinfov2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import androidx.core.content.ContextCompat
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.projectInformationV2
import com.sysator.cicada.utils.ToastUtils
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_case_detail_web_view.*

class CaseInformationEditWebViewActivity : BaseActivity() {
    // Falls back to an empty string when the extra is absent, and is first read when the page URL
    // is built.
    private val projectId by lazy {
        intent.getStringExtra("projectId") ?: ""
    }

    companion object {
        /**
         * Only builds the Intent, so the caller must start it; goBack sets RESULT_OK on success.
         */
        fun open(context: Context, projectId: String): Intent {
            return Intent(context, CaseInformationEditWebViewActivity::class.java).putExtra("projectId", projectId)
        }
    }

    override fun initView() {
        iftActionLeft.setIcon(0, 14, getString(R.string.icon_close))
        iftActionLeft.setOnClickListener {
            onBackPressed()
        }
        iftTitle.text = "案情信息编辑"
        iftActionRight.setIcon(0, 18, getString(R.string.icon_ensure))
        iftActionRight.setOnClickListener {
            // Saving happens in page script, and its outcome arrives later through showMessage,
            // not from this call.
            webView.loadUrl(
                "javascript:Save()"
            )
        }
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
                progressBar.setProgress(newProgress)
                webView.requestFocus()
            }
        }
        webView.settings.apply {
            // JavaScript must be on for both the Save() call and the bridge object added below.
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        }
        // Exposes only this activity's @JavascriptInterface methods to the page, under the name
        // android.
        webView.addJavascriptInterface(this, "android")
        webView.loadUrl(
            projectInformationV2(
                projectId, "editor"
            )
        )
    }

    @JavascriptInterface
    fun showMessage(message: String) {
        // Bridge calls arrive off the main thread, so the work is posted to the UI thread.
        // "success" closes the screen, "fail" shows a fixed prompt, and any other text is shown as
        // given.
        runOnUiThread {
            if (TextUtils.equals(message, "success")) {
                ToastUtils.showToast("保存成功", true)
                goBack()
            } else if (TextUtils.equals(message, "fail")) {
                ToastUtils.showToast("保存失败，请完善相关信息", false)
            } else {
                ToastUtils.showToast(message)
            }
        }
    }

    @JavascriptInterface
    fun goBack() {
        runOnUiThread {
            // A bridge call that arrives after the activity is closing does nothing, so the result
            // is never set twice or back pressed again.
            if (!isDestroyed && !isFinishing) {
                setResult(Activity.RESULT_OK)
                onBackPressed()
            }
        }
    }

    // Hides the keyboard through the WebView's window token before normal back handling finishes
    // the activity.
    override fun onBackPressed() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(webView.windowToken, 0)
        super.onBackPressed()
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_case_detail_web_view
    }
}
