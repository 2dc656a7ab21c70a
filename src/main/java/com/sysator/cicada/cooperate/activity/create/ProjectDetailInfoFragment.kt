/*
 * Builds the project-detail form used when creating or editing a cooperation project. Both
 * `newInstance` variants only put arguments in a Bundle, and `initView` reads them back into
 * fields and wires the views. The scope row, the trial-level list (`TrailListAdapter` over
 * `selectedTrailLevelList`), the serial-number rule, the priority popup and the adviser-only date
 * pickers all write into shared fields. A host later reads those fields through the public
 * getters. Every scope or trial-level change sends a `CreateProjectScopeChangeEvent`. `initView`
 * must run before any getter, because `projectScope` is lateinit and the getters call
 * `requireView()`.
 */
package com.sysator.cicada.cooperate.activity.create

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.CategoryChild
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.cooperate.activity.createfinance.addAmountFormatTextWatcher
import com.sysator.cicada.cooperate.activity.createfinance.addAmountInputFilter
import com.sysator.cicada.cooperate.activity.createfinance.addDisableEmojiFilter
import com.sysator.cicada.cooperate.activity.createfinance.setDisablePasteActionMode
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import com.sysator.cicada.cooperate.entity.CreateProjectScopeChangeEvent
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.singleClick
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import io.reactivex.subscribers.DisposableSubscriber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The form state lives in the fields below, not in a view model, so it exists only while the
 * fragment instance lives.
 */
class ProjectDetailInfoFragment : BaseFragment() {

