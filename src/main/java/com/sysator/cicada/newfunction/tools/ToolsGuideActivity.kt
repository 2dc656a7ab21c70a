/*
 * A full-screen guide that closes on any tap. Callers build its launch Intent with newIntent,
 * which stores two integer offsets as extras, and the activity reads them back lazily the first
 * time offsetX or offsetY is accessed.
 */
package com.sysator.cicada.newfunction.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import com.sysator.cicada.R
import com.sysator.cicada.matchWaterDropScreen
import com.sysator.cicada.setActivityImmersion
import com.sysator.cicada.singleClick

class ToolsGuideActivity : Activity() {

    companion object {
        private const val KEY_LEFT = "offsetX"
        private const val KEY_TOP = "offsetY"
        /**
         * Both offsets default to 0, and the lazy getters also fall back to 0, so launching with a
         * plain Intent gives the same values as newIntent(context).
         */
        fun newIntent(context: Context, offsetX: Int = 0, offsetY: Int = 0): Intent {
            val intent = Intent(context, ToolsGuideActivity::class.java)
            intent.putExtra(KEY_LEFT, offsetX)
            intent.putExtra(KEY_TOP, offsetY)
            return intent
        }
    }

    val offsetX: Int by lazy { this.intent.getIntExtra(KEY_LEFT, 0) }
    val offsetY: Int by lazy { this.intent.getIntExtra(KEY_TOP, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tools_guide)
        // The layout must be set before initView, because initView looks up rootView by id.
        matchWaterDropScreen(this)
        initView()
    }

    private fun initView() {
        val rootView = findViewById<RelativeLayout>(R.id.rootView)
        // any tap on the guide closes it
        rootView.singleClick {
            // Closing goes through onBackPressed, so a tap finishes the activity the same way the
            // back key does.
            onBackPressed()
        }
        setActivityImmersion(this)
    }
}
