/*
 * Hosts the home screen: a searchable two-tab landing page with a slide-in personal menu, a
 * motion-driven background image, a case-count summary and an update badge. The presenter pushes
 * results back through the View callbacks, which store the expiry flag and the two search URLs or
 * fill the summary text. The search click reads that stored state, so opening a search depends on
 * a token having already arrived. Listeners are registered and released in pairs across the
 * lifecycle: the avatar receiver in initView and onDestroy, and the gyroscope listener in onResume
 * and onPause.
 */
package com.sysator.cicada.special_version_bigdata

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.flyco.tablayout.listener.CustomTabEntity
import com.sysator.cicada.R
import com.sysator.cicada.TabEntry
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.CurrentCaseNum
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.VersionBean
import com.sysator.cicada.bean.YuanDianToken
import com.sysator.cicada.matchWaterDropScreen
import com.sysator.cicada.personal.mine.PersonalCenterFragment
import com.sysator.cicada.singleClick
import com.sysator.cicada.update.UpdateFragment
import com.sysator.cicada.update.UpdateTimeUtils
import com.sysator.cicada.update.UpdateViewAdapter
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.LeftDrawerLayout
import com.sysator.cicada.view.iconfont.CenterVerticalSpan
import com.sysator.cicada.view.iconfont.IconFontSpannableStringBuilder

import kotlinx.android.synthetic.main.activity_retrieval_home_yuandian_special_version_big_data.*

import java.util.ArrayList

import kotlin.math.max
import kotlin.math.min

