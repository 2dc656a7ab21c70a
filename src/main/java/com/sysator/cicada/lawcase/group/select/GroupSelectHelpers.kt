/*
 * Builds GroupActivity's group selection list in three layers. GroupAdapterCreator holds the
 * GroupBean rows, a MultipleChoiceWrapper around it keeps the check state, and a StatusWrapper
 * around that wrapper shows the status views. createMultipleChoiceAdapter reads the activity's
 * adapter and createStatusWrapper reads multipleChoiceAdapter, so they must be built in that
 * order. Typing in the search field filters the activity's full group list locally and sends no
 * request.
 */
package com.sysator.cicada.lawcase.group.select

import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/** Group rows with a check box; the check state comes from the activity's choice wrapper. */
class GroupAdapterCreator(val owner: Owner) : AutoRefreshAdapter<CacheViewHolder, GroupBean>() {
    /**
     * Carries only the activity, which supplies the inflater and the choice wrapper.
     */
    class Owner(val activity: GroupActivity)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder =
        CacheViewHolder(owner.activity.layoutInflater.inflate(R.layout.item_coop_select_group, parent, false)).also {
            it.itemView.setOnClickListener(GroupAdapterClickListener(it, this))
        }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        holder.containerView.findViewById<TextView>(R.id.txtName).text = this[position].name
        // The check state is not kept in GroupBean; it is looked up in the activity's
        // multipleChoiceAdapter by this row's position.
        val checked = owner.activity.multipleChoiceAdapter.isItemChecked(position)
        holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).apply {
            isActivated = checked
            setIcon(0, 18, if (checked) R.string.icon_checked_round else R.string.icon_unchecked_round)
        }
    }
}

internal fun GroupActivity.createAdapter(): AutoRefreshAdapter<CacheViewHolder, GroupBean> = GroupAdapterCreator(GroupAdapterCreator.Owner(this))

internal fun GroupActivity.createMultipleChoiceAdapter() = MultipleChoiceWrapper<CacheViewHolder>().apply {
    setClient(adapter)
    setChoiceMode(MultipleChoiceWrapper.CHOICE_MODE_MULTIPLE)
    // Registers the choice wrapper as an observer of the activity's lifecycle.
    lifecycle.addObserver(this)
}

/** -2 nothing matches the keyword, -3 no groups yet, -5 network error with retry. */
internal fun GroupActivity.createStatusWrapper() = StatusWrapper<CacheViewHolder>().apply {
    val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
    // The client is the choice wrapper, not the bare adapter, so the status views sit outside the
    // check handling.
    setClient(multipleChoiceAdapter)
    addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
        containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
        containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "无搜索结果"
    })
    // Here -3 is an empty "no groups" view, not a blank space as in the other lists.
    addStatusView(-3, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
        containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
        containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无分组"
    })
    addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
        containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
        containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
        containerView.findViewById<Button>(R.id.txtAction).apply {
            text = getString(R.string.retry_loading)
            // Retry asks the presenter for the group list again without switching status first.
            singleClick { presenter.onGetGroupList() }
        }
    })
}

/** Shows the groups whose name holds the keyword; the choices survive through oldSelectedGroup. */
class GroupSearchTextWatcher(private val edit: EditText, private val activity: GroupActivity) : TextWatcherAdapter() {
    override fun afterTextChanged(s: Editable) {
        val keyword = s.trim().toString()
        // An empty keyword keeps every group. Otherwise the match is a case-sensitive contains, so
        // "A" does not match "abc", and groups with a null name never match.
        activity.refreshAdapter(activity.totalGroups.filter { it.name?.contains(keyword) == true || keyword.isEmpty() })
        // showStatus receives -3 for an empty keyword and -2 for any other keyword.
        activity.showStatus(if (keyword.isEmpty()) -3 else -2)
    }
}

class GroupSearchClickListener(private val edit: EditText) : View.OnClickListener {
    override fun onClick(v: View) {
        // Whatever view was clicked, the keyboard opens for the search field.
        edit.openInputMethod()
    }
}

object LabelClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Unlike GroupSearchClickListener, this opens the keyboard for the clicked view itself.
        v.openInputMethod()
    }
}
