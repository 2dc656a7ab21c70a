/*
 * Shows the About screen: the app version from package info, links that open the feature
 * description, user agreement and privacy pages in WebViewActivity, and an update button. Tapping
 * the button either installs an already downloaded APK or, once storage permissions are granted,
 * calls update() to start DownloadService with the cached VersionBean. Download progress and
 * errors come back as local broadcasts to a receiver that is registered in initView and
 * unregistered in onDestroy. The receiver switches between the button and the progress group. The
 * button's label is shared state: both the click handler and the receiver check whether it reads
 * "安装".
 */
package com.sysator.cicada.personal.view

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.sysator.cicada.R
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.provider.CommonConfigProvider
import com.sysator.cicada.bean.VersionBean
import com.sysator.cicada.functionDescription
import com.sysator.cicada.singleClick
import com.sysator.cicada.update.APKInstaller
import com.sysator.cicada.update.DownloadService
import com.sysator.cicada.update.UpdateTimeUtils
import com.sysator.cicada.userAgreement
import com.sysator.cicada.userPrivacy
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.utils.SharedPreferenceUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class AboutActivity : BaseActivity() {

    /**
     * Assigned in initBroadcastReceiver, which runs from initView. onDestroy reads it, so initView
     * must have run before destruction or the lateinit access throws.
     */
    private lateinit var receiver: BroadcastReceiver

    /**
     * Reads the cached VersionBean once, on first access, and falls back to a default VersionBean
     * when nothing is cached. Later changes to the cache are not seen here, although update()
     * reads the cache again.
     */
    internal val versionBean: VersionBean by lazy {
        getVersionInfo()
    }

    /**
     * Wraps the version name, so versionName 1.2.3 gives "- v1.2.3 -". Returns an empty string
     * when the package lookup fails.
     */
    private fun getVersionName(): String {
        val packageManager = packageManager
        try {
            val packInfo = packageManager.getPackageInfo(packageName, 0)
            return String.format("- v%s -", packInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_about

    override fun initView() {
        // The receiver is registered before the update button is wired, so it is in place before
        // any download started from this screen.
        initBroadcastReceiver()

        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            setOnClickListener { onBackPressed() }
        }

        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            text = "关于"
        }

        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            visibility = View.GONE
        }

        findViewById<TextView>(R.id.txtVersionCode).apply {
            text = getVersionName()
        }

        findViewById<TextView>(R.id.txtFunctionDescription).setOnClickListener {
            startActivity(Intent(this, WebViewActivity::class.java)
                .putExtra("link", functionDescription())
                .putExtra("title", "功能介绍"))
        }

        findViewById<TextView>(R.id.txtUserAgreement).apply {
            // Without LinkMovementMethod, taps on the ClickableSpans below would not reach their
            // onClick.
            movementMethod = LinkMovementMethod.getInstance()

            val userAgreementName = "《示例服务协议》"
            val userPrivacyName = "《隐私政策》"

            // The two titles are joined with no separator. With lengths 8 and 6, the agreement
            // span covers 0–8 and the privacy span covers 8–14.
            val agreementAndPrivacy = userAgreementName + userPrivacyName

            val spannableString = SpannableString(agreementAndPrivacy)
            spannableString.setSpan(object : ClickableSpan() {

                // super is not called, so only the colour is set and the default link underline is
                // not applied.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color =
                        ContextCompat.getColor(this@AboutActivity, R.color.cooperate_color_fachan_blue) //设置字体颜色
                }

                override fun onClick(widget: View) {
                    startActivity(Intent(this@AboutActivity, WebViewActivity::class.java)
                        .putExtra("link", userAgreement())
                        .putExtra("title", "示例服务协议")
                    )
                }

            }, 0, userAgreementName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            spannableString.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.color =
                        ContextCompat.getColor(this@AboutActivity, R.color.cooperate_color_fachan_blue) //设置字体颜色
                }

                override fun onClick(widget: View) {
                    startActivity(Intent(this@AboutActivity, WebViewActivity::class.java)
                        .putExtra("link", userPrivacy())
                        .putExtra("title", "示例隐私政策")
                    )
                }

            }, userAgreementName.length, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            text = spannableString
        }

        findViewById<TextView>(R.id.tvUpdate).apply {
            // The button shows only when shouldShowUpdate accepts the cached versionCode. The
            // progress group is hidden and the bar reset, so the screen starts idle.
            visibility = if (UpdateTimeUtils.shouldShowUpdate(versionBean.versionCode)) View.VISIBLE else View.GONE
            this@AboutActivity.findViewById<Group>(R.id.updateGroup).visibility = View.GONE
            this@AboutActivity.findViewById<ProgressBar>(R.id.progressBar).progress = 0
            // This label decides the click branch below: "安装" installs, and any other text
            // downloads.
            text = if (UpdateTimeUtils.installEnable(versionBean.versionCode)) "安装" else "更新到最新版本"

            setOnClickListener {
                val permissions = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                // Compares the displayed text, which the receiver can also change. The APK path is
                // derived from the cached versionCode.
                if (TextUtils.equals(this.text, "安装")) {
                    APKInstaller.install(this@AboutActivity, UpdateTimeUtils.getFilePath(versionBean.versionCode))
                } else {
                    // Read and write storage permissions are required before downloading. Only the
                    // success callback is handled here, and it then calls update().
                    if (!PermissionHelper.hasPermission(
                            this@AboutActivity,
                            *permissions
                        )
                    ) {
                        PermissionHelper.request(this@AboutActivity, object : PermissionHelper.PermissionCallback {
                            override fun onSuccess() {
                                update()
                            }
                        }, *permissions)
                    } else {
                        update()
                    }
                }
            }
        }

        findViewById<TextView>(R.id.textICPNumber).singleClick {
            startActivity(
                WebViewActivity.open(this, "ICP/IP地址/域名信息备案管理系统", " https://beian.miit.gov.cn/")
            )
        }
    }

    private fun initBroadcastReceiver() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // Null intents and intents without an action are ignored.
                intent ?: return
                when (intent.action ?: return) {
                    "com.sysator.cicada.contract.action.Progress" -> {
                        val updateTextView: TextView = findViewById(R.id.tvUpdate)
                        // Missing extras default to 0. If both are missing, current equals total
                        // and the completion branch runs.
                        val current = intent.getLongExtra("current", 0)
                        val total = intent.getLongExtra("total", 0)
                        // Completion runs only once: the label flips to "安装", so a repeated final
                        // broadcast does not store or install again.
                        if (current == total && updateTextView.text != "安装") {
                            updateTextView.visibility = View.VISIBLE
                            findViewById<Group>(R.id.updateGroup).visibility = View.GONE
                            updateTextView.text = "安装"
                            CommonConfigProvider.get()
                                .update("update_info", "${versionBean.versionCode}__$total")
                            APKInstaller.install(applicationContext, intent.getStringExtra("path"))
                        } else if (current != total) {
                            updateTextView.visibility = View.GONE
                            val updateGroup: Group = findViewById(R.id.updateGroup)
                            updateGroup.visibility = View.VISIBLE
                            val progressBar: ProgressBar = findViewById(R.id.progressBar)
                            // Long arithmetic runs before toInt, so large sizes do not overflow.
                            // For example, 2500000 of 5000000 gives 2500000*100/5000000 = 50.
                            progressBar.progress = (current * 100 / total).toInt()
                        }
                    }
                    "com.sysator.cicada.contract.action.Error" -> {
                        // On error the screen returns to its download state: the button is visible
                        // with the download label and the progress group is hidden.
                        val updateTextView: TextView = findViewById(R.id.tvUpdate)
                        updateTextView.text = "更新到最新版本"
                        updateTextView.visibility = View.VISIBLE
                        val updateGroup: Group = findViewById(R.id.updateGroup)
                        updateGroup.visibility = View.GONE
                    }
                }
            }
        }
        // The filter lists exactly the two actions handled in onReceive.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.sysator.cicada.contract.action.Error")
        intentFilter.addAction("com.sysator.cicada.contract.action.Progress")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
    }

    /**
     * Reads the cache afresh rather than using versionBean. It does nothing when no bean is cached
     * or its updateUrl is empty. Otherwise it switches to the progress group before passing the
     * bean to DownloadService as the "version" extra.
     */
    internal fun update() {

        val versionBeanCache =
            SharedPreferenceUtils.readObject("update", "version", VersionBean::class.java)

        if (versionBeanCache != null && !TextUtils.isEmpty(versionBeanCache.updateUrl)) {
            findViewById<TextView>(R.id.tvUpdate).visibility = View.GONE
            findViewById<Group>(R.id.updateGroup).visibility = View.VISIBLE
            ToastUtils.showToast("更新中请稍后...", true)
            startService(Intent(this, DownloadService::class.java).putExtra("version", versionBeanCache))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration made in initBroadcastReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    private fun getVersionInfo(): VersionBean {
        val versionBeanCache =
            SharedPreferenceUtils.readObject("update", "version", VersionBean::class.java)
        // Never returns null: an empty cache yields a default VersionBean.
        return versionBeanCache ?: VersionBean()
    }
}
