/*
 * Lets the user pick a business type, then one of that type's trial stages, from a three-column
 * grid, and returns both choices as list indices. The caller passes a list of ProjectCreateBean,
 * the id of the project scope, and the ids of the current selections. initView finds the matching
 * bean and sets the title from its type. The inner ScopeAdapter shows that bean's
 * identificationBeen entries, then the trial stages of whichever entry is selected. Tapping an
 * item updates the adapter's selected indices and rebinds the grid. The confirm button sends those
 * indices back through setResult and closes the screen.
 */
package com.sysator.cicada.lawcase.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.bean.CategoryChild
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

class ScopeAndRoleActivity : BaseActivity() {
    override fun initView() {
        val iftActionLeft = findViewById<IconFontTextView>(R.id.iftActionLeft)
        iftActionLeft.setIcon(0, 14, getString(R.string.icon_close))
        iftActionLeft.setOnClickListener {
            onBackPressed()
        }

        // Find the bean whose id equals the passed project scope id; scopeSelected is null when
        // the list is empty or no id matches.
        val scopeList = intent.getParcelableArrayListExtra<ProjectCreateBean>(EXTRA_LIST) ?: arrayListOf()
        val scope = intent.getStringExtra(EXTRA_SCOPE_NAME) ?: ""
        val scopeSelected = scopeList.indexOfFirst { it.id == scope }.let {
            if (it != -1) {
                scopeList[it]
            } else {
                null
            }
        }
        // A null bean or a null type becomes the string "null" here, so it falls through to the
        // generic title.
        findViewById<IconFontTextView>(R.id.iftTitle).text =
            when (scopeSelected?.type.toString()) {
                "1" -> "类型/审理阶段"
                else -> "业务类型"
            }

        val actionItem = findViewById<IconFontTextView>(R.id.iftActionRight)
        actionItem.setIcon(0, 18, getString(R.string.icon_ensure))
        actionItem.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        actionItem.setOnClickListener {
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            val adapter = recyclerView.adapter as ScopeAdapter
            // The result carries positions in the adapter's lists, not ids, so the caller must
            // index into the same lists it passed in.
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra(RESPONSE_SCOPE, adapter.selectedScope)
                    .putExtra(RESPONSE_ROLE, adapter.selectedRole)
            )
            onBackPressed()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Headers fill all three columns through the span lookup that ScopeAdapter installs when
        // it is attached.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        val itemDecoration = GroupGridItemDecoration()
        itemDecoration.setHorizontalMiddleDecoration(WindowUtils.dip2Px(10f))
        itemDecoration.setStartAndEndDecoration(WindowUtils.dip2Px(14f))
        itemDecoration.setVerticalMiddleDecoration(WindowUtils.dip2Px(10f))
        itemDecoration.setTopAndBottomDecoration(WindowUtils.dip2Px(10f))
        itemDecoration.setFullItemExtraDecoration(WindowUtils.dip2Px(4f))
        recyclerView.addItemDecoration(itemDecoration)

        recyclerView.adapter = ScopeAdapter().apply {
            // Reading data here triggers its lazy load from the intent. EXTRA_SCOPE is compared
            // against ids, and an unmatched or missing id selects the first entry.
            selectedScope = data.indexOfFirst { intent.getStringExtra(EXTRA_SCOPE) == it.id }.let {
                if (it != -1) {
                    it
                } else {
                    0
                }
            }
            // 角色未匹配到时为 -1
            if (data.size > selectedScope) {
                selectedRole = data[selectedScope].trailStageLIst.orEmpty().indexOfFirst {
                    intent.getStringExtra(EXTRA_ROLE) == it.id
                }
            }
        }
    }

    override fun getContentViewLayoutId() = R.layout.activity_scope_and_role

