/*
 * Hosts a WebView that loads the "link" extra, copies any "cookie" extra into the cookie store for
 * that link, and exposes the activity to page scripts as "app". Page calls to openCamera or
 * openAlbum check permissions and then hand off to SystemGallery. The result comes back through
 * onActivityResult, whose file path goes to the presenter's uploadCardAvatar. showCardAvatar, when
 * called through the view contract, passes a path to the page's setAvatar function. Back presses
 * walk the WebView history before closing the screen.
 */
package com.sysator.cicada.tools.contact.upload

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import com.kennyc.view.MultiStateView
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.bean.UserBean
import com.sysator.cicada.personal.mine.PersonalCenterContract
import com.sysator.cicada.personal.mine.PersonalCenterModule
import com.sysator.cicada.personal.mine.PersonalCenterPresenter
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.view.WebViewProgressBar
import com.sysator.cicada.view.iconfont.IconFontTextView

class WebAct : BaseActivity(), PersonalCenterContract.View {
    override fun getContentViewLayoutId(): Int = R.layout.activity_old_web

    override fun initView() {
        findViewById<MultiStateView>(R.id.msv_context).viewState = MultiStateView.VIEW_STATE_CONTENT
        // Wires the retry button before the first load so that a retry always reloads link, not
        // whatever page is current.
        showErrorMessage()
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            singleClick { onBackPressed() }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).text = intent.getStringExtra("title")
        findViewById<WebView>(R.id.webView).settings.apply {
            domStorageEnabled = true
            //设置js可用
            javaScriptEnabled = true
            //设置自适应屏幕，两者合用
            useWideViewPort = true //将图片调整到适合webview的大小
            loadWithOverviewMode = true // 缩放至屏幕的大小
            setSupportZoom(true)
            builtInZoomControls = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            //允许js自动打开窗口
            javaScriptCanOpenWindowsAutomatically = true
        }
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // This callback runs off the main thread, so the URL is read inside a post to the
            // view. The super result, null when no other handler exists, lets the network load
            // proceed, and any exception also yields null.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return try {
                    view?.post { LogUtils.i("tag", "==${view.url}") }
                    super.shouldInterceptRequest(view, request)
                } catch (e: Exception) {
                    null
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (!TextUtils.equals(url, link) && url!!.startsWith("http://tools.sample-host.example")) {
                    startActivityWithTransition(open(this@WebAct, "", url))
                } else {
                    view!!.loadUrl(url)
                }
                return true
            }

            /**
             * 页面加载完成
             * @param view WebView 对象
             * @param url  url
             */
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (findViewById<MultiStateView>(R.id.msv_context).viewState != MultiStateView.VIEW_STATE_CONTENT) {
                    findViewById<MultiStateView>(R.id.msv_context).viewState = MultiStateView.VIEW_STATE_CONTENT
                }
                // The page title replaces the intent title only for tools-host pages other than
                // these two exact, case-sensitive URLs, so those two keep the title they were
                // opened with.
                if (url.startsWith("http://tools.sample-host.example") && !TextUtils.equals("http://tools.sample-host.example/tools/tool?flag=0",url)
                        && !TextUtils.equals("http://tools.sample-host.example/Tools/tool/Inquire", url)){
                    findViewById<IconFontTextView>(R.id.iftTitle).text = view.title
                }
            }

            /**
             * 报错的时候调用
             * @param view          WebView对象
             * @param request       WebResourceRequest
             * @param error         WebResourceError
             */
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
            }
        }
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                findViewById<WebViewProgressBar>(R.id.progressBar).progress = newProgress
                // Any progress from 0 to 99 keeps the bar shown, and 100 hides it.
                findViewById<WebViewProgressBar>(R.id.progressBar).visibility = when (newProgress) {
                    in 0..99 -> View.VISIBLE
                    else -> View.GONE
                }
            }
        }
        // open() never sets this extra, so cookies arrive only from callers that add "cookie" to
        // the intent themselves.
        val cookie = intent.getStringExtra("cookie")
        if (!cookie.isNullOrEmpty()) {
            CookieSyncManager.createInstance(this)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // Splits on ";" and drops trailing empty pieces, so "a=1;b=2;" sets "a=1" and "b=2"
            // for link. Spaces are kept, so "a=1; b=2" gives " b=2".
            val cookies = cookie?.split(";".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                    ?: arrayOf()
            for (xy in cookies) {
                cookieManager.setCookie(link, xy)
            }
            // flush() persists cookies on API 22 and later, and CookieSyncManager.sync() covers
            // older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().flush()
            } else {
                CookieSyncManager.getInstance().sync()
            }
        }
        // Registered before loadUrl so the first page can already call window.app.openCamera or
        // openAlbum.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "app")
        findViewById<WebView>(R.id.webView).loadUrl(link)
    }

    /**
     * Lazy, so the intent is read on first use, and a missing extra becomes an empty string.
     */
    private val link by lazy { intent.getStringExtra("link") ?: "" }

    /**
     * Called from page JavaScript on a WebView thread, not the main thread. The camera path
     * requires camera plus both storage permissions, and requestCamera runs either at once or from
     * the permission callback's onSuccess.
     */
    @JavascriptInterface
    fun openCamera() {
        val permissions = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
        when {
            PermissionHelper.hasPermission(this, *permissions) ->
                //有权限去请求打开摄像头
                requestCamera()
            else -> //通过工具类去请求相关权限
                PermissionHelper.request(this, object : PermissionHelper.PermissionCallback {
                    override fun onSuccess() {
                        requestCamera()
                    }
                }, *permissions)
        }

    }

    /**
     * The album path needs only the two storage permissions, with the same check-then-request flow
     * as openCamera.
     */
    @JavascriptInterface
    fun openAlbum() {
        val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
        when {
            PermissionHelper.hasPermission(this, *permissions) -> requestPicture()
            else -> PermissionHelper.request(this, object : PermissionHelper.PermissionCallback {
                override fun onSuccess() {
                    requestPicture()
                }
            }, *permissions)
        }

    }

    override fun onAvatarChanged() {
    }

    /**
     * SystemGallery turns the activity result into a Uri or null. Only the Uri's path is uploaded,
     * and a Uri with a null path is skipped without a log.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val url = systemGallery.onActivityResult(requestCode, resultCode, data)
        when {
            url != null -> url.path?.let { personal.uploadCardAvatar(it) }
            else -> LogUtils.e("url", "uri is null")
        }
    }

    /**
     * Lazy so the gallery helper is built from a fully created activity on first use.
     */
    private val systemGallery by lazy { SystemGallery.newInstance(this) }
    private val personal by lazy { PersonalCenterPresenter(this, PersonalCenterModule(), false) }

    override fun showUserInfo(userBean: UserBean) {
    }

    override fun showError(error: Throwable?) {
    }

    private fun showErrorMessage() {
        findViewById<IconFontTextView>(R.id.iftNetworkError).setIcon(0, 70, getString(R.string.icon_network_error))
        findViewById<Button>(R.id.btn_retry).singleClick {
            findViewById<MultiStateView>(R.id.msv_context).viewState = MultiStateView.VIEW_STATE_CONTENT
            findViewById<WebView>(R.id.webView).loadUrl(link)
        }
    }

    /**
     * The toolbar back icon comes here too, so it also steps back through page history first.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes the back key only when the WebView has history, and otherwise leaves it to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun requestPicture() {
        systemGallery.requestSystemPicture()
    }

    private fun requestCamera() {
        systemGallery.requestCamera()
    }

    override fun showCardAvatar(path: String) {
        // escape for use inside a single-quoted JS string
        val escaped = path.replace("\\", "\\\\").replace("'", "\\'")
        // Posted to the WebView's thread because loadUrl must run there, and this callback may
        // arrive from elsewhere.
        findViewById<WebView>(R.id.webView)?.post {
            findViewById<WebView>(R.id.webView).loadUrl("javascript:setAvatar('$escaped')")
        }
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_LINK = "link"
        /**
         * The keys must stay equal to the "title" and "link" literals read in initView and by
         * link, since those reads do not use these constants.
         */
        fun open(context: Context, title: String, link: String?)
                = Intent(context, WebAct::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_LINK, link)
    }

}
