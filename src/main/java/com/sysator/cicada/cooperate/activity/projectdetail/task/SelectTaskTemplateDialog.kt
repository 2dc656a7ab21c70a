/*
 * Shows a dialog where the user picks a task template from a paged, searchable list of official or
 * team templates, and passes the chosen ProjectTemplateBean to resultListener when Import is
 * pressed. initView wires the tabs, the debounced search field and load-more, then calls selectTab
 * for the first load. selectTab and the search both reset pageIndex and call loadTemplate, which
 * replaces the list, while load-more appends to it. The selection fields are shared by the
 * adapter's bind and click code and the Import button. Every subscription goes into disposable,
 * which is cleared in onDestroyView.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.jakewharton.rxbinding2.widget.RxTextView
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.bean.ProjectTemplateBean
import com.sysator.cicada.bean.TemplateListResponse
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.fragment_coop_select_task_template.*
import java.util.ArrayList
import java.util.concurrent.TimeUnit

@Suppress("unused")
class SelectTaskTemplateDialog : PresenterDialogFragment() {

    /**
     * Read lazily from the arguments that newInstance sets; the !! throws if the dialog was built
     * without them.
     */
    private val project: ProjectDetailInfo by lazy {
        arguments?.getParcelable<ProjectDetailInfo>(PROJECT_INFO)!!
    }

    /**
     * The adapter compares each row's id to this value to decide whether to show the check mark.
     */
    internal var selectedTemplateId: String? = null

    private var isOffical: Boolean = true

    /**
     * Adapter position of the chosen row, or -1 when nothing is chosen; Import reads the item at
     * this index, and a new pick uses it to redraw the old row.
     */
    internal var selectedIndex: Int = -1

    /**
     * 1-based page number sent to the server; tab switches and searches set it back to 1, and
     * load-more raises it before requesting.
     */
    private var pageIndex: Int = 1

    /**
     * Called with the selected item after the dialog is dismissed, and only if a row was selected.
     */
    var resultListener: ((ProjectTemplateBean) -> Unit)? = null

    internal val templateAdapter: TaskTemplateAdapter by lazy {
        TaskTemplateAdapter()
    }

    /**
     * Lazy because it reads rvTemplate, so it must first be used after the view exists, which
     * happens when initView sets the adapter. The empty holder is registered under status -2, and
     * that status is also the starting one.
     */
    internal val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            val emptyHolder = GlobeStatusViewHolder.globalEmptyHolder(rvTemplate)
            emptyHolder.containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                    .setIcon(0, 72, R.string.icon_no_data)
            emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "未搜索到模板"
            addStatusView(-2, emptyHolder)
            setClient(templateAdapter)
            currentStatus = -2
        }
    }

    companion object {
        private const val PROJECT_INFO = "project_info"

        private const val PAGE_SIZE = 20

        /**
         * Builds the dialog with the project stored in its arguments, which is how the project
         * property gets its value.
         */
        fun newInstance(projectInfo: ProjectDetailInfo): SelectTaskTemplateDialog {
            val args = Bundle()
            args.putParcelable(PROJECT_INFO, projectInfo)
            val fragment = SelectTaskTemplateDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Gives the base class the search field as the view to use for the window token.
     */
    override fun getWindowToken(): EditText {
        return etSearch
    }

    override fun initView() {
        tvTitle.text = "导入模板"

        iftClose.singleClick {
            this@SelectTaskTemplateDialog.dismissAllowingStateLoss()
        }

        tabOffical.singleClick {
            selectTab(TemplateType.OFFICAL)
        }

        tabTeam.singleClick {
            selectTab(TemplateType.TEAM)
        }

        // Dismisses the dialog before delivering the result; if no row was tapped, nothing is
        // delivered.
        btnImport.singleClick {
            this@SelectTaskTemplateDialog.dismissAllowingStateLoss()
            if (selectedIndex != -1) {
                resultListener?.invoke(templateAdapter[selectedIndex])
            }
        }

        rvTemplate.layoutManager = LinearLayoutManager(requireContext())

        rvTemplate.adapter = statusWrapper

        // Pull-to-refresh is turned off in selectTab, so only onLoading does work; it requests the
        // next page and appends it.
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout?) {
                pageIndex++
                loadTemplate(if (isOffical) 1 else 0, etSearch.text.toString(), true)
            }

            override fun onRefresh(listLoader: AbsRefreshLayout?) {
            }
        })

        // Each text change, after 1000 ms with no further edits, reloads page 1 with the typed
        // keyword and replaces the list.
        disposable.add(RxTextView.afterTextChangeEvents(etSearch)
                .filter {
                    // The first event fires on subscription; selectTab already loads the initial page
                    if (initFlag) {
                        initFlag = false
                        false
                    } else {
                        true
                    }
                }
                .debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A new keyword always starts again from the first page.
                    pageIndex = 1
                    loadTemplate(if (isOffical) 1 else 0, "${it.editable()}", false)
                }, Throwable::printStackTrace))


        // Stays disabled until a row is tapped, which calls updateButtonEnable.
        btnImport.isEnabled = false

        // The team tab is the default, and this call makes the first request.
        selectTab(TemplateType.TEAM)
    }

    /**
     * Property initializers run when the object is built, so this is already true when initView
     * subscribes, even though it is declared below.
     */
    private var initFlag = true

    private val disposable = CompositeDisposable()

    /**
     * clear() disposes pending requests and the search stream, so no callback touches views after
     * they are gone; the container can still be reused.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposable.clear()
    }

    enum class TemplateType {
        OFFICAL, TEAM
    }

    /**
     * Updates the tab highlight and isOffical, then reloads page 1 for the new tab using the
     * current search text.
     */
    private fun selectTab(type: TemplateType) {
        when (type) {
            TemplateType.OFFICAL -> {
                tabOffical.isSelected = true
                tabTeam.isSelected = false
                isOffical = true
            }
            TemplateType.TEAM -> {
                tabOffical.isSelected = false
                tabTeam.isSelected = true
                isOffical = false
            }
        }

        refreshLayout.setPullRefreshEnable(false)

        refreshLayout.setPullLoadEnable(true)

        pageIndex = 1

        loadTemplate(if (isOffical) 1 else 0, etSearch.text.toString(), false)

    }

    /**
     * The isOffical parameter (1 for the official tab, 0 for team) shadows the field. The stage
     * and scope ids come from the first projectTrialList entry; they are null when the list is
     * null or empty.
     */
    private fun loadTemplate(isOffical: Int, keyword: String, loadmore: Boolean) {
        disposable.add(NetRequestFactory.createCooperateProjectService()
                .loadTemplateV2(isOffical, keyword, PAGE_SIZE, pageIndex, project.projectTrialList?.takeIf { it.size > 0 }?.get(0)?.trialStageId,
                        project.projectTrialList?.takeIf { it.size > 0 }?.get(0)?.businessScopeId, project.projectType)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribeWith(object : DisposableSubscriber<TemplateListResponse>() {
                    override fun onStart() {
                        super.onStart()
                    }

                    // An append load adds rows. Any other load clears the selection, because old
                    // indexes no longer match, and replaces the rows. A null response counts as an
                    // empty list.
                    override fun onNext(t: TemplateListResponse?) {
                        if (loadmore) {
                            templateAdapter.addAll(t?.results ?: ArrayList())
                        } else {
                            selectedTemplateId = null
                            selectedIndex = -1
                            templateAdapter.refresh(t?.results ?: ArrayList(), null)
                        }
                        // Passes the empty check to the status wrapper, which can show the empty
                        // view registered under status -2.
                        statusWrapper.setCurrentStatusIf(-2) { templateAdapter.size == 0 }
                        // record is the total match count. Example: for 45 matches at 20 per page,
                        // sizes 20 and 40 keep load-more on, and size 45 turns it off. An empty
                        // list also turns it off.
                        if (t?.record == templateAdapter.size || templateAdapter.size == 0) {
                            this@SelectTaskTemplateDialog.refreshLayout.setPullLoadEnable(false)
                        } else {
                            this@SelectTaskTemplateDialog.refreshLayout.setPullLoadEnable(true)
                        }
                    }

                    // Stops the loading indicator on failure as well as on completion.
                    override fun onError(t: Throwable?) {
                        this@SelectTaskTemplateDialog.showError(t)
                        this@SelectTaskTemplateDialog.refreshLayout.onLoadFinished()
                    }

                    override fun onComplete() {
                        this@SelectTaskTemplateDialog.refreshLayout.onLoadFinished()
                    }
                }))
    }

    /**
     * Inner class, so it can read the dialog's isOffical and selection fields.
     */
    inner class TaskTemplateAdapter : AutoRefreshAdapter<CacheViewHolder, ProjectTemplateBean>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coop_task_template, parent, false))
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            if (isOffical) {
                holder.containerView.findViewById<ImageView>(R.id.ivTemplateType).setImageResource(R.mipmap.img_template_team)
            } else {
                holder.containerView.findViewById<ImageView>(R.id.ivTemplateType).setImageResource(R.mipmap.img_template_offical)
            }
            val entity = get(position)
            holder.containerView.findViewById<TextView>(R.id.tvTemplateName).text = entity.name
            if (entity.id == selectedTemplateId) {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheck).visibility = View.VISIBLE
                holder.itemView.isActivated = true
            } else {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheck).visibility = View.GONE
                holder.itemView.isActivated = false
            }
            // The listener reads adapterPosition when the click happens, not the bound position.
            // It redraws the previously selected row so its check mark goes away, then the new
            // row.
            holder.itemView.singleClick {
                selectedTemplateId = get(holder.adapterPosition).id
                if (selectedIndex != -1) {
                    this@TaskTemplateAdapter.notifyItemChanged(selectedIndex)
                }
                selectedIndex = holder.adapterPosition
                this@TaskTemplateAdapter.notifyItemChanged(holder.adapterPosition)
                updateButtonEnable()
            }
        }
    }

    /**
     * Never disabled again after the first pick.
     */
    internal fun updateButtonEnable() {
        btnImport.isEnabled = true
    }

    /**
     * Layout inflated by the base class; initView's views come from it.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_select_task_template
    }
}
