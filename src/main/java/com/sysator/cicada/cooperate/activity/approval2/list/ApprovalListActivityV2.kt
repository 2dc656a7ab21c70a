/*
 * Hosts two approval list tabs, one per source type, and opens on the tab the caller asks for.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.flyco.tablayout.listener.CustomTabEntity
import com.sysator.cicada.R
import com.sysator.cicada.TabEntry
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.singleClick

import kotlinx.android.synthetic.main.activity_approval_list.*

/**
 * 审批列表
 */
class ApprovalListActivityV2 : BaseActivity() {

    companion object {
        /**
         * The index extra picks the starting tab; 0, the default, is the first tab.
         */
        fun open(context: Context, index: Int = 0) {
            val intent = Intent(context, ApprovalListActivityV2::class.java)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_approval_list
    }

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        singleClick(iftActionLeft) {
            this.onBackPressed()
        }
        // Tab setup is skipped once the fragment manager has saved its state, because fragment
        // transactions are not allowed after that point.
        if (supportFragmentManager.isStateSaved) {
            return
        }

        tabLayout.setTabData(
                arrayListOf<CustomTabEntity>(
                        TabEntry("我审批的"),
                        TabEntry("我发起的")
                ),
                this,
                R.id.fragment_container,
                arrayListOf<Fragment>(
                        ApprovalListFragmentV2.newInstance(1),
                        ApprovalListFragmentV2.newInstance(2)
                )
        )
        // Tab order matches the fragment list, so index 1 shows the fragment built with source
        // type 2.
        tabLayout.currentTab = intent.getIntExtra("index", 0)
    }
}
