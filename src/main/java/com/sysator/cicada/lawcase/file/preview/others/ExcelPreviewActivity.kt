/*
 * Shows a remote document preview for one file inside a WebView. initView fills the header from
 * the FileBean extra, sets up the WebView, and wires its clients so that page start and finish
 * toggle the progress bar and progress values drive it. The view callbacks showOfficePreview and
 * showPreview each take an OfficeUrl, clear cookies, re-apply settings and load a URL: the first
 * adds an access token, the second does not. WebView timers follow the activity's resume and
 * pause.
 */
package com.sysator.cicada.lawcase.file.preview.others

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.OfficeUrl
import com.sysator.cicada.lawcase.file.preview.pdf.BASE64Encoder
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.NetworkUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.WebViewProgressBar
import com.sysator.cicada.view.iconfont.IconFontTextView

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import kotlinx.android.synthetic.main.activity_excel_web.*

class ExcelPreviewActivity : PresenterActivity<FilePreviewContract.Presenter>(), FilePreviewContract.View {

    companion object {
        /**
         * Only builds the Intent; the caller still has to start it.
         */
        fun open(context: Context, file: FileBean): Intent {
            return Intent(context, ExcelPreviewActivity::class.java).putExtra("file", file)
        }
    }

    // Read once, on first use; it is null if the extra is missing, which leaves the title blank
    // and hands null to the presenter.
    private val fileBean by lazy { intent.getParcelableExtra("file") as FileBean? }

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.setOnClickListener {
            onBackPressed()
        }

        iftTitle.text = fileBean?.name
        iftActionRight.visibility = View.GONE


        // Only a warning toast: setup and loading go on even without a network.
        if (!NetworkUtils.isNetworkValid()) {
            ToastUtils.showToast("网络异常，请检查网络连接")
        }

        //支持js
        webView.settings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            useWideViewPort = true//将图片调整到适合手机屏幕，缩放效果可看
            loadWithOverviewMode = true//缩放至屏幕大小
            defaultTextEncodingName = "utf-8"
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS//适应内容大小
            javaScriptCanOpenWindowsAutomatically = true
        }


        webView.webViewClient = object : WebViewClient() {
            // Logs any cookies held for the URL before showing the bar, so the cookie reset done
            // in the preview callbacks can be checked.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LogUtils.e("onPageStarted", CookieManager.getInstance().getCookie(url))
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

            // Every navigation is loaded in this same WebView, and returning true stops the system
            // from passing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }

        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // newProgress runs from 0 to 100 and is passed to the bar as is.
                progressBar.setProgress(newProgress)
            }
        }
    }

    override fun showLoadingView(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showOfficePreview(officeUrl: OfficeUrl) {
        //清理Cookie
        CookieSyncManager.createInstance(this);
        var cookieManager = CookieManager.getInstance();
        // The clear runs asynchronously, and the calls after it do not wait for the callback.
        cookieManager.removeAllCookies(ValueCallback {
            var info = if (it) "清理成功" else "清理失败"
            LogUtils.e("清理Cookie", info)
        })
        cookieManager.setAcceptCookie(true);
        // Lets pages in this WebView keep cookies set by other hosts, for example from embedded
        // frames.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        CookieManager.getInstance().flush()

        webView.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true//将图片调整到适合手机屏幕，缩放效果可看
            loadWithOverviewMode = true//缩放至屏幕大小
            // Replaces the utf-8 default set in initView; it is used only for pages that declare
            // no charset.
            defaultTextEncodingName = "GBK"
            domStorageEnabled = true
        }
        val url = officeUrl.url

        // openUrl must be non-empty, or the substring call throws. With no token and no trailing
        // "?", the URL loads unchanged. A trailing "?" starts the query that the token opens;
        // otherwise the token and ttl are joined with "&", so openUrl is expected to already carry
        // a query.
        val targetUrl = if (officeUrl.url.openUrl.substring(url.openUrl.length - 1, url.openUrl.length - 0) == "?")
            "${url.openUrl}access_token=${url.accessToken}&access_token_ttl=${url.accessTokenTtl}"
        else if (url.accessToken.isNullOrEmpty())
            url.openUrl
        else
            "${url.openUrl}&access_token=${url.accessToken}&access_token_ttl=${url.accessTokenTtl}"

        // For example, openUrl "x?" with token "t" and ttl 60 gives
        // "x?access_token=t&access_token_ttl=60", and openUrl "x?a=1" with the same token gives
        // "x?a=1&access_token=t&access_token_ttl=60".
        webView.loadUrl(targetUrl)
    }

    override fun showPreview(officeUrl: OfficeUrl) {
        //清理Cookie
        CookieSyncManager.createInstance(this);
        var cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(ValueCallback {
            var info = if (it) "清理成功" else "清理失败"
            LogUtils.e("清理Cookie", info)
        })
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        CookieManager.getInstance().flush()

        webView.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true//将图片调整到适合手机屏幕，缩放效果可看
            loadWithOverviewMode = true//缩放至屏幕大小
            defaultTextEncodingName = "GBK"
        }
        // Loads openUrl with no token added; DOM storage stays on because initView enabled it on
        // the same settings object.
        webView.loadUrl(officeUrl.url.openUrl)
    }

    override fun onResume() {
        super.onResume()
        // pauseTimers and resumeTimers act on all WebViews in the process, not just this one, so
        // they must stay paired with pause and resume.
        webView.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        webView.pauseTimers()
    }

    override fun createPresenter(): FilePreviewContract.Presenter {
        // fileBean may be null here.
        return PreviewPresenter(this, PreviewModule(), fileBean)
    }

    // Base64-encodes the URL's UTF-8 bytes and passes the result as the file parameter of the
    // bundled pdf.js viewer; an empty url leaves result null, so the query ends in the text null.
    private fun loadPDF(url: String) {
        var result: String? = null
        if ("" != url) {
            var byte: ByteArray? = null
            try {
                byte = url.toByteArray(charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            if (null != byte) {
                val encoder = BASE64Encoder()
                result = encoder.encode(byte)
            }
        }

        webView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + result)
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_excel_web

}
