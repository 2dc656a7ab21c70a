/*
 * Shows task templates in two tabs, team and official, lets the user pick one and hands that pick
 * to the presenter. The RecyclerView is fed by a chain of adapters: the data adapter, then a
 * single-choice wrapper, then a header/footer wrapper, then a status wrapper that can replace the
 * list with an empty, network-error or blank placeholder. Setting filter clears the list and asks
 * the presenter for that tab. The presenter answers through showTemplateList, showLoadMoreData,
 * showError and showOnTemplateSelected. checkedIds keeps one pick per tab, so a choice survives
 * tab switches and reloads. initView attaches the chain first and sets filter last, which starts
 * the first load.
 */
package com.sysator.cicada.lawcase.template

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.util.SparseArray
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ProjectTemplateBean
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow
import com.sysator.cicada.view.refresh.RefreshLayout

class TemplateActivity : PresenterActivity<TemplateContract.Presenter>(), TemplateContract.View {

    /**
     * Slot 0 holds the pick for filter "0" and slot 1 the pick for any other filter. A slot stays
     * null until the user taps a row in that tab, and the confirm button's enabled state follows
     * it.
     */
    private val checkedIds = SparseArray<ProjectTemplateBean>(2)

    // "0" shows the team templates, anything else the official ones
    var filter: String = "0"
        set(value) {
            when (value) {
                "0" -> {
                    findViewById<IconFontTextView>(R.id.iftTitle).text = "团队任务模板"
                    findViewById<IconFontTextView>(R.id.iftActionRight).isEnabled = checkedIds[0] != null
                    emptyHolder.itemView.findViewById<TextView>(R.id.txtEmptyView)?.text = "您还没有设置团队任务模板，\n使用官方模板吧！"
                }
                else -> {
                    findViewById<IconFontTextView>(R.id.iftTitle).text = "官方任务模板"
                    findViewById<IconFontTextView>(R.id.iftActionRight).isEnabled = checkedIds[1] != null
                    emptyHolder.itemView.findViewById<TextView>(R.id.txtEmptyView)?.text = "官方模板更新中，请稍后再试!"
                }
            }
            // The old rows are cleared and status -3 (a blank Space) is shown while the new tab
            // loads. The backing field is written last, so any read of filter during these steps
            // still sees the previous tab.
            adapter.clear()
            statusWrapper.setCurrentStatus(-3)
            presenter.onLoadTemplateList(value, "")
            field = value
        }

    /**
     * The empty placeholder is shared: the filter setter rewrites its message for each tab, and
     * statusWrapper registers it as status -2.
     */
    private val emptyHolder: CacheViewHolder by lazy {
        GlobeStatusViewHolder.globalEmptyHolder(findViewById<RecyclerView>(R.id.recyclerView)).apply {
            itemView.findViewById<IconFontTextView>(R.id.iftEmptyView)?.setIcon(0, 70, getString(R.string.icon_no_template))
        }
    }

