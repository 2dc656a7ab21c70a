/*
 * Drives a legal-retrieval home screen. A presenter fills it with a case-count banner, an
 * enable/disable config and a token that builds two search addresses. The search box opens one of
 * those addresses depending on the selected tab, and only after both exist and the config does not
 * forbid it. A gyroscope listener, registered in onResume and removed in onPause, drifts the
 * background image. A second-party login is gated behind an authorization dialog when the
 * presenter reports one is needed.
 */
package com.sysator.cicada.tools.yuandianbigdata

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.sysator.cicada.R
import com.sysator.cicada.TabEntry
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.bean.CurrentCaseNum
import com.sysator.cicada.bean.YuanDianToken
import com.sysator.cicada.bean.YuandianConfigBean
import com.sysator.cicada.matchWaterDropScreen
import com.sysator.cicada.singleClick
import com.sysator.cicada.userAgreement
import com.sysator.cicada.special_version_bigdata.WebViewSpecialYuanDianActivity
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.AuthorizeDialog
import com.sysator.cicada.view.iconfont.CenterVerticalSpan
import com.sysator.cicada.view.iconfont.IconFontSpannableStringBuilder
import com.sysator.cicada.view.iconfont.IconFontTextView

import kotlin.math.max
import kotlin.math.min

class RetrievalHomeActivity : PresenterActivity<RetrievalHomeContract.Presenter>(), RetrievalHomeContract.View {

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, RetrievalHomeActivity::class.java))
        }
    }

    var hasChange = false
    private var yuandianConfigBean: YuandianConfigBean? = null
    var caseUrl = ""
    var legalUrl = ""
    private var firstLoad = true

    override fun getContentViewLayoutId(): Int = R.layout.activity_retrieval_home_yuandian

    /**
     * The first resume skips the refresh; every later resume asks the presenter for a new token,
     * so caseUrl and legalUrl are rebuilt after returning from another screen.
     */
    override fun onPostResume() {
        super.onPostResume()
        if (!firstLoad) {
            presenter.getYuandianToken()
        }
        firstLoad = false
    }

    override fun createPresenter(): RetrievalHomeContract.Presenter = RetrievalHomePresenter(this, RetrievalHomeModule())

    override fun initView() {
        matchWaterDropScreen(this)
        val left = findViewById<IconFontTextView>(R.id.iftActionLeftYuanDian)
        left.singleClick {
            onBackPressed()
        }
        // Bounds are set to the intrinsic size and the ImageView is sized to match, so the sensor
        // translation below shifts an unscaled image; a missing drawable yields a 0x0 view.
        val drawable = ContextCompat.getDrawable(this, R.drawable.big_data_bg)
        drawable?.apply {
            bounds = Rect(0, 0, intrinsicWidth, intrinsicHeight)
        }
        val img = findViewById<ImageView>(R.id.imgBigDataYuanDian)
        img.layoutParams.width = drawable?.intrinsicWidth ?: 0
        img.layoutParams.height = drawable?.intrinsicHeight ?: 0
        img.translationX = 0f
        img.translationY = 0f
        img.setImageDrawable(drawable)
        val search = findViewById<IconFontTextView>(R.id.iftSearchYuanDian)
        val builder = IconFontSpannableStringBuilder.insertIcon("  请输入关键词检索", 0, 14, true, getString(R.string.icon_search))
        // Span ranges are character offsets into the built string: index 0 gets the gray color and
        // indices 1 to 10 are vertically centered.
        builder.setSpan(CenterVerticalSpan(), 1, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorMiddleGray)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        search.text = builder
        search.singleClick {
            // A null config (not yet loaded) does not block here; only an explicit enable == false
            // shows the config's desc and stops.
            if (yuandianConfigBean?.enable == false) {
                ToastUtils.showToast(yuandianConfigBean?.desc ?: "")
                return@singleClick
            }
            // Both addresses are filled together by showYuanDianToken, so an empty one means no
            // valid token has arrived yet.
            if(TextUtils.isEmpty(caseUrl) || TextUtils.isEmpty(legalUrl)){
                ToastUtils.showToast(getString(R.string.loading_please_waite))
                return@singleClick
            }
            // Tab 0 opens the case search and tab 1 the regulation search, matching the order of
            // the tab data set below; any other index does nothing.
            when(findViewById<CommonTabLayout>(R.id.tabLayoutYuanDian).currentTab){
                0 -> {
                    startActivityWithTransition(WebViewSpecialYuanDianActivity.open(this, getString(R.string.case_retrieval), caseUrl, false))
                }

                1 -> {
                    startActivityWithTransition(WebViewSpecialYuanDianActivity.open(this, getString(R.string.legal_retrieval), legalUrl, false))
                }
            }
        }
        val tabLayout = findViewById<CommonTabLayout>(R.id.tabLayoutYuanDian)
        arrayListOf<CustomTabEntity>(
            TabEntry(getString(R.string.f_case)),
            TabEntry(getString(R.string.f_regulation))).apply {
            tabLayout.setTabData(this)
        }
    }

    /**
     * The click listener is attached only once this callback runs, so the info text does nothing
     * until the presenter reports the user's state.
     */
    override fun getHasWeiKe(hasWeiKe: Boolean, isAuthorize: Boolean, name: String, phone: String, lawFirm: String) {
        val tvWeiKeInfoSql = findViewById<TextView>(R.id.tvWeiKeInfoSql)
        tvWeiKeInfoSql.singleClick {
            if(isAuthorize){
                // Positive requests authorization from the presenter, which answers through
                // responseAuthorize; neutral opens the user agreement page; other buttons do
                // nothing.
                AuthorizeDialog.newInstance(name, phone, lawFirm).setOnClickListener(DialogInterface.OnClickListener { _, which ->
                    when(which){
                        DialogInterface.BUTTON_POSITIVE -> presenter.requestAuthorize()
                        DialogInterface.BUTTON_NEUTRAL -> startActivity(Intent(this, WebViewActivity::class.java).putExtra("link", userAgreement()).putExtra("title", "用户协议与隐私政策"))
                    }
                }).show(supportFragmentManager, null)
            }else{
                // hasChange is set to true whenever the login page is opened, whether directly or
                // after authorization.
                hasChange = true
                loginWeiKe()
            }
        }
    }

    override fun responseAuthorize() {
        hasChange = true
        loginWeiKe()
    }

    fun loginWeiKe(){
        // The stored access token has its "Bearer " prefix removed so that only the raw token goes
        // into the query string.
        startActivity(WebViewActivity.open(this, "威科先行", "https://law.wkinfo.com.cn/oauth/third/login?from=fachan&checkParam=${TokenProvider.get().accessToken.replace("Bearer ", "")}"))
    }

    /**
     * Each item contributes prefix, value and suffix followed by a space. For example, items
     * ("a","12","b") and ("c","3","d") give "a12b c3d ". A null list leaves the text empty.
     */
    override fun showCurrentNum(t: ArrayList<CurrentCaseNum>?) {
        val stringBuffer = StringBuffer()
        t?.forEach {
            stringBuffer.append(it.prefix)
            stringBuffer.append(it.value)
            stringBuffer.append(it.suffix)
            stringBuffer.append(" ")
        }
        val describe = findViewById<TextView>(R.id.tvDescribeYuanDian)
        describe.text = stringBuffer.toString()
    }

    override fun showYuanDianToken(t: YuanDianToken?) {
        // All three fields must be non-empty; otherwise the previous addresses are kept unchanged.
        // Both addresses differ only in the type parameter.
        if(t?.authcode?.isNotEmpty() == true && t.fc_Account?.isNotEmpty() == true && t.tmp?.isNotEmpty() == true){
            caseUrl = "https://fch52022.chineselaw.com/pages/search/search?type=al&fc_Account=${t.fc_Account}&tmp=${t.tmp}&authcode=${t.authcode}"
            legalUrl = "https://fch52022.chineselaw.com/pages/search/search?type=fg&fc_Account=${t.fc_Account}&tmp=${t.tmp}&authcode=${t.authcode}"
        }
    }

    override fun onCheckYuandianEnable(config: YuandianConfigBean) {
        // The stored config is what the search click checks. Only enable == false shows the notice
        // with desc; null or true hides it.
        yuandianConfigBean = config
        if(config.enable == false){
            val container = findViewById<RelativeLayout>(R.id.containerNotify)
            container.visibility = View.VISIBLE
            val content = findViewById<TextView>(R.id.notifyContent)
            content.text = config.desc ?: ""
        }else{
            val container = findViewById<RelativeLayout>(R.id.containerNotify)
            container.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data intent ends here even when resultCode is RESULT_OK, so subscribe is re-run
        // only when data is present.
        data ?: return
        when (requestCode) {
            4097 -> {
                if (resultCode == Activity.RESULT_OK){
                    presenter.subscribe()
                }
            }
        }
    }

    // Shifts the background image with the device's rotation, clamped to ±120px
    private val sensorListener = object : SensorEventListener {

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

        }

        override fun onSensorChanged(event: SensorEvent) {
            val img = findViewById<ImageView>(R.id.imgBigDataYuanDian)
            // Gyroscope values are angular speeds. values[1] moves the image horizontally and
            // values[2] vertically, each scaled by 3 and added to the current offset. For example,
            // translationX 118 plus 1.0 times 3 gives 121, which the clamp reduces to 120.
            val x = img.translationX + event.values[1] * 3
            val y = img.translationY + event.values[2] * 3
            val validRange = 120f
            img.translationX = min(max(x, -validRange), validRange)
            img.translationY = min(max(y, -validRange), validRange)
        }

    }

    override fun onResume() {
        super.onResume()
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        // SENSOR_DELAY_GAME delivers frequent events, so the drift updates smoothly while the
        // screen is visible.
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    override fun onPause() {
        super.onPause()
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Unregistering in onPause stops sensor callbacks while the screen is hidden, matching the
        // registration in onResume.
        sensorManager.unregisterListener(sensorListener)
    }
}
