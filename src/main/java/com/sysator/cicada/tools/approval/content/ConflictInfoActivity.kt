/*
 * Shows a conflict report as a list and opens a detail screen when one entry is tapped. The
 * companion's open builds the Intent that carries a ConflictBean and a project scope string.
 * initView reads both back, sets up the toolbar and passes them to ConflictAdapter. A child click
 * indexes into the bean's customerConflict list by parent position, then into that entry's
 * conflictDetailInfo by child position.
 */
package com.sysator.cicada.tools.approval.content

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.conflict.ConflictAdapter
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.lawcase.create.conflict.ConflictDetailActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class ConflictInfoActivity : BaseActivity() {

    companion object {
        private const val EXTRA_CONFLICT = "conflict"
        private const val EXTRA_PROJECT_SCOPE = "scope"

        /**
         * Returns the Intent instead of starting the activity, so the caller chooses how to launch
         * it. The bean is read back with getParcelableExtra, so it must travel as a Parcelable.
         */
        fun open(context: Context, projectScope: String, conflictBean: ConflictBean): Intent {
            val intent = Intent(context, ConflictInfoActivity::class.java)
            intent.putExtra(EXTRA_CONFLICT, conflictBean)
            intent.putExtra(EXTRA_PROJECT_SCOPE, projectScope)
            return intent
        }
    }

    override fun getContentViewLayoutId(): Int
        = R.layout.activity_conflict_infio

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick { onBackPressed() }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).text = "利冲报告"
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        //最外层利冲数量是客户

        val adapter = ConflictAdapter(this, intent.getStringExtra(EXTRA_PROJECT_SCOPE))
        adapter.conflictBean = intent.getParcelableExtra(EXTRA_CONFLICT)

        adapter.setOnChildClickListener { parentPosition, childPosition ->
            try {
                // For example, parent 1 and child 0 open the first detail record of the second
                // customer entry, which is passed to ConflictDetailActivity.open.
                adapter.conflictBean.customerConflict[parentPosition].conflictDetailInfo[childPosition].let { info ->
                    startActivityWithTransition(ConflictDetailActivity.open(this, info))
                }
            } catch (ignore: IllegalArgumentException) {
                // The exception is only logged, so the user stays on this list.
                ignore.printStackTrace()
            }
        }
        recyclerView.adapter = adapter
    }
}
