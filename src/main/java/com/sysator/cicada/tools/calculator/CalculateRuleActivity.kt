/*
 * Screen that shows a calculator's rules in a WebView, titled from the launching intent. The
 * presenter is built from the "calculator" and "subclass" extras and calls back with either a URL
 * to load or raw rule text. Raw text is wrapped in the style.html asset before display.
 */
package com.sysator.cicada.tools.calculator

import android.content.Context
import android.content.Intent
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_calculate_rule.*
import java.io.InputStreamReader

/**
 * 计算守则
 */
class CalculateRuleActivity : PresenterActivity<ICalculateRulePresenter>(), ICalculateRuleView {

    override fun getContentViewLayoutId(): Int = R.layout.activity_calculate_rule

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.singleClick {
            onBackPressed()
        }
        // Set by open(). It is null if the screen was started some other way.
        iftTitle.text = intent.getStringExtra("title")
        val settings = webView.settings
        settings.setDomStorageEnabled(true)
        // Wide viewport plus overview mode fit the page to the screen width.
        settings.setUseWideViewPort(true)
        settings.setLoadWithOverviewMode(true)
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
    }

    override fun createPresenter(): CalculateRulePresenter {
        // Either extra may be null, because open() defaults both to null.
        return CalculateRulePresenter(this, CalculateRuleModule(), intent.getStringExtra("calculator"), intent.getStringExtra("subclass"))
    }

    override fun showRules(url: String) {
        webView.loadUrl(url)
    }

    /**
     * The template's "内容" placeholder is replaced with the rule markup. With a null base URL,
     * relative links in the markup are not resolved against any site.
     */
    override fun showRules(rules: String, mimeType: String, encoding: String) {
        val template = InputStreamReader(assets.open("style.html")).use { it.readText() }
        webView.loadDataWithBaseURL(null, template.replace("内容", rules, false), mimeType, encoding, null)
    }

    companion object {
        /**
         * Only title is required. Omitted calculator and subclass are stored as null extras.
         */
        fun open(context: Context, title: String, calculator: String? = null, subclass: String? = null) {
            context.startActivity(Intent(context, CalculateRuleActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("calculator", calculator)
                    .putExtra("subclass", subclass))
        }
    }
}