    companion object {
        /**
         * Create-mode factory. No "mode_edit" key is stored, so `getBoolean("mode_edit", false)`
         * in `initView` yields false and the create branch runs.
         */
        fun newInstance(projectScope: String, projectScopeName: String, projectScopeType: Int): ProjectDetailInfoFragment {
            val bundle = Bundle().apply {
                putString("project_scope", projectScope)
                putString("project_scope_name", projectScopeName)
                putInt("project_scope_type", projectScopeType)
            }
            return ProjectDetailInfoFragment().apply {
                arguments = bundle
            }
        }

        /**
         * Edit-mode factory. Calling it with its defaults stores false and a null parcel, so
         * `initView` takes the create branch. Its "project_scope" lookup then finds nothing,
         * giving an empty `projectScope` and a type of 0.
         */
        fun newInstance(isEdit: Boolean = false, projectInfo: ProjectDetailInfo? = null): ProjectDetailInfoFragment {
            val bundle = Bundle().apply {
                putBoolean("mode_edit", isEdit)
                putParcelable("project_detail", projectInfo)
            }
            return ProjectDetailInfoFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_project_detail_info
    }

    /**
     * Backing list for `TrailListAdapter`. The add dialog, the row edit and the row delete all
     * mutate it in place, and `getTrailLevelList` hands out this same instance.
     */
    private var selectedTrailLevelList = arrayListOf<ProjectCreateBean>()

    private var projectScopeName: String? = null
    /**
     * Assigned first thing in `initView`. Reading it earlier, as `loadAndSetupDefaultNumberRule`
     * or the serial-rule dialog would, throws `UninitializedPropertyAccessException`.
     */
    private lateinit var projectScope: String
    /**
     * Passed to `isLawSuitCase` and `isAdviserCase` to choose the branches in `initView` and
     * `updateScopeData`. In edit mode it comes from `mapScopeToInt(projectScope)`.
     */
    private var projectScopeType = 0
    /**
     * Used only for non-lawsuit scopes; its id is what `getSelectScopeId` returns.
     */
    private var selectProjectScope: CategoryChild? = null

    /**
     * Together with the flag below, this decides whether the form submits a rule id or a typed
     * number. Picking a rule stores it here, and typing in the field sets it back to null.
     */
    private var selectedAutoNumberRule: CaseNumberInfo? = null
    private var hasChangeSerialNumberByUser = false

    private var selectPriority: ProjectPriority? = null
    private var startDate: Date? = null
    private var endDate: Date? = null
    /**
     * Day-only pattern shared by the date rows for display, for the initial picker value and for
     * parsing the shown text back into a Date.
     */
    private var sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Nullable because `arguments` may be null. In that case the `== true` edit branch is
        // skipped, the else branch runs with defaults, and the `== false` create block near the
        // end is also skipped.
        val isEdit = arguments?.getBoolean("mode_edit", false)
        if (isEdit == true) {
            val projectInfo = arguments?.getParcelable<ProjectDetailInfo>("project_detail")
            // A missing parcel or type gives an empty scope string, which is then mapped to an int
            // with `mapScopeToInt`.
            projectScope = projectInfo?.projectType ?: ""
            projectScopeType = ProjectTypeRepo.mapScopeToInt(projectScope)
            projectScopeName = projectInfo?.projectTypeName ?: ""
        } else {
            projectScope = arguments?.getString("project_scope") ?: ""
            projectScopeType =
                    arguments?.getInt("project_scope_type", 0) ?: 0
            projectScopeName = arguments?.getString("project_scope_name") ?: ""
        }

        // For lawsuit scopes the row appends a new trial level; otherwise it replaces the single
        // category. With no `fragmentManager` the lambda returns without showing anything.
        requireView().findViewById<IconFontTextView>(R.id.iftProjectScope).singleClick {
            if (ProjectTypeRepo.isLawSuitCase(projectScopeType)) {
                SelectTrailLevelDialog.buildSelectTypeIntent(null).apply {
                    setResultListener {
                        // Appended, so each confirmed pick adds one more row. `updateScopeData`
                        // then refreshes the list and posts the change event.
                        selectedTrailLevelList.add(it)
                        updateScopeData()
                    }
                }.show(fragmentManager ?: return@singleClick, SelectTrailLevelDialog::class.java.simpleName)
            } else {
                SelectTrailLevelDialog.buildSelectScopeIntent(null, projectScope).apply {
                    setResultListener {
                        // Only the first entry of the result's `identificationBeen` is kept; a
                        // null list gives a null scope.
                        selectProjectScope = it.identificationBeen?.get(0)
                        updateScopeData()
                    }
                }.show(fragmentManager ?: return@singleClick, SelectTrailLevelDialog::class.java.simpleName)
            }
        }
        // 初始化rv

        requireView().findViewById<RecyclerView>(R.id.rvProjectTrail).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = TrailListAdapter()
            // A transparent drawable 0 dp wide and 12 dp tall turns the divider into a blank
            // vertical gap between trial-level cards.
            addItemDecoration(DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL).apply {
                val drawable = GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    setSize(WindowUtils.dip2Px(0f), WindowUtils.dip2Px(12f))
                }
                setDrawable(drawable)
            })
        }

        requireView().findViewById<IconFontTextView>(R.id.iftSerialNumber).singleClick {
            // The dialog receives the current scope, the session's `lawFirmId` and the rule
            // already chosen.
            ChooseProjectSerialRuleDialog.newInstance(
                projectScope, SessionProvider.get().lawFirmId, selectedAutoNumberRule
            ).apply {
                setResultListener {
                    selectedAutoNumberRule = it
                    this@ProjectDetailInfoFragment.requireView().findViewById<EditText>(R.id.etSerialNumber).hint =
                            "已选规则${it.content}"
                    // The hint is set, then the text is cleared, and only then is the flag reset.
                    // This order makes the flag end up false whatever the text watcher did during
                    // the clear.
                    this@ProjectDetailInfoFragment.requireView().findViewById<EditText>(R.id.etSerialNumber).text.clear()
                    hasChangeSerialNumberByUser = false
                }
            }.show(fragmentManager ?: return@singleClick, ChooseProjectSerialRuleDialog::class.java.simpleName)
        }

        requireView().findViewById<LinearLayoutCompat>(R.id.llProjectPriority)
            .singleClick {
                showSelectProjectPriorityDialog()
            }

        // The EditText's own click is routed through `singleClick` so the input method opens
        // explicitly.
        requireView().findViewById<EditText>(R.id.etSerialNumber).singleClick {
            requireView().findViewById<EditText>(R.id.etSerialNumber).openInputMethod()
        }

        requireView().findViewById<EditText>(R.id.etSerialNumber).addDisableEmojiFilter()
        requireView().findViewById<EditText>(R.id.etSerialNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Any text change, including clearing, marks the number as typed by hand. It drops the
            // chosen rule and puts back the select-rule hint. `getSerialNumber` then returns the
            // text and `getSerialNumberId` returns null.
            override fun afterTextChanged(s: Editable?) {
                hasChangeSerialNumberByUser = true
                selectedAutoNumberRule = null
                requireView().findViewById<EditText>(R.id.etSerialNumber).hint =
                        getString(R.string.please_select_serial_number_rule_project)
            }
        })

        requireView().findViewById<LinearLayoutCompat>(R.id.llStartTime).singleClick {
            val startDateText = requireView().findViewById<TextView>(R.id.tvStartTime).text
            // The picker opens on the date already shown, or on today formatted with `sdf` when
            // the row is blank. It is limited to 1970-01-01 through 2050-12-31.
            val currentDate = if (startDateText.isNullOrBlank()) null else startDateText.toString()
            val currentDateValue = currentDate ?: sdf.format(Date())
            SelectDateDialog.newInstance("1970-01-01", "2050-12-31", currentDateValue, "选择开始时间").apply {
                // The picker reports a 1-based month while Calendar months are 0-based. A month of
                // 3 is stored as index 2. Hour, minute and second keep the current time from
                // `getInstance()`.
                resultListener = { year: Int, month: Int, day: Int ->
                    startDate = Calendar.getInstance().apply {
                        set(Calendar.YEAR, year)
                        set(Calendar.MONTH, month - 1)
                        set(Calendar.DAY_OF_MONTH, day)
                    }.time
                    this@ProjectDetailInfoFragment.requireView().findViewById<TextView>(R.id.tvStartTime).text =
                            sdf.format(startDate!!)
                    val endTime = this@ProjectDetailInfoFragment.requireView().findViewById<TextView>(R.id.tvEndTime).text
                    if (endTime.isNotBlank()) {
                        // This local shadows the `endDate` field and is parsed from the shown
                        // text, so it falls at midnight. Because `startDate` carries the current
                        // time of day, choosing the same day as the shown end also passes
                        // `before`. It then copies the identical text back.
                        val endDate = sdf.parse(
                            this@ProjectDetailInfoFragment.requireView().findViewById<TextView>(R.id.tvEndTime).text.toString()
                        )
                        if (endDate != null && endDate.before(startDate)) {
                            ToastUtils.showToast("起始日期不能晚于终止日期")
                            this@ProjectDetailInfoFragment.requireView().findViewById<TextView>(R.id.tvEndTime).text =
                                    this@ProjectDetailInfoFragment.requireView().findViewById<TextView>(R.id.tvStartTime).text
                        }
                    }
                }
            }.show(childFragmentManager, SelectDateDialog::class.java.simpleName)
        }
        requireView().findViewById<LinearLayoutCompat>(R.id.llEndTime).singleClick {
            val endDateText = requireView().findViewById<TextView>(R.id.tvEndTime).text
            val currentDate = if (endDateText.isNullOrBlank()) null else endDateText.toString()
            val currentDateValue = currentDate ?: sdf.format(Date())
            SelectDateDialog.newInstance("1970-01-01", "2050-12-31", currentDateValue, "选择截止时间").apply {
                // Mirrors the start picker. It stores into the `endDate` field and compares
                // against the start text shown on screen.
                resultListener = { year: Int, month: Int, day: Int ->
                    endDate = Calendar.getInstance().apply {
                        set(Calendar.YEAR, year)
                        set(Calendar.MONTH, month - 1)
                        set(Calendar.DAY_OF_MONTH, day)
                    }.time
                    this@ProjectDetailInfoFragment.requireView().findViewById<TextView>(R.id.tvEndTime).text =
                            sdf.format(endDate!!)
                    val startTime = this@ProjectDetailInfoFragment.requireView().findViewById<TextView>(R.id.tvStartTime).text
                    if (startTime.isNotBlank()) {
                        // Local that shadows the `startDate` field. When the shown start is after
                        // the new end, a toast is shown and the end row is overwritten with the
                        // start text.
                        val startDate = sdf.parse(
                            this@ProjectDetailInfoFragment.requireView().findViewById<TextView>(R.id.tvStartTime).text.toString()
                        )
                        if (startDate != null && startDate.after(endDate)) {
                            ToastUtils.showToast("起始日期不能晚于终止日期")
                            this@ProjectDetailInfoFragment.requireView().findViewById<TextView>(R.id.tvEndTime).text =
                                    this@ProjectDetailInfoFragment.requireView().findViewById<TextView>(R.id.tvStartTime).text
                        }
                    }
                }
            }.show(childFragmentManager, SelectDateDialog::class.java.simpleName)
        }
        // 诉讼案件显示审级
        if (ProjectTypeRepo.isLawSuitCase(projectScopeType)) {

            // Lawsuit scopes relabel the row as a trial-level section and turn the button into an
            // "add" action with no trailing arrow.
            requireView().findViewById<TextView>(R.id.tvProjectScope).text =
                    getString(R.string.trial_level)

            // iftProjectScope
            requireView().findViewById<IconFontTextView>(R.id.iftProjectScope).apply {
                // The leading space separates the label from the icon set on the next lines.
                text = " ${getString(R.string.add_new_trail_level)}"
                setTextColor(ResourcesCompat.getColor(context.resources,
                                                      R.color.cooperate_color_fachan_blue,
                                                      context.theme))
                setIcon(0, 14, R.string.icon_add)
                setCompoundDrawables(null, null, null, null)
            }
        } else {

            requireView().findViewById<TextView>(R.id.tvProjectScope).text =
                    getString(R.string.project_business_category) + "  "

            requireView().findViewById<IconFontTextView>(R.id.iftProjectScope).apply {
                setTextColor(ResourcesCompat.getColor(context.resources,
                                                      R.color.cooperate_color_text_assist,
                                                      context.theme))

                // `mutate()` keeps the tint from reaching other users of the same drawable
                // resource. `setBounds` is required because `setCompoundDrawables`, unlike its
                // intrinsic-bounds variant, draws with the drawable's existing bounds.
                val drawable = ResourcesCompat.getDrawable(this.resources, R.drawable.ic_arrow_more_small, requireContext().theme)?.mutate()
                val wrapDrawable = drawable?.let { DrawableCompat.wrap(it) }
                if (wrapDrawable != null) {
                    DrawableCompat.setTint(
                        wrapDrawable,
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.cooperate_color_text_weak
                        )
                    )
                }
                wrapDrawable?.setBounds(0, 0, wrapDrawable.intrinsicWidth, wrapDrawable.intrinsicHeight)

                setCompoundDrawables(null, null, wrapDrawable, null)

                compoundDrawablePadding = WindowUtils.dip2Px(8f)
            }
        }
        if (!ProjectTypeRepo.isLawSuitCase(projectScopeType)) {
            requireView().findViewById<RecyclerView>(R.id.rvProjectTrail).visibility = View.GONE
            // Non-lawsuit scopes start from the repo's default category and post the change event
            // at once. In edit mode this is overwritten by `findCategory` further down.
            selectProjectScope =
                    ProjectTypeRepo.getDefaultCategory(projectScope)
            updateScopeData()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvProjectTrail).visibility = View.VISIBLE
        }

        // 如果案件类型是顾问 -> 显示 开始时间/截止时间, 否则隐藏
        if (ProjectTypeRepo.isAdviserCase(projectScopeType)) {
            // Only adviser-type projects show the start and end date rows; for other types
            // `startDate` and `endDate` stay null unless edit data sets them.
            requireView().findViewById<Group>(R.id.groupStartEndTime).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Group>(R.id.groupStartEndTime).visibility = View.GONE
        }

        // The amount field gets an input filter, a formatting watcher and no paste menu;
        // `getProjectAmount` strips commas when reading the result back.
        requireView().findViewById<EditText>(R.id.etSubjectMatter).addAmountInputFilter()
        requireView().findViewById<EditText>(R.id.etSubjectMatter).addAmountFormatTextWatcher()
        requireView().findViewById<EditText>(R.id.etSubjectMatter).setDisablePasteActionMode()

        if (isEdit == true) {

            // Editing hides the serial-number section, and no default rule is loaded, so both
            // serial getters return null unless the field is typed into.
            requireView().findViewById<Group>(R.id.groupSerialNumber).visibility = View.GONE

            val projectDetail = arguments?.getParcelable<ProjectDetailInfo>("project_detail")
            // This overload takes the scope string, whereas the surrounding checks use the mapped
            // int.
            if (ProjectTypeRepo.isLawSuitCase(projectScope)) {
                projectDetail?.projectTrialList?.forEach {
                    // Trials that `mapTrail2ProjectCreateBean` maps to null are skipped, so the
                    // list may be shorter than `projectTrialList`.
                    val createBean = ProjectTypeRepo.mapTrail2ProjectCreateBean(it)
                    createBean?.let { selectedTrailLevelList.add(createBean) }
                }
            } else {
                selectProjectScope =
                        ProjectTypeRepo.findCategory(projectDetail?.projectType, projectDetail?.entrustedMatter)
            }
            // Runs after the list or category is filled: it refreshes the adapter for lawsuits or
            // the category text otherwise, and it posts the change event.
            updateScopeData()
            requireView().findViewById<EditText>(R.id.etSubjectMatter).setText(projectDetail?.amount?.toString() ?: "")

            projectDetail?.level?.let {
                // `level` is 1-based against the enum's declaration order: a level of 1 selects
                // `values()[0]`.
                selectPriority = ProjectPriority.values()[it - 1]
                requireView().findViewById<TextView>(R.id.tvProjectPriority).text = selectPriority?.priority
            }

            requireView().findViewById<EditText>(R.id.etProjectDesc).setText(projectDetail?.projectDesc)

            if (ProjectTypeRepo.isAdviserCase(projectScopeType)) {
                // Server times include seconds. `SimpleDateFormat.parse(String)` throws
                // `ParseException` on text that does not match the pattern.
                val sdf1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                projectDetail?.startTime?.let {
                    startDate = sdf1.parse(it)
                }
                projectDetail?.endTime?.let {
                    endDate = sdf1.parse(it)
                }

                val sdf2 = SimpleDateFormat("yyyy-MM-dd")

                // Only the day is shown, but the parsed time of day stays in the fields and
                // reaches `getStartTime` and `getEndTime`.
                if (startDate != null) {
                    requireView().findViewById<TextView>(R.id.tvStartTime).text = sdf2.format(startDate!!)
                }

                if (endDate != null) {
                    requireView().findViewById<TextView>(R.id.tvEndTime).text = sdf2.format(endDate!!)
                }
            }
        }
        // 创建项目-填充默认的案件编号规则
        if (isEdit == false) {
            // Create mode fetches numbering rules and preselects the first one, and the priority
            // defaults to `NORMAL` with its label.
            loadAndSetupDefaultNumberRule()
            // 默认优先级选项：普通
            selectPriority = ProjectPriority.NORMAL
            requireView().findViewById<TextView>(R.id.tvProjectPriority).text = "普通"
        }
    }

    /**
     * Requests the numbering rules for the current scope and law firm. The request goes through
     * `retryWhen(RetryFilterFun())`, is mapped with `HttpBodyFun` into a list of `CaseNumberInfo`,
     * and is scheduled by `SchedulersTransformer`.
     */
    private fun loadAndSetupDefaultNumberRule() {
        val financeService = ServiceFactory.create(FinanceService::class.java)
        financeService.requestAutoNumberList(
            projectScope,
            SessionProvider.get().lawFirmId
        ).retryWhen(RetryFilterFun()).map(HttpBodyFun()).compose(SchedulersTransformer())
            .subscribe(object : DisposableSubscriber<ArrayList<CaseNumberInfo>>() {
                override fun onNext(t: ArrayList<CaseNumberInfo>?) {
                    // A null or empty list leaves the hint, rule and flag as they were; otherwise
                    // the first rule becomes the default.
                    if (!t.isNullOrEmpty()) {
                        val caseNumberInfo = t[0]
                        selectedAutoNumberRule = caseNumberInfo
                        requireView().findViewById<EditText>(R.id.etSerialNumber).hint = "已选规则${caseNumberInfo.content}"
                        requireView().findViewById<EditText>(R.id.etSerialNumber).text.clear()
                        hasChangeSerialNumberByUser = false
                    }
                }

                override fun onComplete() {
                }

                override fun onError(t: Throwable?) {

                }
            })
    }

    /**
     * An inner class, so it reads the fragment's `selectedTrailLevelList` directly and can call
     * `showDeleteTrailLevelDialog`.
     */
    inner class TrailListAdapter : RecyclerView.Adapter<CacheViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coop_trail_level, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return selectedTrailLevelList.size
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val data = selectedTrailLevelList[position]
            // The key label is chosen by `isCrimeCase` on the level's id, and the value is the
            // first `identificationBeen` entry's name.
            holder.containerView.findViewById<TextView>(R.id.tvReasonKey).text =
                    if (ProjectTypeRepo.isCrimeCase(data.id)) "罪名" else "案由"
            holder.containerView.findViewById<TextView>(R.id.tvReasonValue).text =
                    data.identificationBeen?.get(0)?.name

            // Built with a string template, so a null stage appears literally: a level named "X"
            // with no stage shows "X - null".
            holder.containerView.findViewById<TextView>(R.id.tvLevelValue).text =
                    "${data.name} - ${data.identificationBeen?.get(
                        0
                    )?.trailStageLIst?.get(0)?.name}"

            holder.containerView.findViewById<TextView>(R.id.tvRoleValue).text =
                    data.identificationBeen?.get(0)?.trailStageLIst?.get(0)?.sourceRoleList?.get(0)?.name

            // delete
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).singleClick {
                // `adapterPosition` is read at click time rather than captured at bind time, so
                // earlier removals do not shift the target row.
                showDeleteTrailLevelDialog(holder.adapterPosition)
            }
            // edit
            holder.containerView.findViewById<IconFontTextView>(R.id.iftEdit).singleClick {
                SelectTrailLevelDialog.buildSelectTypeIntent(data).apply {
                    setResultListener {
                        // An edit replaces the entry at the same index, with separate remove and
                        // insert notifications. It posts the change event directly instead of
                        // through `updateScopeData`.
                        val position = holder.adapterPosition
                        selectedTrailLevelList.removeAt(position)
                        notifyItemRemoved(position)
                        selectedTrailLevelList.add(position, it)
                        notifyItemInserted(position)
                        CicadaEventBus.send(CreateProjectScopeChangeEvent())
                    }
                }.show(fragmentManager ?: return@singleClick, SelectTrailLevelDialog::class.java.simpleName)
            }
        }
    }

    /**
     * Sets the serial-number hint and shows the rule button only when at least one rule exists.
     * `INVISIBLE` keeps the button's space in the layout.
     */
    private fun setupRuleButton(numberRules: ArrayList<CaseNumberInfo>?) {
        if (numberRules.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.etSerialNumber).hint = "请输入项目编号"
            requireView().findViewById<IconFontTextView>(R.id.iftSerialNumber).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<EditText>(R.id.etSerialNumber).hint = "请输入/选择项目编号"
            requireView().findViewById<IconFontTextView>(R.id.iftSerialNumber).visibility = View.VISIBLE
        }
    }

    private fun showSelectProjectPriorityDialog() {
        // Items are listed in the order `NORMAL`, `IMPORTANT`, `EMERGENT`. Both the highlight
        // index below and the `which` mapping rely on that order.
        BottomActionPopupWindow(activityOrThrowable).apply {
            setCancel(resources.getString(R.string.cancel))
            setItems(
                arrayListOf(
                    ProjectPriority.NORMAL.priority,
                    ProjectPriority.IMPORTANT.priority,
                    ProjectPriority.EMERGENT.priority
                )
            )
            if (selectPriority != null) {
                // Each pair is (item index, text color), which colors the current priority's row,
                // for example index 1 when `IMPORTANT` is selected.
                textColorsMap.add(
                    Pair(
                        when (selectPriority) {
                            ProjectPriority.NORMAL -> 0
                            ProjectPriority.IMPORTANT -> 1
                            ProjectPriority.EMERGENT -> 2
                            else -> 0
                        },
                        ContextCompat.getColor(requireContext(), R.color.cooperate_color_fachan_blue)
                    )
                )
            }
            setItemCheckedListener { which ->
                requireView().findViewById<TextView>(R.id.tvProjectPriority).text = this.items[which]
                when (which) {
                    0 -> selectPriority = ProjectPriority.NORMAL
                    1 -> selectPriority = ProjectPriority.IMPORTANT
                    2 -> selectPriority = ProjectPriority.EMERGENT
                }
            }
        }.show(activityOrThrowable.window.decorView)
    }


    /**
     * Re-renders the scope area after any scope change. Non-lawsuit scopes show the category name
     * in main text color with the tinted arrow, and lawsuit scopes redraw the whole trial list.
     * Both paths post the change event.
     */
    private fun updateScopeData() {
        if (!ProjectTypeRepo.isLawSuitCase(projectScopeType)) {
            requireView().findViewById<IconFontTextView>(R.id.iftProjectScope).text =
                    selectProjectScope?.name

            // iftProjectScope
            requireView().findViewById<IconFontTextView>(R.id.iftProjectScope).apply {
                setTextColor(ResourcesCompat.getColor(context.resources,
                                                      R.color.cooperate_color_text_main,
                                                      context.theme))
                val drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_more_small, requireContext().theme)?.mutate()
                val wrapDrawable = drawable?.let { DrawableCompat.wrap(it) }
                if (wrapDrawable != null) {
                    DrawableCompat.setTint(
                        wrapDrawable,
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.cooperate_color_text_weak
                        )
                    )
                }
                wrapDrawable?.setBounds(0, 0, wrapDrawable.intrinsicWidth, wrapDrawable.intrinsicHeight)

                setCompoundDrawables(null, null, wrapDrawable, null)

                compoundDrawablePadding = WindowUtils.dip2Px(8f)
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvProjectTrail).adapter?.notifyDataSetChanged()
        }
        CicadaEventBus.send(CreateProjectScopeChangeEvent())
    }

    /**
     * Asks for confirmation before removing the trial level at `position`. Only the positive
     * button removes the item, notifies the adapter and posts the change event. With no
     * `fragmentManager` the method returns without a dialog.
     */
    fun showDeleteTrailLevelDialog(position: Int) {
        SimpleMessageDialog.newInstance("删除审级", "审级信息将会被删除，且操作不可撤销，是否确认删除", "删除", "取消")
            .setOnClickListener(DialogInterface.OnClickListener { dialogInterface, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialogInterface?.dismiss()
                    selectedTrailLevelList.removeAt(position)
                    requireView().findViewById<RecyclerView>(R.id.rvProjectTrail).adapter?.notifyItemRemoved(
                        position
                    )
                    CicadaEventBus.send(CreateProjectScopeChangeEvent())
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialogInterface?.dismiss()
                }
            })
            .show(fragmentManager ?: return, TitleAndMessageDialog::class.java.simpleName)
    }

    val trailLevelList: ArrayList<ProjectCreateBean> @JvmName("trailLevelListProp") get() = getTrailLevelList()
    fun getTrailLevelList(): ArrayList<ProjectCreateBean> {
        return selectedTrailLevelList
    }

    val selectScopeId: String? @JvmName("selectScopeIdProp") get() = getSelectScopeId()
    fun getSelectScopeId(): String? {
        return selectProjectScope?.id
    }

    val serialNumber: String? @JvmName("serialNumberProp") get() = getSerialNumber()
    /**
     * Returns the trimmed text only after a manual edit, and null while a rule is in use. Typing "
     * A1 " yields "A1" here, while `getSerialNumberId` yields null.
     */
    fun getSerialNumber(): String? {
        // 用户手动修改过
        if (hasChangeSerialNumberByUser) {
            return requireView().findViewById<EditText>(R.id.etSerialNumber).text.toString().trim()
        }
        // 用户未修改, 选择了一项规则
        return null
    }

    val serialNumberId: String? @JvmName("serialNumberIdProp") get() = getSerialNumberId()
    /**
     * The counterpart of `getSerialNumber`: it returns the chosen rule's id only when the text was
     * not edited by hand. With no rule and no typing, both getters return null.
     */
    fun getSerialNumberId(): String? {
        // 用户手动修改过
        if (hasChangeSerialNumberByUser) {
            return null
        }
        // 用户未修改, 选择了一项规则
        return selectedAutoNumberRule?.id
    }

    val projectAmount: Double @JvmName("projectAmountProp") get() = getProjectAmount()
    fun getProjectAmount(): Double {
        return if (!requireView().findViewById<EditText>(R.id.etSubjectMatter).text.isNullOrEmpty()) {
            // Grouping commas are stripped before parsing, so "1,234.5" gives 1234.5. Other
            // non-numeric text, such as ".", and an empty field give 0.0.
            requireView().findViewById<EditText>(R.id.etSubjectMatter).text.toString().replace(",", "").toDoubleOrNull() ?: 0.0
        } else {
            0.0
        }
    }

    val startTime: String? @JvmName("startTimeProp") get() = getStartTime()
    /**
     * Formats with seconds for submission and returns null when no start date was ever set. The
     * time part is the moment of picking, or the value parsed from edit data.
     */
    fun getStartTime(): String? {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return startDate?.let {
            sdf.format(it)
        }
    }

    val endTime: String? @JvmName("endTimeProp") get() = getEndTime()
    fun getEndTime(): String? {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return endDate?.let {
            sdf.format(it)
        }
    }

    val projectLevel: Int? @JvmName("projectLevelProp") get() = getProjectLevel()
    /**
     * Returns the enum's `value`. It is null only when no priority was set, which happens in edit
     * mode with a null `level`.
     */
    fun getProjectLevel(): Int? {
        return selectPriority?.value
    }

    val projectDesc: String @JvmName("projectDescProp") get() = getProjectDesc()
    /**
     * Returned untrimmed, so an untouched field gives an empty string rather than null.
     */
    fun getProjectDesc(): String {
        return requireView().findViewById<EditText>(R.id.etProjectDesc).text.toString()
    }
}
