/*
 * Shows a full-screen guide overlay for the main page that closes on any tap on its root view.
 * Callers build the launch intent with newIntent; initView lazily reads the horizontal offset from
 * the extras and adds it to the content block's right margin.
 */
package com.sysator.cicada.newfunction.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import com.sysator.cicada.R
import com.sysator.cicada.matchWaterDropScreen
import com.sysator.cicada.setActivityImmersion
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.activity_main_guide.*

/**
 *  引导页 - 主页
 *
 */
class MainGuideActivity : Activity() {

    companion object {
        private const val KEY_LEFT = "offsetX"
        private const val KEY_TOP = "offsetY"

        /**
         * Both offsets default to 0, so omitting them leaves the XML margin unchanged.
         */
        fun newIntent(context: Context, offsetX: Int = 0, offsetY: Int = 0): Intent {
            val intent = Intent(context, MainGuideActivity::class.java)
            intent.putExtra(KEY_LEFT, offsetX)
            intent.putExtra(KEY_TOP, offsetY)
            return intent
        }
    }

    val offsetX by lazy { intent.getIntExtra(KEY_LEFT, 0) }
    val offsetY by lazy { intent.getIntExtra(KEY_TOP, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        //防止出现水滴屏
        matchWaterDropScreen(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_guide)

        initView()
    }

    private fun initView(){
        rootView.singleClick {
            onBackPressed()
        }
        // 按传入的水平偏移量调整内容区域的右边距
        val params = clContext.layoutParams as RelativeLayout.LayoutParams
        // Adds to rather than replaces the margin in pixels, so offsetX 20 on a margin of 16 gives
        // 36, and a negative value shrinks it.
        params.rightMargin += offsetX
        clContext.layoutParams = params

        //沉浸式状态栏
        setActivityImmersion(this)
    }
}
