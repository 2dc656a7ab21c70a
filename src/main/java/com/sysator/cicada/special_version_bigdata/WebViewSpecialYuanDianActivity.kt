/*
 * Shows a web page in an X5 WebView, chosen by the link and title extras that open() puts into the
 * Intent, and lets pages on the portal host be shared to WeChat. initView sets up the toolbar, the
 * WebView clients and any cookies from a "cookie" extra, then loads link and registers with
 * WeChat. Page script calls getH5ShareParametersForFachan through the "android" bridge to fill
 * shareLink and shareTitle. The share button reads those two fields, and shareFun builds the
 * WeChat request from them. The WebView client watches navigation to close the screen on the
 * portal root, show or hide the share button, and open tools links in a new instance of this
 * activity.
 */
package com.sysator.cicada.special_version_bigdata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Button
import com.kennyc.view.MultiStateView
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.startHomePage
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WechatShareUtil
import com.sysator.cicada.view.WebViewProgressBar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionSharePopupWindow
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONException
import org.json.JSONObject

class WebViewSpecialYuanDianActivity : BaseActivity() {
    private val contentViewLayoutId = R.layout.activity_web_tencen
    /**
     * shareLink starts non-empty, so whether sharing is ready depends on shareTitle. shareTitle is
     * emptied whenever the current page is not a detail page and is refilled only by the script
     * bridge.
     */
    var shareLink = "https://portal.example"
    var shareTitle = ""
    override fun getContentViewLayoutId(): Int = contentViewLayoutId

    /**
     * Lazy, so the Intent is read on first use. A missing extra becomes "", which matches none of
     * the prefix checks below: the share button stays hidden and the back key gets default
     * handling.
     */
    internal val link: String by lazy { intent.getStringExtra(EXTRA_LINK) ?: "" }

    private val APP_ID = "YOUR_WECHAT_APP_ID"
    private var iWechatApi: IWXAPI? = null

