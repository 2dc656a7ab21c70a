/*
 * Screen for one conflicting party, passed in through its intent. The title shows the party name
 * and a two-line list shows each related project. The open companion function builds the intent
 * with the detail under a private key that initView reads back, so callers need open to start it
 * correctly.
 */
package com.sysator.cicada.lawcase.create.conflict

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/** One conflicting party: its name as the title and the projects it appears in (name and date). */
class ConflictDetailActivity : BaseActivity() {
    override fun getContentViewLayoutId() = R.layout.activity_conflict_infio

    override fun initView() {
        // Null when the activity starts without the extra. The title then falls back to a fixed
        // default and the adapter is refreshed with null.
        val detail = intent.getParcelableExtra<ConflictDetailInfo>(EXTRA_DETAIL)
        findViewById<IconFontTextView>(R.id.iftTitle).text = detail?.hostName ?: "利冲详情"
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            singleClick { onBackPressed() }
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ConflictDetailActivity)
            // The adapter holds the list given to refresh below, and this[position] reads from it.
            adapter = object : AutoRefreshAdapter<CacheViewHolder, ProjectInfo>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    CacheViewHolder(layoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false))

                override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                    holder.containerView.findViewById<TextView>(android.R.id.text1).text = this[position].name
                    holder.containerView.findViewById<TextView>(android.R.id.text2).text = this[position].addDate
                }
            }.apply { refresh(detail?.projects) }
        }
    }

    companion object {
        private const val EXTRA_DETAIL = "detail"

        /**
         * Only builds the intent; the caller must start it. The detail must be Parcelable, because
         * initView reads it back with getParcelableExtra.
         */
        fun open(context: Context, detail: ConflictDetailInfo): Intent =
            Intent(context, ConflictDetailActivity::class.java).putExtra(EXTRA_DETAIL, detail)
    }
}
