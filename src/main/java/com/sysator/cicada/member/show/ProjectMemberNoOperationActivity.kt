/*
 * Shows a read-only list of MemberBeanChildren handed over in the launching intent. open builds
 * that intent, the list is read lazily from its extras, and initView wires the close button, title
 * and RecyclerView, then feeds the list to the adapter. The adapter gives entries whose id is "-1"
 * an icon avatar and accent name color, loads a normal avatar for the rest, and hides empty phone
 * numbers. The presenter and module it creates add no behavior.
 */
package com.sysator.cicada.member.show

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.graphics.drawable.GradientDrawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.MemberBeanChildren
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 项目成员组，无操作
 */
class ProjectMemberNoOperationActivity : PresenterActivity<ProjectMemberNoOperationContract.Presenter>(), ProjectMemberNoOperationContract.View {

    companion object {
        private const val EXTRA_PARAMS = "params"

        /**
         * Returns the intent rather than starting it, so the caller must launch it; the list
         * travels under the same key that children reads back.
         */
        fun open(context: Context, children: ArrayList<MemberBeanChildren>): Intent {
            return Intent(context, ProjectMemberNoOperationActivity::class.java)
                    .putExtra(EXTRA_PARAMS, children)
        }
    }

    /**
     * Read on first access in initView; without extras or the key, the screen shows an empty list.
     */
    private val children: ArrayList<MemberBeanChildren> by lazy {
        intent?.extras?.getParcelableArrayList<MemberBeanChildren>(EXTRA_PARAMS) ?: ArrayList<MemberBeanChildren >()
    }

    /**
     * Resolved once and reused for every "-1" avatar background.
     */
    private val accentColor: Int by lazy { ContextCompat.getColor(this, R.color.colorAccent) }
    private val adapter: AutoRefreshAdapter<CacheViewHolder, MemberBeanChildren> by lazy {

        object : AutoRefreshAdapter<CacheViewHolder, MemberBeanChildren>() {
            /**
             * Parses the string id, so "-1" becomes -1L.
             */
            override fun getItemId(position: Int): Long {
                return get(position).id.toLong()
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val view = layoutInflater.inflate(R.layout.item_no_operation_project_member, parent, false)
                val viewHolder = CacheViewHolder(view)
                // Bold is set once when the holder is created, so binding never has to repeat it.
                viewHolder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
                return viewHolder
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val item = get(position)
                // id 为 "-1" 的条目使用图标头像与强调色
                if (item.id == "-1") {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).run {
                        text = ""
                        setIcon(0, 20, R.string.icon_project_activated)
                        setTextColor(Color.WHITE)
                        gravity = Gravity.CENTER
                        val drawable = GradientDrawable()
                        drawable.shape = GradientDrawable.OVAL
                        drawable.setColor(accentColor)
                        background = drawable
                    }
                } else {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).run {
                        loadAvatar(this, item)
                    }
                }

                holder.containerView.findViewById<TextView>(R.id.txtName).run {
                    text = item.name
                    // Chosen by the same "-1" test as the avatar, so both stay consistent.
                    setTextColor(ContextCompat.getColor(this@ProjectMemberNoOperationActivity,
                                    if (item.id == "-1") {
                                        R.color.colorAccent
                                    } else {
                                        R.color.colorDarkGray
                                    }
                    ))
                }
                holder.containerView.findViewById<TextView>(R.id.txtPhone).run{
                    text = item.phone
                    // The check reads the text just set, so an empty phone collapses the row's
                    // phone line.
                    visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                }
            }
        }
    }

    override fun createPresenter(): ProjectMemberNoOperationContract.Presenter {
        return ProjectMemberNoOperationPresenter(this, ProjectMemberNoOperationModule())
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).run {
            setIcon(0, 14, getString(R.string.icon_close))
            // Closing goes through the normal back handling.
            setOnClickListener {
                onBackPressed()
            }
        }

        findViewById<IconFontTextView>(R.id.iftTitle).run {
            text = "人员列表"
        }

        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@ProjectMemberNoOperationActivity)
            adapter = this@ProjectMemberNoOperationActivity.adapter
        }

        // Runs once per initView with the list from the intent; the adapter renders whatever
        // children holds at that moment.
        adapter.refresh(children, null)
    }


    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_project_member_no_operation
    }

}
