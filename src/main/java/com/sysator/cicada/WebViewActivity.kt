/*
 * Shows one web page, passed as an intent extra, in an embedded WebView with a title bar, a
 * progress bar and a retry screen, and exposes the activity to page scripts under the name
 * android. open builds the intent. initView reads the link, the title, an optional cookie string
 * and the weike and PDF flags, configures the view, and loads either the link or a bundled pdf.js
 * viewer. A page on the same origin as the starting link can call showLogOffDialog. That leads
 * through two confirmation dialogs to the logoff request, then clears push aliases, the IM session
 * and tokens before returning to login.
 */
package com.sysator.cicada

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.kennyc.view.MultiStateView
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.im_websocket.IMHelper
import com.sysator.cicada.lawcase.file.preview.pdf.BASE64Encoder
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.push.AliPush
import com.sysator.cicada.service.AccountService
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.WebViewProgressBar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import io.reactivex.subscribers.DisposableSubscriber
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class WebViewActivity : BaseActivity() {

    private val contentViewLayoutId: Int = R.layout.activity_web_tencen

    override fun getContentViewLayoutId(): Int {
        return contentViewLayoutId
    }


    companion object {

        private const val EXTRA_TITLE = "title"

        private const val EXTRA_LINK = "link"

        private const val EXTRA_ISWEKE = "is_weike"

        private const val IS_PDF = "is_pdf"


        /**
         * Returns the intent without starting it. The cookie extra that initView reads is not set
         * here, so it has to be put on the intent separately.
         */
        fun open(context: Context, title: String, link: String?, isWeiKe: Boolean = false, isPDF: Boolean = false): Intent {
            return Intent(context, WebViewActivity::class.java)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_LINK, link)
                    .putExtra(EXTRA_ISWEKE, isWeiKe)
                    .putExtra(IS_PDF, isPDF)
        }
    }

    /**
     * Lazy, so the extra is read once on first use. A missing extra becomes an empty string, which
     * shouldOverrideUrlLoading compares, loadPDF checks, and the retry button loads.
     */
    private val link: String by lazy { intent.getStringExtra(EXTRA_LINK) ?: "" }

    override fun initView() {
        // Starts on content so the retry layout stays hidden. showErrorMessage only wires that
        // layout's icon and button.
        findViewById<MultiStateView>(R.id.msv_context).viewState = MultiStateView.VIEW_STATE_CONTENT;
        showErrorMessage()
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            singleClick { onBackPressed() }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).text = intent.getStringExtra(EXTRA_TITLE)

        // JavaScript must stay enabled for the android bridge added below and for the pdf.js
        // viewer. Wide viewport with overview mode fits pages to the screen width.
        findViewById<WebView>(R.id.webView).settings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        }

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // view.url is read inside post because this callback does not run on the UI thread. It
            // logs the view's current address, not the requested resource. Any exception returns
            // null, which lets the view load the resource normally.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return try {
                    // 只记录地址，不记录带token的参数
                    view?.post { LogUtils.i("WebView", "==" + view.url?.substringBefore('?')) }
                    super.shouldInterceptRequest(view, request)
                } catch (e: Exception) {
                    null
                }
            }

            // Always returns true, so the view never navigates on its own. The starting link and
            // most addresses are loaded again in this same view. Addresses with the one fixed http
            // prefix open a new WebViewActivity with an empty title instead.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (TextUtils.equals(url, link)) {
                    view!!.loadUrl(url)
                } else {
                    if (url!!.startsWith("http://law.legaland.cn")) {
                        startActivityWithTransition(open(this@WebViewActivity, "", url))
                    } else {
                        view!!.loadUrl(url)
                    }
                }
                return true
            }

            // Runs on every finished page. It switches the state view back to content and hides
            // the toolbar for weike links. For pages under the same fixed prefix, it copies the
            // page title into the header, except on the two listed tool pages.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (findViewById<MultiStateView>(R.id.msv_context).viewState != MultiStateView.VIEW_STATE_CONTENT) {
                    findViewById<MultiStateView>(R.id.msv_context).viewState = MultiStateView.VIEW_STATE_CONTENT;
                }
                if (intent.getBooleanExtra(EXTRA_ISWEKE, false)) {
                    findViewById<Toolbar>(R.id.titleBar).visibility = View.GONE
                }
                if (url.startsWith("http://law.legaland.cn")) {
                    if (!"http://law.legaland.cn/tools/tool?flag=0".equals(url)
                            && !"http://law.legaland.cn/Tools/tool/Inquire".equals(url)) {
                        findViewById<IconFontTextView>(R.id.iftTitle).text = view.title
                    }
                }

            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)

            }

        }

        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {

            // Progress from 0 to 99 shows the bar and 100 hides it. For example, 45 shows the bar
            // at 45 and 100 removes it.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                findViewById<WebViewProgressBar>(R.id.progressBar).progress = newProgress
                findViewById<WebViewProgressBar>(R.id.progressBar).visibility = if (newProgress in 0..99) View.VISIBLE else View.GONE
            }
        }


        // The optional cookie extra holds entries separated by ';'. Each entry is set against the
        // starting link before the load below, so the first request carries them. dropLastWhile
        // removes the empty piece left by a trailing ';', so "a=1;b=2;" sets a=1 and b=2.
        intent.getStringExtra("cookie")?.let {

            if (it.isNotEmpty()) {
                CookieSyncManager.createInstance(this);
                val cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                // 将Cookie依次设置
                // 古老的WebView，需要使用CookieSyncManager从内存中同步到存储设备里
                // 而新版本WebView使用CookieManager就可以了，不需要CookieSyncManager
                for (item in it.split(";".toRegex()).dropLastWhile { s -> s.isEmpty() }.toTypedArray()) {
                    cookieManager.setCookie(this.link, item)
                }
                // On the older branch, CookieSyncManager.getInstance depends on the createInstance
                // call made above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    CookieManager.getInstance().flush();
                } else {
                    CookieSyncManager.getInstance().sync();
                }
            }
        }

        // Registers the activity itself, so its one @JavascriptInterface method, showLogOffDialog,
        // can be called from any loaded page as android.showLogOffDialog().
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")

        // PDF mode shows the link through the bundled viewer instead of loading it directly.
        if (intent.getBooleanExtra(IS_PDF, false)) {
            loadPDF(this.link)
        } else {
            findViewById<WebView>(R.id.webView).loadUrl(this.link)
        }

    }


    /**
     * Page scripts call this off the UI thread, so all the work moves to runOnUiThread, where the
     * WebView's url can be read.
     */
    @JavascriptInterface
    fun showLogOffDialog() {
        runOnUiThread {
            // Only a page with the same scheme, host and port as the starting link may open the
            // dialog. After navigation to another origin, the call is ignored.
            if (!isSameOrigin(findViewById<WebView>(R.id.webView).url, link)) return@runOnUiThread
            val dialog = SimpleMessageDialog.newInstance(
                    title = null,
                    message = "是否要注销当前账户？",
                    positive = "取消", negative = "确认"
            )
            // Only the button labelled 确认, passed as negative, continues to the second dialog.
            // Other buttons trigger nothing here.
            dialog.setOnClickListener(DialogInterface.OnClickListener { d, i ->
                when (i) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        showUnregisterLogOffDialog2()
                    }
                }
            })
            dialog.show(supportFragmentManager, "DIALOG1")
        }
    }

    private fun isSameOrigin(url: String?, base: String): Boolean {
        val a = Uri.parse(url ?: return false)
        val b = Uri.parse(base)
        return a.scheme != null && a.scheme == b.scheme && a.host != null && a.host == b.host && a.port == b.port
    }

    /**
     * Second confirmation. Only its negative button (确认) sends the logoff request.
     */
    private fun showUnregisterLogOffDialog2() {
        val dialog = SimpleMessageDialog.newInstance(
                title = null,
                message = "注销账户数据将无法恢复，是否确认注销当前用户",
                positive = "取消", negative = "确认"
        )

        dialog.setOnClickListener(DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> logOffUser()
            }
        })

        dialog.show(supportFragmentManager, "DIALOG2")
    }

    /**
     * Retries per RetryFilterFun, unwraps the body with HttpBodyFun, and maps to true only when
     * status is exactly "success". onStart shows the loading view and onError and onComplete hide
     * it. A true result leads to logOut, while false shows a retry toast.
     */
    private fun logOffUser() {
        ServiceFactory.create(AccountService::class.java).logoffUser()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { it.status == "success" }
                .compose(SchedulersTransformer())
                .subscribe(object : DisposableSubscriber<Boolean>() {
                    override fun onStart() {
                        super.onStart()
                        showLoadingView(true)
                    }

                    override fun onNext(t: Boolean?) {

                        if (t == true) {
                            logOut()
                        } else
                            ToastUtils.showToast("失败,请重试")
                    }

                    override fun onError(t: Throwable?) {
                        showLoadingView(false)
                        ToastUtils.showToast("失败，${t?.message
                                ?: ""}请重试")
                    }

                    override fun onComplete() {
                        showLoadingView(false)
                    }
                })
    }

    /**
     * Clears push aliases, the IM session, the token and the session in that order. It then opens
     * login and finishes this screen.
     */
    private fun logOut() {
        ToastUtils.showToast("注销成功")

        AliPush.cleanAllAlias()

        IMHelper.getInstance().exitIm()
        TokenProvider.get().clear()
        SessionProvider.get().clear()
        LoginActivity.open(this)
        finish()
    }

    /**
     * Base64-encodes the UTF-8 bytes of the url and passes the result as the file parameter of the
     * bundled pdf.js viewer. An empty url leaves encodeURL null, so the parameter becomes the text
     * null.
     */
    private fun loadPDF(url: String?) {

        var encodeURL: String? = null
        if ("" != url) {
            var encodeBytes: ByteArray? = null
            try {
                encodeBytes = url!!.toByteArray(Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            if (null != encodeBytes) encodeURL = BASE64Encoder().encode(encodeBytes)
        }
        findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + encodeURL)
    }

    /**
     * Sets up the retry layout held by the state view. The retry button returns to content and
     * reloads the starting link, not whichever page was open last.
     */
    private fun showErrorMessage() {
        findViewById<IconFontTextView>(R.id.iftNetworkError).apply {
            setIcon(0, 70, getString(R.string.icon_network_error))
        }
        findViewById<Button>(R.id.btn_retry).run {
            singleClick {
                findViewById<MultiStateView>(R.id.msv_context).viewState = MultiStateView.VIEW_STATE_CONTENT;
                findViewById<WebView>(R.id.webView).loadUrl(link)
            }
        }
    }

    /**
     * When this activity is the task root, startHomePage runs before the normal back handling
     * finishes it, so the user is taken to the home page.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            startHomePage(this, true)
        }
        super.onBackPressed()
    }
}
