/*
 * Shows a project's case registration templates in two groups, team ("0") and official ("1"), and
 * lets the user pick one to send to the presenter. The list uses a chain of adapters:
 * statusWrapper wraps headerAndFooterWrapper, which wraps multipleChoiceWrapper, which wraps the
 * data adapter. Assigning `filter` changes the titles and empty text, clears the list, shows the
 * loading status and asks the presenter for that group. The presenter answers through
 * showTemplateList, showError or showOnTemplateSelected. checkedIds keeps one chosen bean per
 * group, so switching groups and back restores the earlier choice.
 */
package com.sysator.cicada.project.registration

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ProjectTemplateBean
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow
import kotlinx.android.synthetic.main.activity_registration.*

class RegistrationActivity : PresenterActivity<TemplateContract.Presenter>(),
    TemplateContract.View {
    companion object {
        /**
         * Only builds the Intent with the project id extra; the caller must start it, and
         * createPresenter reads the extra back under the same key.
         */
        fun open(context: Context, projectId: String): Intent {
            return Intent(context, RegistrationActivity::class.java).putExtra("projectId", projectId)
        }
    }

    // Holds at most one chosen template per group: key 0 for team, key 1 for official. The click
    // handler writes it, and the confirm button, the filter setter and showTemplateList read it.
    private var checkedIds = SparseArray<ProjectTemplateBean>(2)

    override fun createPresenter(): TemplateContract.Presenter {
        // If the extra is absent, getStringExtra gives null, and the presenter receives that null.
        val projectId = intent.getStringExtra("projectId")
        return TemplatePresenter(
            this,
            TemplateModule(),
            projectId
        )
    }


    // A 400 error shows a toast for its code. The network check that follows still runs, so the
    // same error can also reach super.showError.
    override fun showError(t: Throwable?) {
        if (t is Http400Exception) {
            when (t.code) {
                90011 -> ToastUtils.showToast("官方模板更新中，请稍后再试", false)
                90012 -> ToastUtils.showToast("模板已被删除", false)
                90014 -> ToastUtils.showToast("案情登记表为空", false)
                else -> ToastUtils.showToast(t.message ?: "400，no message", false)
            }
        }
        // Network failures switch to the -5 retry view, but only while the list holds no data.
        // Every other error is handed to the base activity.
        if (t != null && t.isNetWorkError()) {
            showStatus(-5, adapter.isEmpty())
        } else {
            super.showError(t)
        }
    }

    // With force the data is cleared first, so the emptiness check below passes and the status
    // view is always shown.
    private fun showStatus(status: Int, force: Boolean = false) {
        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) {
            adapter.isEmpty()
        }
    }

    // Holds the templates of the current group only; it is refreshed whenever a list arrives and
    // cleared by the filter setter.
    private val adapter: AutoRefreshAdapter<CacheViewHolder, ProjectTemplateBean> by lazy {
        object :
            AutoRefreshAdapter<CacheViewHolder, ProjectTemplateBean>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val inflate =
                    layoutInflater.inflate(R.layout.item_case_template, parent, false)
                val viewHolder = CacheViewHolder(inflate)
                viewHolder.itemView.findViewById<TextView>(R.id.txtTitle)?.paint?.isFakeBoldText =
                    true
                viewHolder.itemView.let { view ->
                    view.setOnClickListener {
                        // True for the official group, which picks slot 1 of checkedIds; the team
                        // group picks slot 0.
                        val position = filter.equals("0").not()
                        // Turns the holder's position in the outer adapter into an index relative
                        // to multipleChoiceWrapper, so the header row is not counted. It falls
                        // back to 0 if the RecyclerView has no adapter.
                        val adapterClient = recyclerView.adapter
                            ?.getWrappedPosition(multipleChoiceWrapper, viewHolder.adapterPosition) ?: 0
                        checkedIds.put(if (position) 1 else 0, this[adapterClient])
                        iftActionRight.isEnabled = true
                        // Clearing before checking keeps at most one row checked, which gives
                        // single choice.
                        multipleChoiceWrapper.clearChoices()
                        multipleChoiceWrapper.setItemChecked(adapterClient, true)
                    }
                    //改变背景
                    view.background =
                        ShadowDrawableHelper.allRadiusDrawable(this@RegistrationActivity, view.background)
                }
                return viewHolder
            }

            override fun onBindViewHolder(
                holder: CacheViewHolder,
                position: Int
            ) {
                holder.itemView.findViewById<TextView>(R.id.txtTitle)?.text =
                    this[position].name
            }
        }
    }

    // Draws the checked state; it is bound to the data adapter in the apply block below.
    private val multipleChoiceWrapper: MultipleChoiceWrapper<CacheViewHolder> by lazy {
        object : MultipleChoiceWrapper<CacheViewHolder>() {
            override fun onBindViewHolder(
                holder: CacheViewHolder,
                position: Int,
                payloads: List<Any>
            ) {
                // A payload-only rebind runs this override, so checking or unchecking a row
                // updates its title and icon without a full rebind.
                val checked = isItemChecked(position)
                with(holder.containerView) {
                    findViewById<TextView>(R.id.txtTitle).isActivated = checked
                    findViewById<IconFontTextView>(R.id.iftCheckBox).isActivated = checked
                    findViewById<IconFontTextView>(R.id.iftCheckBox).replaceIcon(
                        0,
                        getString(if (checked) R.string.icon_checked_round else R.string.icon_unchecked_round)
                    )
                }
                super.onBindViewHolder(holder, position, payloads)
            }

            override fun onBindViewHolder(
                holder: CacheViewHolder,
                position: Int
            ) {
                // The base bind runs first, then the title and checkbox are set to the current
                // checked state.
                super.onBindViewHolder(holder, position)
                val checked = isItemChecked(position)
                with(holder.containerView) {
                    findViewById<TextView>(R.id.txtTitle).isActivated = checked
                    findViewById<IconFontTextView>(R.id.iftCheckBox).isActivated = checked
                    findViewById<IconFontTextView>(R.id.iftCheckBox).replaceIcon(
                        0,
                        getString(if (checked) R.string.icon_checked_round else R.string.icon_unchecked_round)
                    )
                }
            }
        }.apply {
            setClient(adapter)
        }
    }

    // Adds one header row above the list; its text is changed by the filter setter.
    private val headerAndFooterWrapper: HeaderAndFooterWrapper<CacheViewHolder> by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            setClient(multipleChoiceWrapper)
            addHeader(2, header)
        }
    }

    // Outermost adapter in the chain; it is the one attached to the RecyclerView. Its codes are -2
    // for empty, -5 for network error and -3 for loading.
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(headerAndFooterWrapper)
            addStatusView(
                -2,
                emptyHolder
            )
            addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
                    with(containerView) {
                        findViewById<IconFontTextView>(R.id.iftStatus)
                            .setIcon(
                                0,
                                70,
                                getString(R.string.icon_network_error)
                            )
                        findViewById<TextView>(R.id.txtActionMessage).text =
                            getString(R.string.network_error)
                        findViewById<Button>(R.id.txtAction).text =
                            getString(R.string.retry_loading)
                        // Retry shows loading first, then asks the presenter to subscribe again.
                        findViewById<Button>(R.id.txtAction).singleClick {
                            showStatus(-3)
                            presenter.subscribe()
                        }
                    }
                })
            addStatusView(-3, GlobeStatusViewHolder.globalLoadingHolder(recyclerView))
        }

    }

    // The filter setter casts this itemView to TextView, so the root of header_case_template must
    // be a TextView.
    private val header: CacheViewHolder by lazy {
        val headerView =
            layoutInflater.inflate(R.layout.header_case_template, recyclerView, false)
        return@lazy CacheViewHolder(headerView)
    }

    private val emptyHolder: CacheViewHolder by lazy {
        GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
            itemView.findViewById<IconFontTextView>(R.id.iftStatus)?.setIcon(0, 70, getString(R.string.icon_no_template))
        }
    }

    override fun initView() {
        //cancel
        with(iftActionLeft) {
            setIcon(0, 14, getString(R.string.icon_close))
            setOnClickListener {
                onBackPressed()
            }
        }


        // Each tap creates a new popup; position 0 maps to filter "0" and position 1 to "1".
        titleView.setOnClickListener {
            val window =
                TopSingleChoicePopupWindow()
            window.create(
                this,
                arrayListOf("团队案情登记表", "官方案情登记表")
            )
            // Marks the current group as checked in the popup.
            window.setCheckedPosition(if (filter.equals("0").not()) 1 else 0)
            // Choosing even the current group assigns filter again, so the setter runs and reloads
            // the list.
            window.setItemCheckedListener {
                when (it) {
                    0 -> {
                        filter = "0"
                    }
                    1 -> {
                        filter = "1"
                    }
                }
            }
            // Turns the dropdown arrow back when the popup closes; the lines after show() turn it
            // 180° when it opens.
            window.setOnDismissListener {
                ViewCompat.animate(iftDropDown)
                    .rotation(0f)
                    .setDuration(200)
                    .start()
            }
            window.show(titleBar)
            ViewCompat.animate(iftDropDown)
                .rotation(180f)
                .setDuration(200)
                .start()
        }

        //保存刚刚选择的内容。
        with(iftActionRight) {
            setIcon(0, 18, getString(R.string.icon_ensure))
            setTextColor(
                ContextCompat.getColorStateList(
                    this@RegistrationActivity,
                    R.color.common_accent_enable_button_textcolor
                )
            )
            // Sends the bean chosen in the current group. The button is enabled only when that
            // slot is filled, by the filter setter or a row click.
            setOnClickListener {
                presenter.onChooseTemplate(checkedIds.get(if (filter.equals("0")) 0 else 1))
            }
        }

        //初始化recyclerview。
        with(recyclerView) {
            layoutManager = LinearLayoutManager(this@RegistrationActivity)
            // This must be set before filter is assigned below: the setter's adapter walk returns
            // without doing anything while the RecyclerView has no adapter.
            adapter = statusWrapper
        }
        search_container.visibility = View.GONE

        // The initializer does not run the setter; this assignment does, and it triggers the first
        // load of team templates.
        filter = "0"

    }

    override fun getContentViewLayoutId(): Int
        = R.layout.activity_registration
    // The setter runs on every assignment, even with the same value, and each run clears the list
    // and reloads it.
    var filter: String = "0"
        set(value) {
            field = value
            if (field == "0") {
                iftTitle.text = "团队案情登记表"
                // The confirm button follows whether this group already has a chosen template.
                iftActionRight.isEnabled = checkedIds.get(0) != null
                (header.itemView as TextView).text = "请选择团队案情登记表："
                emptyHolder.itemView.findViewById<TextView>(R.id.txtEmptyText)?.run {
                    text = "您还没有设置团队案情登记表,\n请选择官方模板吧!"
                }
            } else {
                iftTitle.text = "官方案情登记表"
                iftActionRight.isEnabled = checkedIds.get(1) != null
                (header.itemView as TextView).text = "请选择官方案情登记表："
                emptyHolder.itemView.findViewById<TextView>(R.id.txtEmptyText)?.run {
                    text = "官方模板更新中，请稍后再试"
                }
            }

            // The adapter walk finds the data adapter at the bottom of the chain and empties it.
            recyclerView.forEachWrappedAdapter<AutoRefreshAdapter<*, *>> {
                clear()
            }

            // The walk stops at the outermost wrapper, which shows the loading view until the
            // presenter responds.
            recyclerView.forEachWrappedAdapter<StatusWrapper<*>> {
                setCurrentStatus(-3)
            }
            presenter.onLoadTemplateList(value)
        }

    // 沿包装链向下查找第一个 T 类型的适配器并对其执行 action，找不到时抛出异常
    private inline fun <reified T : Any> RecyclerView.forEachWrappedAdapter(action: T.() -> Unit) {
        // Only the first match is acted on. Example: for AutoRefreshAdapter the walk goes
        // statusWrapper → headerAndFooterWrapper → multipleChoiceWrapper → data adapter.
        var wrapped: RecyclerView.Adapter<*>? = this.adapter ?: return
        // The walk also stops at the first adapter that is not a wrapper; if that adapter is not
        // T, the cast fails and the exception is thrown.
        while (wrapped is AbsAdapterWrapper<*> && wrapped !is T) {
            wrapped = wrapped.wrappedAdapter
        }
        (wrapped as? T
            ?: throw IllegalStateException("there are less than 1 ${T::class} instance")).action()
    }

    override fun showTemplateList(templateBeen: List<ProjectTemplateBean>) {
        // Restores the current group's earlier choice by matching ids. Example: if the saved
        // bean's id equals the id at index 2, row 2 is checked again; if nothing matches, the
        // position stays at -1 and no row is checked.
        val checkedId = checkedIds.get(if (filter.equals("0")) 0 else 1)
        var checkedPosition = -1
        for ((index, bean) in templateBeen.withIndex()) {
            if (checkedId?.id == bean.id) {
                checkedPosition = index
                break
            }
        }
        adapter.refresh(templateBeen, null)
        //刷新也要处理空白状态的跳转。
        statusWrapper.setCurrentStatusIf(-2) {
            templateBeen.isEmpty()
        }
        // Clears the old check first, so a choice from the other group is not shown on this list.
        multipleChoiceWrapper.clearChoices()
        if (checkedPosition >= 0) {
            multipleChoiceWrapper.setItemChecked(checkedPosition, true)
        }
    }

    override fun showOnTemplateSelected() {
        // RESULT_OK carries no data; the caller learns only that a template was applied.
        setResult(Activity.RESULT_OK)
        onBackPressed()

    }

}
