/*
 * Shows a fixed list of projects handed over in the intent, with a title, a back button and row
 * spacing. It has no presenter and makes no requests. buildIntent stores the list under
 * EXTRA_PROJECTS and initView reads it back from the same key.
 */
package com.sysator.cicada.lawcase.list.special

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.lawcase.RowSpaceDecoration
import com.sysator.cicada.lawcase.list.ProjectListAdapter
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/** The special projects of a firm without the upgrade: a plain list of the projects passed in. */
class UnUpgradeFirmSpecialProjectActivity : BaseActivity() {
    override fun getContentViewLayoutId() = R.layout.activity_stage_list

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text = "专项项目"
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            singleClick { onBackPressed() }
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@UnUpgradeFirmSpecialProjectActivity)
            addItemDecoration(RowSpaceDecoration())
            // The rows are filled once from the intent and never reloaded.
            adapter = ProjectListAdapter(false).apply {
                refresh(intent.getParcelableArrayListExtra<ProjectBean>(EXTRA_PROJECTS))
            }
        }
    }

    companion object {
        private const val EXTRA_PROJECTS = "projects"

        /**
         * Callers must use this builder, because EXTRA_PROJECTS is private.
         */
        fun buildIntent(context: Context, projects: ArrayList<ProjectBean>): Intent =
            Intent(context, UnUpgradeFirmSpecialProjectActivity::class.java).putParcelableArrayListExtra(EXTRA_PROJECTS, projects)
    }
}