class SpecialVersionBigDataHomeActivity :
    PresenterActivity<SpecialVersionBigDataHomeContract.Presenter>(),
    SpecialVersionBigDataHomeContract.View {
    /**
     * Set by showBigDataExpiredDataDialog; while true, the search click only shows a toast and
     * never opens a search page.
     */
    private var isExpiredData = false
    /**
     * Empty until showYuanDianToken receives a complete token; the search click treats either URL
     * being empty as still loading.
     */
    var caseUrl = ""
    var legalUrl = ""

    /**
     * Lets onPostResume skip the first resume after creation, so the token is fetched again only
     * when the screen comes back.
     */
    private var firstLoad = true
    private var expiredMessage: String? = ""

    companion object {
        fun open(context: Context) {
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
            // start this screen.
            context.startActivity(Intent(context, SpecialVersionBigDataHomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        if (!firstLoad) {
            presenter.getYuandianToken()
        }
        firstLoad = false
    }

    /**
     * Kept hidden while the drawer is closed and shown as soon as it starts sliding, driven by the
     * drawer listener below.
     */
    private val slideMenuFragment = PersonalCenterFragment.newInstance()

    override fun createPresenter(): SpecialVersionBigDataHomeContract.Presenter {
        return SpecialVersionBigDataHomePresenter(this, SpecialVersionBigDataHomeModule())
    }

    override fun getContentViewLayoutId() = R.layout.activity_retrieval_home_yuandian_special_version_big_data

    override fun initView() {
        matchWaterDropScreen(this)
        // The menu fragment is added once here; after that it is only shown or hidden, never
        // replaced.
        supportFragmentManager.beginTransaction().add(R.id.fragment_container_menu, slideMenuFragment).commit()
        leftDrawerLayout.setScrimColor(ContextCompat.getColor(this, R.color.colorBlur))
        leftDrawerLayout.addDrawerListener(object : LeftDrawerLayout.DrawerListener {
            override fun onDrawerClosed(contentView: View, drawerView: View) {
                if (!slideMenuFragment.isHidden) {
                    supportFragmentManager.beginTransaction().hide(slideMenuFragment).commit()
                }
            }

            override fun onDrawerSlideOffset(contentView: View, drawerView: View, slideOffset: Float) {
                // slideOffset greater than 0 means the drawer has begun to open, so the fragment
                // is made visible before it scrolls into view.
                if (slideOffset > 0 && slideMenuFragment.isHidden) {
                    supportFragmentManager.beginTransaction().show(slideMenuFragment).commit()
                }
            }

            override fun onDrawerOpened(contentView: View, drawerView: View) {
            }

            override fun onDrawerStateChanged(contentView: View, drawerView: View, newState: Int) {
            }
        })
        // Swipe gestures are disabled, so the avatar tap and onBackPressed are the only ways the
        // drawer opens or closes.
        leftDrawerLayout.setUserControlEnable(false)

        iftAvatar.singleClick {
            leftDrawerLayout.openDrawer()
        }

        // The background is sized to the drawable's intrinsic size so it can move freely; a
        // missing drawable gives a 0x0 view.
        val mBg = ContextCompat.getDrawable(this, R.drawable.big_data_bg)
        if (mBg != null) {
            val w = mBg.intrinsicWidth
            val h = mBg.intrinsicHeight
            mBg.setBounds(Rect(0, 0, w, h))
        }
        imgBigDataYuanDian.layoutParams.width = mBg?.intrinsicWidth ?: 0
        imgBigDataYuanDian.layoutParams.height = mBg?.intrinsicHeight ?: 0
        // Translation starts at zero because the gyroscope listener adds to the current offset
        // instead of setting it.
        imgBigDataYuanDian.translationX = 0f
        imgBigDataYuanDian.translationY = 0f

        imgBigDataYuanDian.setImageDrawable(mBg)

        val spanSearch = IconFontSpannableStringBuilder.insertIcon("  请输入关键词检索", 0, 14, true, getString(R.string.icon_search))
        // The vertical-centering span covers 1 to 11 and the gray color covers only 0 to 1, so
        // they style different parts of the built text.
        spanSearch.setSpan(CenterVerticalSpan(), 1, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spanSearch.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorMiddleGray)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        iftSearchYuanDian.text = spanSearch

        iftSearchYuanDian.singleClick {
            // The expiry check runs first, so an expired account never triggers a token refetch
            // from this click.
            if (isExpiredData) {
                ToastUtils.showToastL(expiredMessage ?: getString(R.string.account_already_expired_data))
                return@singleClick
            }

            if (!TextUtils.isEmpty(caseUrl) && !TextUtils.isEmpty(legalUrl)) {
                // Tab index 0 opens the case search and 1 the legal search, matching the order of
                // the tabs set up below.
                when (tabLayoutYuanDian.currentTab) {
                    0 -> startActivityWithTransition(
                        WebViewSpecialYuanDianActivity.open(this,
                            getString(R.string.case_retrieval),
                            caseUrl,
                            false))
                    1 -> startActivityWithTransition(
                        WebViewSpecialYuanDianActivity.open(this,
                            getString(R.string.legal_retrieval),
                            legalUrl,
                            false))
                }
            } else {
                // A missing URL means no usable token has arrived yet, so another fetch is
                // requested and the user is asked to wait.
                ToastUtils.showToast(getString(R.string.loading_please_waite))
                presenter.getYuandianToken()
            }
        }

        val tabs = arrayOf<CustomTabEntity>(TabEntry(getString(R.string.f_case)), TabEntry(getString(R.string.f_regulation)))
        tabLayoutYuanDian.setTabData(arrayListOf(*tabs))

        // The receiver is registered for the local "onAvatarChanged" action; because it is lazy,
        // onDestroy unregisters this same instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("onAvatarChanged"))
        SessionProvider.get()
            .apply {
                // The avatar is loaded from the current session here and again by the receiver
                // each time the avatar changes.
                iftAvatar.loadAvatar(MemberBean(getUserId(), "main${getUserName()}", getAvatar(), colorFlag = getColorFlag()))
            }

        setupUpdate()
    }

    private fun setupUpdate() {
        // Adds the update fragment with a null tag, so it has no UI container; the state-loss
        // commit avoids a crash if state is already saved.
        supportFragmentManager.beginTransaction()
            .add(UpdateFragment
                .newInstance()
                .setDelegate(object : UpdateViewAdapter() {
                    override fun showVersion(data: VersionBean) {
                        // Shows the tip only when the server's version code is strictly greater
                        // than the installed one; an equal version hides it.
                        updateVersionTip.visibility = if (data.versionCode > UpdateTimeUtils.getVersionCode()) View.VISIBLE else View.GONE
                    }
                }), null)
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        if (leftDrawerLayout.isOpened) {
            leftDrawerLayout.closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    private val receiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                SessionProvider.get()
                    .apply {
                        iftAvatar.loadAvatar(MemberBean(getUserId(), "main${getUserName()}", getAvatar(), colorFlag = getColorFlag()))
                    }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    /**
     * Only records the message and the flag; the message appears later, when the user taps search.
     */
    override fun showBigDataExpiredDataDialog(msg: String?) {
        expiredMessage = msg
        isExpiredData = true
    }

    override fun showCurrentNum(data: ArrayList<CurrentCaseNum>?) {
        val sb = StringBuffer()

        // Four fixed slots set the output order: cpws, jcyws, al, then daycpws. Slots that no bean
        // fills keep a default-constructed bean.
        val arr = arrayOf(CurrentCaseNum(), CurrentCaseNum(), CurrentCaseNum(), CurrentCaseNum())
        data?.apply {
            forEach {
                // An unknown name overwrites slot 0, and a repeated name lets the later bean win,
                // so some entries can be dropped.
                when (it.name) {
                    "cpws" -> {
                        // The separator is added to the bean's own suffix, so the caller's list
                        // objects are changed as well.
                        it.suffix += "、"
                        arr[0] = it
                    }
                    "jcyws" -> {
                        it.suffix += "\n"
                        arr[1] = it
                    }
                    "al" -> {
                        it.suffix += "\n"
                        arr[2] = it
                    }
                    "daycpws" -> {
                        arr[3] = it
                    }
                    else -> {
                        arr[0] = it
                    }
                }
            }
        }
        val result = arr.mapIndexed { index, bean ->
            listOf(index, bean.apply {
                // Joins prefix, value and suffix per slot; for example cpws with prefix "A", value
                // "10" and empty suffix adds "A10、", and jcyws then starts after it.
                sb.append(bean.prefix).append(bean.value).append(bean.suffix)
            })
        }
        tvDescribeYuanDian.text = sb.toString()

    }

    override fun showYuanDianToken(token: YuanDianToken?) {
        // All three token fields must be non-empty; otherwise the previous URLs are kept
        // unchanged, which may be empty.
        if (token != null && !TextUtils.isEmpty(token.authcode) && !TextUtils.isEmpty(token.fc_Account) && !TextUtils.isEmpty(token.tmp)) {
            // Both URLs carry the same credentials and differ only in the type parameter, al for
            // cases and fg for regulations.
            caseUrl = "https://fch52022.chineselaw.com/pages/search/search?type=al&fc_Account=${token.fc_Account}&tmp=${token.tmp}&authcode=${token.authcode}"
            legalUrl = "https://fch52022.chineselaw.com/pages/search/search?type=fg&fc_Account=${token.fc_Account}&tmp=${token.tmp}&authcode=${token.authcode}"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with no data intent is ignored, even when requestCode and resultCode would
        // match.
        if (data == null) {
            return
        }

        if (requestCode == 4097 && resultCode == Activity.RESULT_OK) {
            // For request 4097 with RESULT_OK the presenter subscribes again to reload its data.
            presenter.subscribe()
        }
    }

    // Shifts the background image with the gyroscope readings, clamped to ±120px.
    private val sensorListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }

        override fun onSensorChanged(event: SensorEvent) {
            // The gyroscope's y-axis rate moves the image horizontally and its z-axis rate moves
            // it vertically, each scaled by 3 and added to the current offset.
            val translationXValue = imgBigDataYuanDian.translationX + event.values[1] * 3f
            val translationYValue = imgBigDataYuanDian.translationY + event.values[2] * 3f

            // Example: translationX 118 plus values[1] 2 times 3 gives 124, which is clamped to
            // 120.
            imgBigDataYuanDian.translationX = min(max(translationXValue, -120f), 120f)
            imgBigDataYuanDian.translationY = min(max(translationYValue, -120f), 120f)
        }
    }

    override fun onResume() {
        super.onResume()
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // SENSOR_DELAY_GAME gives frequent updates so the movement looks smooth; the listener runs
        // only while the screen is resumed.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME)
    }

    override fun onPause() {
        super.onPause()
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Unregistering in onPause stops sensor callbacks while the screen is not visible and
        // pairs with the registration in onResume.
        sensorManager.unregisterListener(sensorListener)
    }

}
