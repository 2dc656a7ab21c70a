/*
 * Shows the retrieval home screen, with case and regulation tabs, a search box that opens the
 * search screen for the selected tab, and a background image that drifts with the gyroscope. The
 * getHasWeiKe callback binds the image tap either to a web page or to LoadingWeiKeActivity. An OK
 * result from that activity re-runs presenter.subscribe(). The sensor listener exists only between
 * onResume and onPause.
 */
package com.sysator.cicada.tools.bigdata

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.sysator.cicada.R
import com.sysator.cicada.TabEntry
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.bigdata.legal.search.SearchActivity
import com.sysator.cicada.tools.weike.LoadingWeiKeActivity
import com.sysator.cicada.view.iconfont.CenterVerticalSpan
import com.sysator.cicada.view.iconfont.IconFontSpannableStringBuilder
import com.sysator.cicada.view.iconfont.IconFontTextView

class RetrievalHomeActivity : PresenterActivity<RetrievalHomeContract.Presenter>(), RetrievalHomeContract.View {

    override fun createPresenter(): RetrievalHomeContract.Presenter {
        return RetrievalHomePresenter(this, RetrievalHomeModule())
    }

    companion object {
        fun open(context: Context) {
            val intent = Intent(context, RetrievalHomeActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentViewLayoutId(): Int
        = R.layout.activity_retrieval_home

    override fun initView() {
        val iftActionLeft = findViewById<IconFontTextView>(R.id.iftActionLeft)
        iftActionLeft.singleClick {
            onBackPressed()
        }
        // Bounds are set to the intrinsic size so the drawable draws at its natural dimensions; if
        // the resource is missing, the image view below is sized 0×0.
        val drawable = ContextCompat.getDrawable(this, R.drawable.big_data_bg)?.apply {
            bounds = Rect(0, 0, intrinsicWidth, intrinsicHeight)
        }
        // Sizing the view to the drawable and resetting its offsets makes gyroscope drift start
        // from the laid-out position.
        findViewById<ImageView>(R.id.imgBigData).run my@{
            layoutParams.width = drawable?.intrinsicWidth ?: 0
            layoutParams.height = drawable?.intrinsicHeight ?: 0
            translationX = 0f
            translationY = 0f
            setImageDrawable(drawable)
        }
        val iftSearch = findViewById<IconFontTextView>(R.id.iftSearch)
        val searchString = "  请输入关键词检索"
        val spanBuilder = IconFontSpannableStringBuilder
            .insertIcon(searchString, 0, 14, true,getString(R.string.icon_search))
        // The span ranges index into the builder returned by insertIcon: position 0 is coloured
        // gray, and positions 1 to 10 are vertically centred.
        spanBuilder.setSpan(CenterVerticalSpan(), 1, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val grayColour = ContextCompat.getColor(this, R.color.colorMiddleGray)
        spanBuilder.setSpan(ForegroundColorSpan(grayColour), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        iftSearch.text = spanBuilder
        iftSearch.singleClick {
            // Tab indexes follow the order the tabs are added below, so 0 is the case tab and 1
            // the regulation tab; any other index does nothing.
            when (findViewById<CommonTabLayout>(R.id.tabLayout).currentTab) {
                0 -> startActivityWithTransition(com.sysator.cicada.tools.bigdata.cases.search.SearchActivity.getIntent(this))
                1 -> startActivityWithTransition(SearchActivity.getIntent(this))
            }
        }
        findViewById<CommonTabLayout>(R.id.tabLayout).run my@{
            val tabEntity = arrayListOf<CustomTabEntity>().apply {
                add(TabEntry(getString(R.string.f_case)))
                add(TabEntry(getString(R.string.f_regulation)))
            }
            setTabData(tabEntity)
        }
    }

    /**
     * The image has no click handler until this runs. The access token loses its "Bearer " prefix
     * before it is appended as a query parameter.
     */
    override fun getHasWeiKe(hasWeiKe: Boolean, isAuthorize:Boolean, name:String, phone:String, lawFirm:String) {
        findViewById<ImageView>(R.id.image).singleClick {
            if (hasWeiKe) {
                val intent = WebViewActivity.open(this, "威科先行", "https://law.wkinfo.com.cn/oauth/third/login?from=fachan&checkParam=" + TokenProvider.get().accessToken.replace("Bearer ", ""))
                startActivity(intent)
            } else {
                LoadingWeiKeActivity.open(this,isAuthorize,name,phone,lawFirm)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result Intent ends here even with RESULT_OK, so the presenter is re-subscribed
        // only when LoadingWeiKeActivity returns data.
        data?:return
        if(requestCode == LoadingWeiKeActivity.EXIT_REQUEST && resultCode == Activity.RESULT_OK){
            presenter.subscribe()
        }
    }

    /**
     * Each event adds three times the y- and z-axis readings to the image offsets and clamps each
     * offset to ±120 pixels; e.g. offset 118 with a reading of 1.0 becomes 121, then 120.
     */
    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(sensorEvent: SensorEvent) {

            val x = findViewById<ImageView>(R.id.imgBigData).translationX + sensorEvent.values[1] * 3
            val y = findViewById<ImageView>(R.id.imgBigData).translationY + sensorEvent.values[2] * 3

            findViewById<ImageView>(R.id.imgBigData).translationX = Math.min(Math.max(x, -120F), 120F)
            findViewById<ImageView>(R.id.imgBigData).translationY = Math.min(Math.max(y, -120F), 120F)
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    override fun onResume() {
        super.onResume()
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        // This registration pairs with unregisterListener in onPause on the same listener
        // instance, so updates stop while the screen is paused.
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME)
    }

    override fun onPause() {
        super.onPause()
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.unregisterListener(sensorListener)
    }
}
