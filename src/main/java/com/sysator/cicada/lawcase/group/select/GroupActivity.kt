/*
 * Shows the group list as a multi-select RecyclerView with search and optional creation of a new
 * group, and returns the chosen groups to the caller. The presenter pushes results in through
 * showGroupList, showAddGroupComplete and showError. Rows are rendered through three layers,
 * adapter inside multipleChoiceAdapter inside statusWrapper, and the RecyclerView holds the outer
 * one. oldSelectedGroup is the shared selection: it starts from the launching Intent, is edited by
 * GroupAdapterClickListener and by adding a group, is reapplied to the checkboxes after every
 * refresh, and is returned by the confirm icon.
 */
package com.sysator.cicada.lawcase.group.select

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.util.ArrayList
import java.util.HashSet

/**
 * 项目的分组选择页面
 * @see GroupBean 分组信息实体
 */
class GroupActivity : PresenterActivity<GroupContract.Presenter>(), GroupContract.View {
    /**
     * 触摸事件的处理
     */
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    /**
     * 原先选中的分组
     */
    internal val oldSelectedGroup: HashSet<GroupBean> by lazy {
        // Read from the extra that newIntent puts under the same key, and kept as a set so
        // refreshAdapter can find each bean again with adapter.indexOf.
        intent.getParcelableArrayListExtra<GroupBean>("oldSelectedGroup").toHashSet()
    }

    /**
     * 所有的分组
     */
    internal val totalGroups = arrayListOf<GroupBean>()

    /**
     * 所有分组的适配器
     */
    internal val adapter: AutoRefreshAdapter<CacheViewHolder, GroupBean> by lazy { createAdapter() }

    /**
     * 多选功能的wrapper
     */
    internal val multipleChoiceAdapter: MultipleChoiceWrapper<CacheViewHolder> by lazy { createMultipleChoiceAdapter() }

    /**
     * 状态视图的wrapper
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy { createStatusWrapper() }

    companion object {
        /**
         * Extra key under which the confirm icon returns the selection as an ArrayList of
         * GroupBean.
         */
        const val RESPONSE_CODE = "selectedGroup"

