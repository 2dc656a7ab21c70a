/*
 * Holds the team selection screen's adapters, listeners and status views, mostly as TeamActivity
 * extensions. TeamAdapter draws the rows and reads each row's check state from the activity's
 * multipleChoiceAdapter. The choice is tracked by position there, but also by team in
 * oldSelectedGroup, so the choice can be restored after a search. Search filters totalGroups into
 * the adapter and then recomputes the select-all box from oldSelectedGroup.
 */
package com.sysator.cicada.lawcase.team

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

/** Team rows with a check box; the check state comes from the activity's choice wrapper. */
class TeamAdapter(val activity: TeamActivity) : AutoRefreshAdapter<CacheViewHolder, TeamBean>() {
    /**
     * Every row uses the same layout. Its click listener gets the holder and this adapter, and
     * handles checking from there.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder =
        activity.createViewHolder(R.layout.item_coop_select_group, parent).also {
            it.itemView.setOnClickListener(TeamItemClickListener(it, this))
        }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        holder.containerView.findViewById<TextView>(R.id.txtName).text = this[position].name
        // The check state is read by position from the choice wrapper, so it only matches a team
        // while the list is not refiltered.
        activity.setChecked(holder.containerView.findViewById(R.id.iftCheckBox), activity.multipleChoiceAdapter.isItemChecked(position))
    }
}

/**
 * Wraps the team adapter so that checked positions are kept apart from the team data.
 */
class MultipleChoiceAdapter(adapter: AutoRefreshAdapter<CacheViewHolder, TeamBean>) : MultipleChoiceWrapper<CacheViewHolder>() {
    init {
        setClient(adapter)
    }
}

/** The "select all" row above the teams. */
class TeamHeaderViewHolder(holder: CacheViewHolder) : CacheViewHolder(holder.containerView)

/**
 * Inflates into the parent without attaching, leaving that to RecyclerView.
 */
internal fun TeamActivity.createViewHolder(layoutId: Int, parent: ViewGroup) =
    CacheViewHolder(layoutInflater.inflate(layoutId, parent, false))

/** Shows the header and teams, or -2 (no search result), -3 (no team) or -5 (network error with retry). */
internal fun TeamActivity.createStatusWrapper() = StatusWrapper<CacheViewHolder>().apply {
    val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * The content is the activity's header/footer wrapper, so the select-all header is hidden
     * whenever a status is shown.
     */
    setClient(headerAndFooterWrapper)
    addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
        containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
        containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "无搜索结果"
    })
    addStatusView(-3, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
        containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
        containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无团队"
    })
    addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
        containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
        containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
        containerView.findViewById<Button>(R.id.txtAction).apply {
            text = getString(R.string.retry_loading)
            // Retrying asks the presenter for the team list again.
            singleClick { presenter.onGetGroupList() }
        }
    })
}

/** Checks or unchecks every shown team, following the select-all box in [view]. */
internal fun TeamActivity.setItemOperate(view: View) {
    // The select-all box's activated state decides whether every shown row is checked or
    // unchecked.
    val checked = view.findViewById<IconFontTextView>(R.id.iftCheckBox).isActivated
    // Only the teams currently shown, after any search filter, are changed; hidden teams keep
    // their state.
    for (i in 0 until adapter.itemCount) multipleChoiceAdapter.setItemChecked(i, checked)
    // The shown teams are added to or removed from oldSelectedGroup. Choices among filtered-out
    // teams are kept, so a new search can restore them.
    if (checked) oldSelectedGroup.addAll(adapter) else oldSelectedGroup.removeAll(adapter.toSet())
}

/** Shows the teams whose name holds the keyword. */
class SearchTextWatcher(private val edit: EditText, private val activity: TeamActivity) : TextWatcherAdapter() {
    override fun afterTextChanged(s: Editable) {
        // The keyword is trimmed, and a blank keyword shows every team. The match is a
        // case-sensitive substring test on the name.
        val keyword = s.trim().toString()
        activity.refreshAdapter(activity.totalGroups.filter { keyword.isEmpty() || it.name.contains(keyword) })
        // The header box is checked only when at least one team is shown and every shown team is
        // already in oldSelectedGroup. For example, with three shown and two selected, it stays
        // unchecked; an empty result also leaves it unchecked.
        activity.setChecked(activity.cacheViewHolder.containerView.findViewById(R.id.iftCheckBox),
            activity.adapter.itemCount > 0 && activity.adapter.all { it in activity.oldSelectedGroup })
    }
}

class SearchFocusListener(private val edit: EditText, private val activity: TeamActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // The keyboard opens only when focus is gained; losing focus does nothing here.
        if (hasFocus) edit.openInputMethod()
    }
}

class SearchClickListener(private val edit: EditText) : View.OnClickListener {
    override fun onClick(v: View) {
        edit.openInputMethod()
    }
}