    /**
     * Creates the WeChat API object and registers the app id, then registers again whenever WeChat
     * broadcasts its refresh action. shareFun uses iWechatApi, so this must run before any share;
     * initView calls it last.
     */
    private fun regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        iWechatApi = WXAPIFactory.createWXAPI(this, APP_ID, true)
        // 将应用的appId注册到微信
        iWechatApi?.registerApp(APP_ID)
        val filter = IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // 将该app注册到微信
                iWechatApi?.registerApp(APP_ID)
            }
        }, filter)
    }

    /**
     * Settings and clients are set before loadUrl so the first navigation already goes through
     * them. Cookies are also set before loadUrl so the first request carries them.
     */
    override fun initView() {
        findViewById<MultiStateView>(R.id.msv_context).viewState = MultiStateView.VIEW_STATE_CONTENT
        showErrorMessage()
        // Left
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0,
                14,
                getString(R.string.icon_left_allow))
            singleClick { onBackPressed() }
        }
        // Title
        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = intent.getStringExtra(EXTRA_TITLE)
        }

        findViewById<WebView>(R.id.webView).settings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        }
        // Exposes this activity to page script under the name "android"; methods marked
        // @JavascriptInterface, here getH5ShareParametersForFachan, become callable from the page.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // Runs for each resource request, off the UI thread. The checks are posted to the view
            // so that reading webView.url and changing views happen on its thread. The request
            // itself is left unchanged: the result is the default response, or null if anything
            // throws.
            override fun shouldInterceptRequest(webView: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                var response: WebResourceResponse? = null
                try {
                    webView?.let {
                        it.post {
                            val url = webView.url
                            LogUtils.i("webview", "==$url")

                            if (link.startsWith("https://portal.example")) {
                                if (!TextUtils.isEmpty(url) && (url == "https://portal.example/")) {
                                    finish()
                                }
                            }

                            // The share button is visible only on pages whose url contains one of
                            // the three detail markers. On any other page it is hidden and
                            // shareTitle is cleared, so an earlier detail page's title cannot be
                            // shared from it.
                            if (link.startsWith("https://portal.example")) {
                                if (!TextUtils.isEmpty(url) && ((url.contains("authorityCaseDetail") || url.contains("fgDetail") || url.contains("commonDetailCase")))
                                ) {
                                    findViewById<IconFontTextView>(R.id.iftActionRight).apply {
                                        visibility = View.VISIBLE
                                    }
                                } else {
                                    findViewById<IconFontTextView>(R.id.iftActionRight).apply {
                                        visibility = View.GONE
                                    }
                                    shareTitle = ""
                                }
                            }
                        }
                    }
                    response = super.shouldInterceptRequest(webView, request)
                } catch (e: Exception) {
                    // 忽略异常，返回 null
                }

                return response
            }

            // Every navigation is handled here and returns true. A tools link that differs from
            // the start link opens in a new instance with an empty title. The portal root closes
            // the screen, and any other url loads in this WebView.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                if (!TextUtils.equals(url, link)) {
                    if (url.startsWith("http://tools.example")) {
                        startActivityWithTransition(open(this@WebViewSpecialYuanDianActivity, "", url))
                        return true
                    }
                }
                if (!TextUtils.isEmpty(url) && url == "https://portal.example/") {
                    finish()
                    return true
                }
                webView.loadUrl(url)
                return true
            }

            // Returns to the content view when a page finishes, because onReceivedError may have
            // switched to the error view.
            override fun onPageFinished(webView: WebView, url: String) {
                super.onPageFinished(webView, url)
                findViewById<MultiStateView>(R.id.msv_context).apply {
                    if (viewState != MultiStateView.VIEW_STATE_CONTENT) viewState = MultiStateView.VIEW_STATE_CONTENT
                }
                // With the is_weike extra set, the whole toolbar is hidden after each page
                // finishes.
                if (intent.getBooleanExtra(EXTRA_ISWEKE, false)) {
                    findViewById<androidx.appcompat.widget.Toolbar>(R.id.titleBar).apply {
                        visibility = View.GONE
                    }
                }
                // On tools pages the title becomes the page's own title, except on the two listed
                // urls, which keep the title from the Intent.
                if (url.startsWith("http://tools.example")) {
                    if (!TextUtils.equals("http://tools.example/tools/tool?flag=0", url)
                        && !TextUtils.equals("http://tools.example/Tools/tool/Inquire", url)) {
                        findViewById<IconFontTextView>(R.id.iftTitle).apply {
                            text = webView.title
                        }
                    }
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                findViewById<MultiStateView>(R.id.msv_context).apply {
                    viewState = MultiStateView.VIEW_STATE_ERROR
                }
            }
        }
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            // The bar is shown while progress is 0 to 99 and hidden at 100; for example, 42 shows
            // it and 100 hides it.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                findViewById<WebViewProgressBar>(R.id.progressBar).apply {
                    this.progress = newProgress
                    visibility = if (newProgress in 0..99) View.VISIBLE else View.GONE
                }
            }
        }
        // The extra holds ";"-separated cookies, each set for link. "a=1;b=2;" splits into "a=1",
        // "b=2" and "", and dropLastWhile removes the trailing empty piece.
        val cookie = intent.getStringExtra("cookie")
        if (!cookie.isNullOrEmpty()) {
            CookieSyncManager.createInstance(this)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)

            // 设置cookie
            for (index in cookie.split(";".toRegex()).dropLastWhile { it.isEmpty() }) {
                cookieManager.setCookie(link, index)
            }

            // From API 22, flush persists the cookies; older versions sync through the
            // CookieSyncManager created above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().flush()
            } else {
                CookieSyncManager.getInstance().sync()
            }
        }
        findViewById<WebView>(R.id.webView).loadUrl(link)

        // Right
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            // The share button is set up only for portal links. For other links it stays hidden,
            // since the visibility changes in shouldInterceptRequest are gated by the same prefix.
            if (link.startsWith("https://portal.example")) {
                setIcon(0,
                    15,
                    R.string.icon_right_share)
                singleClick {
                    // Opens the popup only when both share fields are set. Otherwise it shows a
                    // wait toast, for example before the page script has called the bridge.
                    if (shareLink.isNotEmpty() && shareTitle.isNotEmpty()) {
                        val shareActionSharePopupWindow = BottomActionSharePopupWindow(this@WebViewSpecialYuanDianActivity)
                        shareActionSharePopupWindow.setCancel(getString(R.string.cancel))
                        shareActionSharePopupWindow.setItems(arrayListOf(
                            Pair(R.string.icon_share_wechat, Pair(R.string.send_to_friend, R.color.color20A94B)),
                            Pair(R.string.icon_share_circle, Pair(R.string.share_to_circle, R.color.color20A94B))
                        ))
                        // it is the index of the tapped item. The first element of that item, an
                        // icon string id, picks the WeChat scene in shareFun.
                        shareActionSharePopupWindow.setItemCheckedListener {
                            shareFun(shareActionSharePopupWindow.getItems()[it])
                        }
                        shareActionSharePopupWindow.show(this@WebViewSpecialYuanDianActivity.window.decorView)
                    } else {
                        ToastUtils.showToast(getString(R.string.loading_please_waite))
                    }
                }
            } else {
                visibility = View.GONE
            }
        }
        regToWx()
    }

    /**
     * Builds a web-page message from shareLink and shareTitle with a bundled thumbnail. The case
     * thumbnail is used when the title extra equals the case_retrieval string, and the other one
     * otherwise. The current time in milliseconds becomes the transaction tag. pair.first selects
     * chat or timeline; any other value sends nothing.
     */
    internal fun shareFun(pair: Pair<Int, Pair<Int, Int>>) {
        val webpage = WXWebpageObject().apply {
            webpageUrl = shareLink
        }

        val msg = WXMediaMessage(webpage).apply {
            title = shareTitle
            thumbData = WechatShareUtil.bmpToByteArray(BitmapFactory.decodeResource(resources, if (intent.getStringExtra(EXTRA_TITLE) == getString(R.string.case_retrieval)) R.mipmap.share_thumbnail_case else R.mipmap.share_thumbnail_regalution), true)
        }

        val req = SendMessageToWX.Req().apply {
            transaction = System.currentTimeMillis().toString()
            message = msg
        }

        when (pair.first) {
            R.string.icon_share_wechat -> {
                // 分享到会话
                req.scene = SendMessageToWX.Req.WXSceneSession;
                iWechatApi?.sendReq(req)
            }
            R.string.icon_share_circle -> {
                // 判断是否支持分享到朋友圈的api
                val wxSdkVersion = iWechatApi?.wxAppSupportAPI!!
                if (wxSdkVersion >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
                    // 分享到朋友圈
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    iWechatApi?.sendReq(req)
                } else {
                    ToastUtils.showToast(getString(R.string.current_wechat_version_not_support_to_circle_please_update_version))
                }
            }
        }

    }

    /**
     * Called by page script on a bridge thread, not the UI thread. Both "url" and "title" must be
     * present; if either is missing, the fields keep their values, and malformed JSON throws
     * JSONException. The values are stored on the UI thread, and only while the current page is an
     * https page on portal.example.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun getH5ShareParametersForFachan(message: String?) {
        if (message.isNullOrEmpty()) return
        val json = JSONObject(message)
        if (json.has("url") && json.has("title")) {
            val url = json.getString("url")
            val title = json.getString("title")
            runOnUiThread {
                if (isPortalPage(findViewById<WebView>(R.id.webView).url)) {
                    shareLink = url
                    shareTitle = title
                }
            }
        }
    }

    private fun isPortalPage(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = Uri.parse(url)
        return "https".equals(uri.scheme, ignoreCase = true) &&
            "portal.example".equals(uri.host, ignoreCase = true)
    }

    // 页面异常
    private fun showErrorMessage() {
        findViewById<IconFontTextView>(R.id.iftNetworkError).apply {
            setIcon(0,
                70,
                getString(R.string.icon_network_error))
        }
        findViewById<Button>(R.id.btn_retry).apply {
            singleClick {
                findViewById<MultiStateView>(R.id.msv_context).apply {
                    viewState = MultiStateView.VIEW_STATE_CONTENT
                }
                findViewById<WebView>(R.id.webView).loadUrl(link)
            }
        }
    }

    /**
     * For portal links, the back key steps back through WebView history while it can; otherwise
     * the default handling applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (link.startsWith("https://portal.example")) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (findViewById<WebView>(R.id.webView).canGoBack()) {
                    findViewById<WebView>(R.id.webView).goBack()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        // When this activity is its task's root, the home page is started before the default back
        // handling runs.
        if (isTaskRoot) {
            startHomePage(this, true)
        }
        super.onBackPressed()
    }

    companion object {
        private const val EXTRA_LINK = "link"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_ISWEKE = "is_weike"

        /**
         * Builds the Intent for this screen. link may be null, and the link property then reads it
         * as "". isWeiKe defaults to false.
         */
        fun open(
            context: Context,
            title: String, link: String?, isWeiKe: Boolean = false
        ) = Intent(context, WebViewSpecialYuanDianActivity::class.java)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_LINK, link)
            .putExtra(EXTRA_ISWEKE, isWeiKe)
    }
}
