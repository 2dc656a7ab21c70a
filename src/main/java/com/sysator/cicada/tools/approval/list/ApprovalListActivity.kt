/*
 * Screen with two tabs, each holding an ApprovalListFragment created with a different number (1 or
 * 2), sharing one fragment container. A back icon at the top left closes the screen.
 */
package com.sysator.cicada.tools.approval.list

import android.content.Context
import android.content.Intent
import com.sysator.cicada.R
import com.sysator.cicada.TabEntry
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.activity_approval_list.*

class ApprovalListActivity : BaseActivity() {

    override fun getContentViewLayoutId() = R.layout.activity_approval_list

    override fun initView() {
        iftActionLeft.apply {
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick {
                onBackPressed()
            }
        }

        // If the fragment manager has already saved its state, tab setup is skipped so no
        // fragments are added after the state save.
        if (supportFragmentManager.isStateSaved) {
            return
        }

        tabLayout.setTabData(
            arrayListOf(
                TabEntry("\u6211\u5ba1\u6279\u7684"),
                TabEntry("\u6211\u53d1\u8d77\u7684")
            ),
            this,
            R.id.fragment_container,
            arrayListOf(ApprovalListFragment.newInstance(1), ApprovalListFragment.newInstance(2))
        )
    }

    companion object {
        /**
         * Starts the screen from any context and passes no extras.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, ApprovalListActivity::class.java))
        }
    }
}
