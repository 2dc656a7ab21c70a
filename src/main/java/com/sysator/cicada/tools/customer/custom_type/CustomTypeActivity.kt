/*
 * Shows two customer-type rows, marks the one the caller passed in, and when a row is tapped
 * returns that row's code as the result and closes. open builds the launch intent. initView reads
 * the extra once through customType. setVisibleBtn moves the check mark and, when asked to, also
 * finishes.
 */
package com.sysator.cicada.tools.customer.custom_type

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 选择客户类型
 */
class CustomTypeActivity : BaseActivity() {

    companion object {
        const val CUSTOM_TYPE = "customType"
        /**
         * The screen has to be started for a result for the chosen code to come back; a null type
         * is put into the intent as it is.
         */
        fun open(
            mContext: Context,
            customType: String?
        ): Intent {
            return Intent(mContext, CustomTypeActivity::class.java)
                .putExtra(CUSTOM_TYPE, customType)
        }
    }

    private val customType by lazy { intent.getStringExtra(CUSTOM_TYPE) }

    override fun getContentViewLayoutId(): Int = R.layout.activity_custom_type

    override fun initView() {
        findViewById<IconFontTextView>(R.id.ifPersonal)
            .setIcon(0, 14, R.string.icon_ensure)
        findViewById<IconFontTextView>(R.id.iftOrganization)
            .setIcon(0, 14, R.string.icon_ensure)
        // This only sets the first mark, and passing false keeps the screen open.
        setVisibleBtn(customType, false)

        findViewById<TextView>(R.id.txtPersonal).singleClick {
            setVisibleBtn("2", true)
        }

        findViewById<TextView>(R.id.txtOrganization).singleClick {
            setVisibleBtn("1", true)
        }

        findViewById<IconFontTextView>(R.id.iftTitle).apply { text = getString(R.string.custom_type) }
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_close))
            setOnClickListener { onBackPressed() }
        }
    }

    private fun setVisibleBtn(type: String?, isFinishActivity: Boolean) {
        // Only "2" selects the personal row; "1", null or any other value falls through to the
        // organization row, so exactly one mark is visible.
        if (type == "2") {
            findViewById<IconFontTextView>(R.id.ifPersonal).visibility = View.VISIBLE
            findViewById<IconFontTextView>(R.id.iftOrganization).visibility = View.GONE
        } else {
            findViewById<IconFontTextView>(R.id.ifPersonal).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftOrganization).visibility = View.VISIBLE
        }

        if (isFinishActivity) {
            // The key has the same value as CUSTOM_TYPE, so callers can read it with that
            // constant.
            setResult(Activity.RESULT_OK, Intent().putExtra("customType", type))
            finishAfterTransition()
        }
    }
}