    private val adapter: AutoRefreshAdapter<CacheViewHolder, ProjectTemplateBean> by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, ProjectTemplateBean>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return layoutInflater.inflate(R.layout.item_case_template, parent, false).let { view ->
                    CacheViewHolder(view).apply {
                        containerView.findViewById<TextView>(R.id.txtTitle).paint?.isFakeBoldText = true
                        view.setOnClickListener {
                            // The tap records the template in the current tab's slot of
                            // checkedIds. It then clears all choices and checks only this row, so
                            // at most one row is checked.
                            val index = if (filter == "0") 0 else 1
                            // adapterPosition counts rows in the outermost adapter.
                            // getWrappedPosition converts it to a position inside
                            // multipleChoiceWrapper, and that position indexes the data list. If
                            // the RecyclerView has no adapter, it falls back to 0.
                            val itemPosition = findViewById<RecyclerView>(R.id.recyclerView).adapter?.getWrappedPosition(multipleChoiceWrapper, adapterPosition)
                                    ?: 0

                            checkedIds.put(index, get(itemPosition))

                            findViewById<IconFontTextView>(R.id.iftActionRight).isEnabled = true
                            multipleChoiceWrapper.clearChoices()
                            multipleChoiceWrapper.setItemChecked(itemPosition, true)

                        }
                        view.background = ShadowDrawableHelper.allRadiusDrawable(this@TemplateActivity, view.background)
                    }
                }
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                with(holder) {
                    containerView.findViewById<TextView>(R.id.txtTitle).text = get(position).name
                }
            }

        }
    }
    /**
     * Both bind overloads redraw the round check icon from isItemChecked, so a partial rebind with
     * payloads and a full rebind show the same state.
     */
    private val multipleChoiceWrapper by lazy {
        object : MultipleChoiceWrapper<CacheViewHolder>() {
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int, payloads: MutableList<Any>) {
                with(holder) {
                    containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).apply {
                        isActivated = isItemChecked(position)
                        val icon = getString(if (isItemChecked(position)) R.string.icon_checked_round else R.string.icon_unchecked_round)
                        replaceIcon(0, icon)
                    }
                }
                super.onBindViewHolder(holder, position, payloads)
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                with(holder) {
                    containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).apply {
                        isActivated = isItemChecked(position)
                        val icon = getString(if (isItemChecked(position)) R.string.icon_checked_round else R.string.icon_unchecked_round)
                        replaceIcon(0, icon)
                    }
                }
            }
        }.apply { setClient(adapter) }
    }

    private val headerAndFooterWrapper by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            setClient(multipleChoiceWrapper)
        }
    }

    /**
     * This is the outermost adapter and the one set on the RecyclerView. Status -2 is the empty
     * view, -5 is network error with a retry button, and -3 is a blank Space used while loading.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(headerAndFooterWrapper)
            addStatusView(-2, emptyHolder)
            addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(findViewById<RecyclerView>(R.id.recyclerView)).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                containerView.findViewById<Button>(R.id.txtAction).singleClick {
                    // Retry first blanks the list with status -3, then subscribes the presenter
                    // again.
                    showStatus(-3)
                    presenter.subscribe()
                }
            })
            addStatusView(-3, CacheViewHolder(Space(this@TemplateActivity)))
        }
    }

    override fun createPresenter(): TemplateContract.Presenter {
        // These extras are the ones written by open. A missing extra reaches TemplatePresenter as
        // null.
        val projectId = intent.getStringExtra("projectId")
        val projectScope = intent.getStringExtra("projectScope")
        return TemplatePresenter(this, TemplateModule(), projectId, projectScope)
    }

    override fun showError(t: Throwable?) {

        // A toast is shown only for these two Http400Exception codes. Afterwards the error still
        // goes through the branch below, so a non-network error also reaches super.showError.
        when ((t as? Http400Exception)?.code) {
            90011 -> {
                ToastUtils.showToast("官方模板更新中，请稍后再试", false)
            }
            90012 -> {
                ToastUtils.showToast("模板已被删除", false)
            }
        }

        when {
            t?.isNetWorkError() == true -> {
                // force is adapter.isEmpty(), so rows already on screen are kept and the error
                // view appears only when there is nothing to show.
                showStatus(-5, adapter.isEmpty())
            }
            else -> super.showError(t)
        }
    }

    /**
     * With force, the adapter is cleared first. The status is then applied under an emptiness
     * check on the adapter, so a forced call replaces the list, while an unforced one only fills
     * an empty list.
     */
    private fun showStatus(status: Int, force: Boolean = false) {
        if (force) adapter.clear()

        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() }
    }

    override fun initView() {
        val context: Context = this@TemplateActivity
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_close))
            singleClick {
                onBackPressed()
            }
        }
        findViewById<LinearLayout>(R.id.titleView).singleClick {
            TopSingleChoicePopupWindow().also { popupWindow ->
                popupWindow.create(context, arrayListOf("团队任务模板", "官方任务模板"))
                // The popup opens on the current tab. Picking an item calls the filter setter,
                // which reloads even if the same tab is chosen again.
                popupWindow.setCheckedPosition(if (filter == "0") 0 else 1)
                popupWindow.setItemCheckedListener {
                    when (it) {
                        0 -> this@TemplateActivity.filter = "0"
                        1 -> this@TemplateActivity.filter = "1"
                    }
                }
                // The query is cleared as soon as the popup opens. Clearing a non-empty query
                // fires the text watcher, which reloads the current tab with an empty query.
                findViewById<EditText>(R.id.searchTemplate).text.clear()

                // The drop-down arrow turns 180 degrees when the popup shows and turns back on
                // dismiss.
                popupWindow.setOnDismissListener {
                    ViewCompat.animate(findViewById<IconFontTextView>(R.id.iftDropDown))
                            .rotation(0F)
                            .setDuration(200)
                            .start()
                }
                popupWindow.show(findViewById<Toolbar>(R.id.titleBar))

                ViewCompat.animate(findViewById<IconFontTextView>(R.id.iftDropDown))
                        .rotation(180F)
                        .setDuration(200)
                        .start()
            }
        }

        findViewById<EditText>(R.id.searchTemplate)
                .addTextChangedListener(object : TextWatcherAdapter() {
                    override fun afterTextChanged(s: Editable?) {
                        super.afterTextChanged(s)
                        // Every edit reloads the first page, so the list follows the query as it
                        // is typed.
                        presenter.onLoadTemplateList(filter, s.toString())
                    }
                })
        findViewById<EditText>(R.id.searchTemplate)
                .setOnEditorActionListener { v, actionId, event ->
                    when {
                        // The search key is handled only when a KeyEvent comes with it. Otherwise
                        // false is returned and the action is left to the system.
                        v != null && event != null -> {
                            when (actionId) {
                                EditorInfo.IME_ACTION_SEARCH -> {
                                    presenter.onLoadTemplateList(filter, v.text.toString())
                                    true
                                }
                                else -> false
                            }
                        }
                        else -> false
                    }
                }
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 18, getString(R.string.icon_ensure))
            // The color list follows the enabled state, which is false until the current tab has a
            // pick.
            setTextColor(ContextCompat.getColorStateList(context, R.color.common_accent_enable_button_textcolor))
            singleClick {
                // This passes the current tab's pick, which is null if nothing has been tapped in
                // that tab.
                presenter.onChooseTemplate(if (filter == "0") checkedIds[0] else checkedIds[1])
            }
        }

        findViewById<RefreshLayout>(R.id.refreshLayout)
                .setOnLoadingListener(object : OnPullListener {
                    // Pull-to-refresh reloads the first page and load-more fetches the next one.
                    // Both use the current tab and the typed query.
                    override fun onRefresh(listLoader: AbsRefreshLayout?) {
                        presenter.onLoadTemplateList(filter, findViewById<EditText>(R.id.searchTemplate).text.toString())
                    }

                    override fun onLoading(listLoader: AbsRefreshLayout?) {
                        presenter.loadMore(filter, findViewById<EditText>(R.id.searchTemplate).text.toString())
                    }
                })

        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(context)
            adapter = statusWrapper
        }

        // This must come after the adapter is attached. The setter fills the title and empty text,
        // then starts the first load.
        filter = "0"
    }

    override fun showTemplateList(templateBeen: List<ProjectTemplateBean>) {
        findViewById<RefreshLayout>(R.id.refreshLayout).onLoadFinished()
        // The stored pick is looked up by id in the new list so its check mark comes back after a
        // reload. For example, if the stored id matches the third item, checkedPosition is 2. If
        // nothing matches, indexOfFirst gives -1.
        var selected = checkedIds[if (filter == "0") 0 else 1]
        var checkedPosition = templateBeen.indexOfFirst {
            selected?.id == it.id
        }
        adapter.refresh(templateBeen, null)
        // The empty placeholder (-2) replaces the list only when the new page has no items.
        statusWrapper.setCurrentStatusIf(-2) {
            templateBeen.isEmpty()
        }
        multipleChoiceWrapper.setItemChecked(checkedPosition, true)
    }

    override fun showOnTemplateSelected() {
        // Other screens listening for "onTemplateLoaded" on the local broadcast bus are told
        // before this screen closes.
        LocalBroadcastManager.getInstance(this@TemplateActivity).sendBroadcast(Intent("onTemplateLoaded"))
        onBackPressed()
    }

    override fun showLoadMoreData(arrayList: ArrayList<ProjectTemplateBean>) {
        findViewById<RefreshLayout>(R.id.refreshLayout).onLoadFinished()
        // Empty pages are skipped, so the list is never updated with nothing.
        if (arrayList.isNotEmpty())
            adapter.addAll(arrayList)
    }

    /**
     * The activity-wide loading view is shown only when the refresh layout is not already showing
     * its own refresh or load-more spinner. When hiding, the refresh layout is also told to stop.
     */
    override fun showLoadingView(show: Boolean) {
        var true_show = false
        if (show && findViewById<RefreshLayout>(R.id.refreshLayout) != null
                && !findViewById<RefreshLayout>(R.id.refreshLayout).isLoadingMore
                && !findViewById<RefreshLayout>(R.id.refreshLayout).isRefreshing) {
            true_show = true
        }
        super.showLoadingView(true_show)
        if (!show) {
            findViewById<RefreshLayout>(R.id.refreshLayout)?.onLoadFinished()
        }
    }

    companion object {
        /**
         * This only builds the Intent, and the caller must start it. The two extras are read back
         * in createPresenter.
         */
        fun open(context: Context, projectId: String, projectScope: String): Intent {
            return Intent(context, TemplateActivity::class.java)
                    .putExtra("projectId", projectId)
                    .putExtra("projectScope", projectScope)
        }
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_template

}
