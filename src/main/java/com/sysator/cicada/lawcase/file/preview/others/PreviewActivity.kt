/*
 * Displays a file preview in a WebView. The presenter made in createPresenter fetches a preview
 * address and calls back either showOfficePreview or showPreview. Both of those reset cookies,
 * enable JavaScript and then load a page. initView sets up the toolbar and file-access settings,
 * and installs client callbacks that show and hide the progress bar as pages load. Files whose
 * icon equals "2001" are sent through the bundled pdf.js viewer with their address Base64-encoded,
 * and all other files load their address directly.
 */
package com.sysator.cicada.lawcase.file.preview.others

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Parcelable
import android.view.View

import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.OfficeUrl
import com.sysator.cicada.lawcase.file.preview.pdf.BASE64Encoder
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.NetworkUtils
import com.sysator.cicada.utils.ToastUtils
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_web.*

import java.io.UnsupportedEncodingException

/**
 * desciption 其他文件预览
 */
class PreviewActivity : PresenterActivity<FilePreviewContract.Presenter>(), FilePreviewContract.View {

    /**
     * Read from the launch Intent on first access under the key that open() writes, and then
     * reused, including by createPresenter.
     */
    private val fileBean by lazy {
        intent.getParcelableExtra<FileBean>("file")
    }

    override fun initView() {

        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.setOnClickListener {
            onBackPressed()
        }
        iftTitle.text = fileBean?.name
        iftActionRight.visibility = View.GONE
        // A failed network check only shows a warning toast, and the view is still set up.
        val isNetworkValid = NetworkUtils.isNetworkValid()
        if (!isNetworkValid) {
            ToastUtils.showToast("网络异常，请检查网络连接")
        }
        webView.settings.savePassword = false
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(true)
        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Logs only whether a cookie exists for the URL, not its value.
                LogUtils.e("onPageStarted", if (CookieManager.getInstance().getCookie(url).isNullOrEmpty()) "no cookie" else "cookie present")
                showLoadingView(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                showLoadingView(false)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                LogUtils.e("onReceivedHttpError", errorResponse?.data.toString())
            }

            // Returning true stops the WebView from following links or redirects by itself, so
            // only explicit loadUrl calls change the page.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The value runs from 0 to 100 and matches the bar's progress range.
                progressBar.progress = newProgress
            }
        }


    }

    override fun showLoadingView(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showOfficePreview(officeUrl: OfficeUrl) {
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        // Removal runs asynchronously, and the callback only logs whether it succeeded.
        cookieManager.removeAllCookies(ValueCallback<Boolean> { aBoolean ->
            LogUtils.e("清理Cookie", if (aBoolean) "清理成功" else "清理失败")
        })
        cookieManager.setAcceptCookie(true)
        // Third-party cookies are accepted so that resources on other hosts can keep their session
        // while the preview runs.
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        CookieManager.getInstance().flush()
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        // GBK is used only for pages that declare no charset of their own.
        webView.settings.defaultTextEncodingName = "GBK"
        val urlInfo = officeUrl.url
        // The query is built by plain concatenation, so openUrl must already end in "?" or "&".
        // For example, "X?" with token "T" and ttl "3600" gives
        // "X?access_token=T&access_token_ttl=3600".
        val trim = urlInfo.openUrl + "access_token=" + urlInfo.accessToken + "&access_token_ttl=" + urlInfo.accessTokenTtl
        webView.loadUrl(trim)

    }

    override fun showPreview(officeUrl: OfficeUrl) {
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(ValueCallback<Boolean> { aBoolean ->
            LogUtils.e("清理Cookie", if (aBoolean) "清理成功" else "清理失败")
        })
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        CookieManager.getInstance().flush()
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.defaultTextEncodingName = "GBK"
        // This path sets up the same cookies and settings as showOfficePreview, but adds no access
        // token.
        if (fileBean.icon == "2001") {
            loadPDF(officeUrl.url.openUrl)
        } else {
            webView.loadUrl(officeUrl.url.openUrl)
        }
    }


    override fun createPresenter(): FilePreviewContract.Presenter {
        return PreviewPresenter(this, PreviewModule(), fileBean)
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_web
    }

    /**
     * 用pdf.js预览PDF
     *
     * @param url 文件地址
     */
    private fun loadPDF(url: String) {
        var base64Url: String? = null
        // For an empty url, base64Url stays null, and the viewer gets the literal text "null" as
        // its file parameter.
        if ("" != url) {
            var bytes: ByteArray? = null
            try {
                // 将地址进行Base64编码
                bytes = url.toByteArray(charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            if (bytes != null) {
                base64Url = BASE64Encoder().encode(bytes)
            }
        }
        // The encoded address travels as the viewer page's file query parameter.
        webView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=$base64Url")
    }

    companion object {

        /**
         * Returns the Intent for the caller to start. The cast selects the Parcelable overload of
         * putExtra.
         */
        fun open(context: Context, file: FileBean): Intent {
            val intent = Intent(context, PreviewActivity::class.java)
            intent.putExtra("file", file as Parcelable)
            return intent
        }
    }

}