        /**
         * 用于发送 [Intent]
         * @see RESPONSE_CODE
         */
        fun newIntent(context: Context, labels: ArrayList<GroupBean>): Intent =
            Intent(context, GroupActivity::class.java).putParcelableArrayListExtra(
                "oldSelectedGroup",
                labels
            )
    }

    override fun getContentViewLayoutId() = R.layout.activity_group_list

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_close)
            setOnClickListener { onBackPressed() }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).text = "项目分组"
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 18, R.string.icon_ensure)
            setTextColor(ContextCompat.getColor(this@GroupActivity, R.color.colorAccent))
            singleClick {
                // Copies the selection set into an ArrayList for the result Intent before closing
                // the page.
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(RESPONSE_CODE, ArrayList(oldSelectedGroup))
                )
                onBackPressed()
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@GroupActivity)
            addItemDecoration(
                GroupDividerDecoration(
                    ContextCompat.getDrawable(this@GroupActivity, R.drawable.shape_divider_file_explorer)!!, 1,
                    this@GroupActivity
                )
            )
            // Because the RecyclerView holds the status wrapper, holder positions can include
            // wrapper rows, so GroupAdapterClickListener converts them back with
            // getWrappedPosition.
            adapter = statusWrapper
        }
        findViewById<EditText>(R.id.editSearch).apply {
            hint = "搜索分组"
            addTextChangedListener(GroupSearchTextWatcher(this, this@GroupActivity))
            setOnClickListener(GroupSearchClickListener(this))
        }
        findViewById<IconFontTextView>(R.id.iftClear).setOnClickListener {
            findViewById<EditText>(R.id.editSearch).setText(null)
        }
        findViewById<EditText>(R.id.editLabel).apply {
            hint = "创建新分组"
            setOnClickListener(LabelClickListener)
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    // The add button appears only when the trimmed text is non-empty, so a name
                    // made only of spaces cannot be submitted.
                    this@GroupActivity.findViewById<TextView>(R.id.txtAdd).visibility =
                        if (s.trim().isNotEmpty()) View.VISIBLE else View.GONE
                }
            })
            filters = arrayOf(InputFilter.LengthFilter(50))
        }
        findViewById<TextView>(R.id.txtAdd).setOnClickListener {
            // Sends the trimmed name, then clears the field and hides the keyboard; the list
            // changes only when the presenter calls showAddGroupComplete.
            presenter.onAddGroup(findViewById<EditText>(R.id.editLabel).text.trim().toString())
            findViewById<EditText>(R.id.editLabel).setText(null)
            findViewById<EditText>(R.id.editLabel).closeInputMethodAndClearFocus()
        }
        // The create row depends on the CREATE_LABEL source; onPermissionChanged applies the same
        // check again later.
        if (StoredUserSources.hasUserSources("CREATE_LABEL")) {
            findViewById<ConstraintLayout>(R.id.addLayout).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.addLayout).visibility = View.GONE
        }
    }

    override fun createPresenter(): GroupContract.Presenter = GroupPresenter(this, GroupModule())

    /**
     * Keeps a full copy in totalGroups, renders the list with the checks restored, and passes
     * status -3, which showStatus applies only while the adapter is empty.
     */
    override fun showGroupList(result: List<GroupBean>) {
        totalGroups.clear()
        totalGroups.addAll(result)
        refreshAdapter(result)
        showStatus(-3)
    }

    override fun showAddGroupComplete(group: GroupBean) {
        // The new group goes to index 0 in both lists and into the selection, and position 0 is
        // checked, so it starts out selected. The wrapper's current status is passed back so
        // showStatus checks it again against the adapter, which is now non-empty.
        totalGroups.add(
            0,
            group
        )
        adapter.add(0, group)
        oldSelectedGroup.add(group)
        multipleChoiceAdapter.setItemChecked(0, true)
        showStatus(statusWrapper.currentStatus)
        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    }

    override fun showError(t: Throwable?) {
        // Network errors set status -5. A Http400Exception with exactly this message only shows a
        // toast. Any other error uses the base handling, and sets status -2 when a search query is
        // present.
        when {
            t != null && t.isNetWorkError() -> showStatus(-5)
            t is Http400Exception && t.message == "标签重复" -> ToastUtils.showToast("请勿添加重复的分组内容")
            else -> {
                super.showError(t)
                if (findViewById<EditText>(R.id.editSearch).text.trim().isNotEmpty()) {
                    showStatus(-2)
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On each event, the search field is added to excludeViews, and so is the label field when
        // CREATE_LABEL is held. The header icons, the clear icon and, with that permission, the
        // add button are passed to dispatchMotionEvent.
        val result = gestureDetectorHolder.let {
            it.excludeViews.add(findViewById(R.id.editSearch))
            if (StoredUserSources.hasUserSources("CREATE_LABEL")) {
                it.excludeViews.add(findViewById(R.id.editLabel))
            }
            it.dispatchMotionEvent(
                ev, findViewById(R.id.iftActionLeft), findViewById(R.id.iftActionRight),
                findViewById(R.id.iftClear),
                if (StoredUserSources.hasUserSources("CREATE_LABEL")) {
                    findViewById(R.id.txtAdd)
                } else {
                    null
                }
            )
        }
        // The holder's result comes first in the &&, so when it is false, super.dispatchTouchEvent
        // is never called.
        return result && super.dispatchTouchEvent(ev)
    }

    /**
     * 更新分组列表
     */
    internal fun refreshAdapter(tags: List<GroupBean>) {
        // Checks belong to positions, so after refresh every check is cleared, and each selected
        // bean is looked up and checked again. Example: if the selection holds B and the list is
        // [A, B, C], only position 1 ends up checked.
        adapter.refresh(tags, null)
        multipleChoiceAdapter.clearChoices()
        oldSelectedGroup.forEach {
            multipleChoiceAdapter.setItemChecked(adapter.indexOf(it), true)
        }
    }

    /**
     * 切换状态（确保空数据的情况下，切换不同的状态页）
     */
    internal fun showStatus(status: Int, force: Boolean = false) {
        // With force, the adapter is emptied first so the isEmpty condition holds. Otherwise the
        // status changes only while the adapter has no rows.
        if (force) adapter.clear()
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() }
    }

    override fun onPermissionChanged() {
        super.onPermissionChanged()
        if (StoredUserSources.hasUserSources("CREATE_LABEL")) {
            findViewById<ConstraintLayout>(R.id.addLayout).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.addLayout).visibility = View.GONE
        }
    }
}