    inner class ScopeAdapter : RecyclerView.Adapter<CacheViewHolder>() {
        /**
         * Index into data. It is always a valid position once data is non-empty.
         */
        var selectedScope = 0
        /**
         * Index into the selected scope's trailStageLIst. It can be -1 when the requested role id
         * has no match, and then no stage is highlighted.
         */
        var selectedRole = 0
        /**
         * Repeats initView's lookup of the project bean, because the adapter only reads from the
         * intent. It yields an empty list when no bean matches or the bean has no
         * identificationBeen.
         */
        val data by lazy {
            val scopeList = intent.getParcelableArrayListExtra<ProjectCreateBean>(EXTRA_LIST) ?: arrayListOf<ProjectCreateBean>()
            val scope = intent.getStringExtra(EXTRA_SCOPE_NAME) ?: ""
            val scopeSelected = scopeList.indexOfFirst { it.id == scope }.let {
                if (it != -1) {
                    scopeList[it]
                } else {
                    null
                }
            }
            scopeSelected?.identificationBeen ?: arrayListOf<CategoryChild>()
        }

        /**
         * View type codes returned by getItemViewType and switched on in onBindViewHolder and
         * onCreateViewHolder.
         */
        val header = 0
        val childScope = 1
        val childRole = 2

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // Casting the layout manager to GridLayoutManager requires that it is set before the
            // adapter is attached, as initView does.
            val layoutManager = recyclerView.layoutManager as GridLayoutManager
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (getItemViewType(position) == header) {
                        3
                    } else {
                        1
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return if (data.isEmpty()) {
                0
            } else {
                // With 4 scopes and 3 stages this gives 4 + 3 + 2 = 9 items: two headers, the
                // scopes and the stages. With no stages it gives 4 + 1 = 5, so the second header
                // and the stage rows are left out.
                data.size + (data[selectedScope].trailStageLIst?.takeIf { it.isNotEmpty() }
                    ?.let { it.size + 2 } ?: 1)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                // With 4 scopes, position 0 and position 5 are headers, positions 1 to 4 are
                // scopes, and positions 6 and above are stages.
                0, data.size + 1 -> header
                in 1..data.size -> childScope
                else -> childRole
            }
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            when (getItemViewType(position)) {
                header -> {
                    val item = holder.itemView as TextView
                    item.text = if (position == 0) "业务类型" else "审理阶段"
                }
                childScope -> {
                    val item: TextView = holder.itemView.findViewById(R.id.txtName)
                    item.text = data[position - 1].name
                    item.isActivated = (position - 1) == selectedScope
                }
                else -> {
                    val item: TextView = holder.itemView.findViewById(R.id.txtName)
                    // Subtract the scope rows and both headers to get the stage index. With 4
                    // scopes, position 6 maps to stage 0.
                    item.text = data[selectedScope].trailStageLIst?.get(position - data.size - 2)?.name
                    item.isActivated = position - data.size - 2 == selectedRole
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            when (viewType) {
                header -> {
                    val textView = TextView(this@ScopeAndRoleActivity)
                    textView.layoutParams = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        WindowUtils.dip2Px(32f)
                    )
                    textView.gravity = Gravity.CENTER_VERTICAL
                    textView.background = ColorDrawable(
                        ContextCompat.getColor(
                            this@ScopeAndRoleActivity,
                            R.color.colorWindowBackground
                        )
                    )
                    textView.textSize = 12f
                    textView.ellipsize = TextUtils.TruncateAt.END
                    textView.setPadding(WindowUtils.dip2Px(14f), 0, 0, 0)
                    textView.setTextColor(
                        ContextCompat.getColor(
                            this@ScopeAndRoleActivity,
                            R.color.colorMiddleGray
                        )
                    )
                    // Only header rows are built in code. Scope and stage rows share the inflated
                    // item_scope_and_role layout.
                    return CacheViewHolder(textView)
                }
                else -> {
                    val itemView = layoutInflater.inflate(R.layout.item_scope_and_role, parent, false)
                    itemView.findViewById<TextView>(R.id.txtName).paint.isFakeBoldText = true
                    return CacheViewHolder(itemView).also { s ->
                        s.itemView.setOnClickListener {
                            // The position is read when the tap happens, not when the holder is
                            // created, so a recycled holder still resolves to the item it
                            // currently shows.
                            if (getItemViewType(s.adapterPosition) == childScope) {
                                selectedScope = s.adapterPosition - 1
                                // A different scope has its own stage list, so the old role index
                                // is reset to the first stage.
                                selectedRole = 0
                            } else {
                                selectedRole = s.adapterPosition - data.size - 2
                            }
                            // A full refresh is needed because changing the scope can change the
                            // item count and both highlight states.
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    companion object {
        const val RESPONSE_SCOPE = "scope"
        const val RESPONSE_ROLE = "role"

        private const val EXTRA_SCOPE_NAME = "scope"
        private const val EXTRA_LIST = "scope_list"
        private const val EXTRA_SCOPE = "scope_position"
        private const val EXTRA_ROLE = "role_position"

        /**
         * Only builds the Intent and does not start the activity. The scope list, the selected
         * scope id and the selected role id may be null, and initView then falls back to an empty
         * list or no match.
         */
        fun open(context: Context, projectScope: String, scope: ArrayList<ProjectCreateBean>?, selectedScope: String?, selectedRole: String?): Intent =
            Intent(context, ScopeAndRoleActivity::class.java)
                .putExtra(EXTRA_SCOPE_NAME, projectScope)
                .putParcelableArrayListExtra(EXTRA_LIST, scope)
                .putExtra(EXTRA_SCOPE, selectedScope)
                .putExtra(EXTRA_ROLE, selectedRole)
    }
}
