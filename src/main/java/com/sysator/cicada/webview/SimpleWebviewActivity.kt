package com.sysator.cicada.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * A plain WebView page (agreement and privacy links, shown before the SDKs may start).
 */
class SimpleWebviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE)
        val webView = WebView(this)
        // Links open inside this page instead of an outside browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        fun newIntent(context: Context?, url: String, title: String): Intent =
                Intent(context, SimpleWebviewActivity::class.java)
                        .putExtra(EXTRA_URL, url)
                        .putExtra(EXTRA_TITLE, title)
    }
}
