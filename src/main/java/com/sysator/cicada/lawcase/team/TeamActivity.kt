/*
 * Shows a searchable list of a project's teams, lets the user pick several of them and returns the
 * picks as a result. A presenter built from the projectId extra delivers the list to showTeamList,
 * which stores it and refreshes TeamAdapter. MultipleChoiceAdapter wraps that adapter to hold
 * check state, and a HeaderAndFooterWrapper adds a header row whose checkbox reflects whether
 * every listed team is selected. The set oldSelectedGroup is seeded from the launching intent,
 * updated by the item click listener and sent back under RESPONSE_CODE when the confirm icon is
 * tapped.
 */
package com.sysator.cicada.lawcase.team

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class TeamActivity : PresenterActivity<TeamContract.Presenter>(), TeamContract.View {
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun getContentViewLayoutId() = R.layout.activity_case_group_list

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).run {
            setIcon(0, 14, R.string.icon_close)
            setOnClickListener {
                onBackPressed()
            }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).run {
            text = "选择团队"
        }

        findViewById<IconFontTextView>(R.id.iftActionRight).run {
            setIcon(0, 18, R.string.icon_ensure)
            setTextColor(ContextCompat.getColor(this@TeamActivity, R.color.colorAccent))
            singleClick {
                // The selection set is returned as an ArrayList under RESPONSE_CODE; the close
                // icon sets no result here.
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(RESPONSE_CODE, ArrayList(oldSelectedGroup))
                )
                onBackPressed()
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@TeamActivity)
            addItemDecoration(TeamItemDecoration())
            addItemDecoration(
                TeamDividerDecoration(
                    ContextCompat.getDrawable(this@TeamActivity, R.drawable.shape_divider_file_explorer)!!,
                    1,
                    this@TeamActivity
                ))
            // The RecyclerView is given the status wrapper rather than TeamAdapter, so showStatus
            // can change what the list displays.
            adapter = statusWrapper
        }

        findViewById<EditText>(R.id.editSearch).run {
            hint = "输入关键字搜索团队"
            addTextChangedListener(SearchTextWatcher(this, this@TeamActivity))
            onFocusChangeListener = SearchFocusListener(this, this@TeamActivity)
            setOnClickListener(SearchClickListener(this))
        }

        findViewById<IconFontTextView>(R.id.iftClear).setOnClickListener {
            // Clearing the text goes through the same SearchTextWatcher as typing.
            findViewById<EditText>(R.id.editSearch).setText(null)
        }
    }

    override fun createPresenter(): TeamContract.Presenter =
        TeamPresenter(this, TeamModule(), intent.getStringExtra("projectId"))

    override fun showTeamList(result: List<TeamBean>) {
        totalGroups.clear()
        totalGroups.addAll(result)
        refreshAdapter(result)
        // This status applies only if the adapter is still empty, as checked in showStatus.
        showStatus(-3)
    }

    override fun showError(t: Throwable?) {
        // Network errors skip the default handling and only request status -5; other errors get
        // the default handling, then status -2 only while the search box holds non-blank text.
        if (t?.isNetWorkError() == true) {
            showStatus(-5)
        } else {
            super.showError(t)
            if (findViewById<EditText>(R.id.editSearch).text.trim().isNotEmpty()) {
                showStatus(-2)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        gestureDetectorHolder.run {
            // The search box is registered on every event; when dispatchMotionEvent returns false
            // the event is not passed on to the view hierarchy.
            excludeViews.add(findViewById(R.id.editSearch))
            if (!dispatchMotionEvent(
                    ev,
                    findViewById(R.id.iftActionLeft),
                    findViewById(R.id.iftActionRight)
                )
            ) {
                return false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    internal fun refreshAdapter(tags: List<TeamBean>) {
        // Refreshing replaces the items, so old check positions are cleared and each remembered
        // team is re-checked at its new index; without this, checks could land on different teams.
        adapter.refresh(tags, null)
        multipleChoiceAdapter.clearChoices()
        // Re-check the teams that were already selected before the list was refreshed
        for (bean in oldSelectedGroup) {
            multipleChoiceAdapter.setItemChecked(adapter.indexOf(bean), true)
        }
    }

    companion object {
        const val RESPONSE_CODE = "selectedTeam"
        fun newIntent(context: Context, projectId: String, labels: java.util.ArrayList<TeamBean>): Intent = Intent(context, TeamActivity::class.java)
            .putExtra("projectId", projectId)
            .putParcelableArrayListExtra("oldSelectedTeam", labels)
    }

    /**
     * Selection is kept as TeamBean values rather than positions, so it survives list refreshes;
     * the HashSet holds each team once according to TeamBean's equals and hashCode.
     */
    internal val oldSelectedGroup by lazy { intent.getParcelableArrayListExtra<TeamBean>("oldSelectedTeam").toHashSet() }

    internal val totalGroups = ArrayList<TeamBean>()

    internal val adapter: AutoRefreshAdapter<CacheViewHolder, TeamBean> by lazy {
        TeamAdapter(this)
    }

    internal val multipleChoiceAdapter: MultipleChoiceWrapper<CacheViewHolder> by lazy {
        MultipleChoiceAdapter(adapter).apply {
            setChoiceMode(MultipleChoiceWrapper.CHOICE_MODE_MULTIPLE)
            lifecycle.addObserver(this)
        }
    }

    internal val cacheViewHolder: CacheViewHolder by lazy {
        TeamHeaderViewHolder(createViewHolder(R.layout.layout_fast_steering_choice, findViewById<RecyclerView>(R.id.recyclerView))).apply {
            containerView.setOnClickListener {
                // With no teams listed the header tap does nothing; otherwise it flips the
                // checkbox using isActivated as the stored state.
                if (adapter.itemCount == 0) {
                    return@setOnClickListener
                }
                setChecked(containerView.findViewById(R.id.iftCheckBox), !containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).isActivated)
                setItemOperate(containerView)
            }
        }
    }

    internal val headerAndFooterWrapper: HeaderAndFooterWrapper<CacheViewHolder> by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            client = multipleChoiceAdapter
            addHeader(2, cacheViewHolder)
        }
    }

    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy { createStatusWrapper() }

    private fun showStatus(@StatusWrapper.State status: Int, force: Boolean = false) {
        if (force) {
            adapter.clear()
        }
        // With force, TeamAdapter is emptied first so the condition holds; otherwise the status
        // changes only when the adapter has no items.
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty }
    }

    internal fun setChecked(view: IconFontTextView, checked: Boolean) {
        // isActivated is the flag the header click reads back, so it and the icon are always set
        // together.
        view.isActivated = checked
        view.replaceIcon(
            0,
            getString(if (checked) R.string.icon_checked_round else R.string.icon_unchecked_round)
        )
    }
}
