/*
 * Full-screen guide screen started through open(); it shows the act_case_source layout and closes
 * itself when the image view is tapped, with singleClick wrapping that tap handler.
 */
package com.sysator.cicada.case_

import android.content.Context
import android.content.Intent
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.act_case_source.*

class CaseSourceGuideAct : BaseActivity() {

    companion object {
        fun open(context: Context) {
            val intent = Intent(context, CaseSourceGuideAct::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentViewLayoutId(): Int = R.layout.act_case_source

    override fun initView() {
        singleClick(mIvImg) {
            finish()
        }
    }

}
