/*
 * Runs the customer section of a create or edit project screen: a two-column grid of chosen
 * customers, an optional list of editable opposite-party rows, and a conflict-of-interest check.
 * Any change to customers or opposite names goes through updateUI, which rebuilds the suggested
 * project name, then calls setRetrieval(false), which throws away the last conflict result.
 * checkConflict builds a CheckConflictRequest for the presenter, and updateConflictResult shows
 * the outcome and sets conflictPass. The host calls checkCustomerInfoValid before saving. It
 * passes only when customers exist, required opposite names are filled, a check has run since the
 * last change, and any conflicts were confirmed.
 */
package com.sysator.cicada.cooperate.activity.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.CreateErrorScrollEvent
import com.sysator.cicada.bean.CreateErrorType
import com.sysator.cicada.cooperate.activity.createcustomer.CreateCustomerActivity
import com.sysator.cicada.cooperate.activity.createfinance.addDisableEmojiFilter
import com.sysator.cicada.cooperate.activity.projectdetail.customer.EditCustomerActivity
import com.sysator.cicada.cooperate.activity.selectcustomer.SelectCustomerDialog
import com.sysator.cicada.cooperate.entity.CheckConflictRequest
import com.sysator.cicada.cooperate.entity.CreateProjectScopeChangeEvent
import com.sysator.cicada.cooperate.entity.CustomerDetail
import com.sysator.cicada.cooperate.entity.ProjectCustomerInfo
import com.sysator.cicada.cooperate.entity.ProjectNameChangeEvent
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.dialog.ConflictDialog
import com.sysator.cicada.getKeyString
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.lawcase.create.project.conflict.ConflictActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

import org.simple.eventbus.Subscriber

class ProjectCustomerInfoFragment : PresenterFragment<ProjectCustomerInfoPresenter>(), ProjectCustomerInfoContract.View{

    /**
     * Read lazily from the arguments that newInstance builds, so the value is fixed for the life
     * of the fragment; it falls back to an empty string when no arguments are set.
     */
    private val projectScope by lazy { arguments?.getString("project_scope")?: "" }
    /**
     * Chooses how opposite parties are shown and whether they are required; it falls back to 0
     * when no arguments are set.
     */
    private val projectScopeType by lazy { arguments?.getInt("project_scope_type")?: 0 }
    private val projectScopeName by lazy { arguments?.getString("project_scope_name")?: "" }

    /**
     * This is the customer selection the fragment works from. The grid adapter is kept in step
     * with it by hand: each add, remove or replace here is followed by the matching adapter call.
     */
    internal val customerList = ArrayList<CustomerDetail>()

    /**
     * Appended to by setupCustomerInfo; checkConflict takes its source roles from the host
     * activity instead.
     */
    private val roles = ArrayList<String>()

    /**
     * True only between a conflict result arriving in updateConflictResult and the next edit.
     * checkCustomerInfoValid refuses to pass while it is false.
     */
    private var isRetrieval = false
    /**
     * The last conflict result, handed to the host through getConflictInfo and opened in
     * ConflictActivity when the result text is tapped.
     */
    private var conflictInfo: ConflictBean? = null

    private var projectId: String? = null

    private var projectCustomerInfo: ProjectCustomerInfo? = null

    /**
     * Starts true and is set false only when a result contains conflicts. The user sets it back to
     * true by ticking the status checkbox.
     */
    private var conflictPass: Boolean =  true

    companion object {
        const val REQUEST_SELECT_CUSTOMER = 1
        const val REQUEST_CREATE_CUSTOMER = 2

        private const val FROM_EDIT_PROJECT = "FROM_EDIT_PROJECT"

        /**
         * fromEdit is stored under FROM_EDIT_PROJECT and later passed on to
         * CreateCustomerActivity.
         */
        fun newInstance(projectScope: String, projectScopeType: Int, projectScopeName: String,
                        fromEdit: Boolean): ProjectCustomerInfoFragment {
            val bundle = Bundle()
            bundle.putString("project_scope", projectScope)
            bundle.putString("project_scope_name", projectScopeName)
            bundle.putInt("project_scope_type", projectScopeType)
            bundle.putBoolean(FROM_EDIT_PROJECT, fromEdit)
            val instance = ProjectCustomerInfoFragment()
            instance.arguments = bundle
            return instance
        }
    }

    override fun getLayoutId() = R.layout.fragment_cooperate_project_customer

    override fun createPresenter(): ProjectCustomerInfoPresenter {
        return ProjectCustomerInfoPresenter(this, ProjectCustomerInfoModule())
    }

    override fun initView() {
        // Two columns, so customer cards are shown side by side.
        requireView().findViewById<RecyclerView>(R.id.rvCustomerList).let {
            it.layoutManager = GridLayoutManager(it.context, 2, RecyclerView.VERTICAL, false)
            it.adapter = adapter
        }

        // After launching customer creation, the customer label is reset to its
        // getKeyString(false) form, the form checkCustomerInfoValid replaces with
        // getKeyString(true) on failure.
        requireView().findViewById<IconFontTextView>(R.id.iftCreateCustomer).let {
            it.text = "  新增客户"
            it.setIcon(0, 14, R.string.icon_add)
            it.singleClick {
                startActivityWithTransition(CreateCustomerActivity.buildIntent(it.context,
                        arguments?.getBoolean(FROM_EDIT_PROJECT) == true), REQUEST_CREATE_CUSTOMER)
                requireView().findViewById<TextView>(R.id.tvCustomerKey).text = getString(R.string.customer_with_valid_flag).getKeyString(false)
            }
        }

        requireView().findViewById<IconFontTextView>(R.id.iftSelectCustomer).let {
            it.text = "  选择已有客户"
            it.setIcon(0, 14, R.string.icon_link_options)
            it.singleClick {
                // The dialog receives the current selection, and its result replaces customerList
                // wholesale.
                SelectCustomerDialog.newInstance(REQUEST_SELECT_CUSTOMER, customerList).apply {
                    setResultListener { requestCode, results ->
                        if (customerList != results){
                            // 新增客户或删除客户
                            setRetrieval(false)
                        }
                        customerList.clear()
                        results?.let { it1 ->
                            customerList.addAll(it1)
                        }
                        adapter.refresh(customerList, null)
                        updateUI()
                    }
                    // The dialog is shown only while the fragment is attached to a fragment
                    // manager; otherwise nothing happens.
                    this@ProjectCustomerInfoFragment.fragmentManager?.let {fm ->
                        this.show(fm, SelectCustomerDialog::class.java.simpleName)
                        this@ProjectCustomerInfoFragment.requireView().findViewById<TextView>(R.id.tvCustomerKey).text =
                                this@ProjectCustomerInfoFragment.getString(R.string.customer_with_valid_flag).getKeyString(false)
                    }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.mTvCheckConflict).singleClick {
            checkConflict()
        }

        when {
            // Lawsuit cases and scope type 6 both start with one opposite-party row at index 0.
            // That row carries the add button, and later rows carry delete buttons.
            ProjectTypeRepo.isLawSuitCase(projectScopeType) -> {
                // 案件设有对方当事人
                requireView().findViewById<View>(R.id.dividerOpposite).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).visibility = View.VISIBLE
                addOppositeChild(0)
            }
            projectScopeType == 6 -> {
                // 合规项目和总则项目
                requireView().findViewById<View>(R.id.dividerOpposite).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).visibility = View.VISIBLE
                addOppositeChild(0)
            }
            else -> {
                // 非案件不显示对方当事人控件
                requireView().findViewById<View>(R.id.dividerOpposite).visibility = View.GONE
                requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).visibility = View.GONE
            }
        }

        // Starts the customer label in its non-error form.
        requireView().findViewById<TextView>(R.id.tvCustomerKey).text = getString(R.string.customer_with_valid_flag).getKeyString(false)
    }

    /**
     * 当案件对方当事人为多个时，添加子项到对方当事人容器中，index为前置添加按钮的位置
     * 默认只有第一个位置显示添加按钮
     */
    private fun addOppositeChild(index: Int, name: String? = null){
        val childView = LayoutInflater.from(requireContext()).inflate(R.layout.cooperate_item_add_opposite_party,
                requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer), false)
        val keyText = childView.findViewById<TextView>(R.id.tvOppositeKey)
        // For scope types 6 and 2 the label has no required flag; the same pair of types is tested
        // in isCooperateRequired.
        keyText.text = if (projectScopeType == 6 || projectScopeType == 2) {
            // 合规类和其他类的对方当事人不是必填项
            getString(R.string.cooperate_opposite_party)
        } else {
            getString(R.string.cooperate_opposite_party_with_flag).getKeyString(false)
        }
        childView.findViewById<IconFontTextView>(R.id.iftEdit).apply {
            // 只有第一个时显示添加按钮
            setIcon(0, 16, if (index == 0) R.string.icon_add_contact else R.string.icon_delete_contact)

            this.singleClick {
                when(index) {
                    0 -> {
                        addOppositeChild(requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).childCount)
                    }
                    else -> {
                        // The name is read before the row is removed. Removing an empty row
                        // changes neither the generated name nor the conflict inputs, so nothing
                        // is refreshed for it.
                        val name = childView.findViewById<EditText>(R.id.etOppositeName).text
                        requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).removeView(childView)
                        if (!name.isNullOrEmpty()) {
                            updateUI()
                            setRetrieval(false)
                        }
                    }
                }
            }
        }

        childView.findViewById<EditText>(R.id.etOppositeName).apply {
            if (name != null) {
                this.setText(name)
            }
            this.addDisableEmojiFilter()
            // Every keystroke regenerates the project name and discards any earlier conflict
            // result.
            this.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    updateUI()
                    setRetrieval(false)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
            // Tapping the field clears the error form of the label that checkOppositeValid may
            // have set, but only when opposite parties are required.
            singleClick {
                if (isCooperateRequired()) {
                    // 非合规和其他，设置必填
                    keyText.text = getString(R.string.cooperate_opposite_party_with_flag).getKeyString(false)
                }
                openInputMethod()
            }
        }

        requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).addView(childView)
    }

    /**
     * False for scope types 6 and 2, where an opposite party is optional.
     */
    private fun isCooperateRequired() = (projectScopeType != 6 && projectScopeType != 2)

    /**
     * For a lawsuit with required opposite parties, the check button needs both a customer and at
     * least one non-blank opposite name. In every other case, at least one customer is enough. For
     * example, a lawsuit with two customers and only blank rows hides the button.
     */
    private fun isShowConflictBtn(){
        requireView().findViewById<TextView>(R.id.mTvCheckConflict).visibility =
                if ((ProjectTypeRepo.isLawSuitCase(projectScopeType) && isCooperateRequired())){
                    // 案件，对方当事人为空则隐藏利冲按钮
                    if (!isHasOppositeName() || customerList.size == 0){
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                } else {
                    if (customerList.size == 0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
    }

    /**
     * Shows or hides the conflict container, the result text and its divider together.
     */
    private fun isNeedRetrieval(isNeedRetrieval: Boolean) {
        if (isNeedRetrieval) {
            requireView().findViewById<RelativeLayout>(R.id.rlConflictContainer).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvConflictResult).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.dividerConflictResult).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlConflictContainer).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvConflictResult).visibility = View.GONE
            requireView().findViewById<View>(R.id.dividerConflictResult).visibility = View.GONE
        }
    }

    /**
     * Keeps the flag and the visibility of the result area in step. Passing false hides a stale
     * result, so checkCustomerInfoValid will demand a new check.
     */
    private fun setRetrieval(isRetrieval: Boolean){
        this.isRetrieval = isRetrieval
        isNeedRetrieval(isRetrieval)
    }

    /**
     * 是否填写了对方当事人
     */
    private fun isHasOppositeName() = requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).children.any {
        !it.findViewById<EditText>(R.id.etOppositeName).text.isNullOrBlank()
    }

    /**
     * Binds each CustomerDetail to a card showing its name and its first contact only.
     */
    private val adapter = object : AutoRefreshAdapter<CacheViewHolder, CustomerDetail>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return LayoutInflater.from(parent.context).inflate(R.layout.item_coop_customer_horizontal, parent, false).run {
                CacheViewHolder(this)
            }
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val item = get(position)
            holder.containerView.findViewById<TextView>(R.id.tvCustomerName).text = item.name
            if (!item.contacts.isNullOrEmpty()) {
                val contactInfo = item.contacts?.get(0)
                holder.containerView.findViewById<TextView>(R.id.tvContactName).text = contactInfo?.contactName
                holder.containerView.findViewById<TextView>(R.id.tvContactNumber).text = contactInfo?.contractPhone
            } else {
                // The contact fields are cleared explicitly because holders are reused, and a card
                // would otherwise keep an earlier customer's contact.
                holder.containerView.findViewById<TextView>(R.id.tvContactName).text = null
                holder.containerView.findViewById<TextView>(R.id.tvContactNumber).text = null
            }

            // Removes the item from customerList and from the adapter. Both removals use
            // holder.adapterPosition, read before the adapter is told, so they target the same
            // index. The generated name and the check button are then refreshed, and the conflict
            // result is discarded.
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).singleClick {
                // 删除一个客户时，需要重置利冲内容
                customerList.removeAt(holder.adapterPosition)
                removeAt(holder.adapterPosition)
                updateUI()
                setRetrieval(false)
            }
        }
    }

    /**
     * An empty list hides the grid entirely.
     */
    private fun handleCustomerListVisible() {
        if (customerList.size == 0) {
            requireView().findViewById<RecyclerView>(R.id.rvCustomerList).visibility = View.GONE
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvCustomerList).visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when there are no opposite rows and no customers.
     */
    private fun checkConflict(){
        val oppositeList = requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer)
        val oppositeCount = oppositeList.childCount

        if (oppositeCount == 0 && adapter.size == 0) {
            return
        }

        val params = CheckConflictRequest()
        val oppositeParties = ArrayList<String>()
        // Only empty text is skipped, not whitespace. Unlike getOppositeParty, names here are sent
        // untrimmed.
        for (i in 0 until oppositeCount){
            val oppositeName = requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).getChildAt(i).
                    findViewById<EditText>(R.id.etOppositeName)
            if (!oppositeName.text.isNullOrEmpty()) {
                oppositeParties.add(oppositeName.text.toString())
            }
        }
        params.oppositeList = oppositeParties

        // The source roles come from whichever host activity this fragment sits in. Any other host
        // leaves sourceRoleList at the request's default.
        if (activity is CreateProjectActivity) {
            params.sourceRoleList = (activity as CreateProjectActivity).getSourceRole()
        } else if (activity is EditCustomerActivity) {
            params.sourceRoleList = (activity as EditCustomerActivity).projectRoles
        }

        // Customers without an id, such as ones that may not be saved yet, are left out of
        // excludeCustomer.
        params.customerInfo.excludeCustomer = ArrayList(customerList.filter { it.customerId != null }.
        map { it.customerId!! })

        params.projectScope = projectScope
        params.projectId = this@ProjectCustomerInfoFragment.projectId

        presenter.checkConflict(params)
    }

    /**
     * 自动生成项目名称
     */
    private fun autoCreateProjectName(){
        val sb = StringBuilder()
        for ((index, customer) in customerList.withIndex()) {
            if (index == 2) {
                sb.append("等")
                break
            }
            if (index != 0) {
                sb.append("、")
            }
            sb.append(customer.name)
        }
        if (ProjectTypeRepo.isLawSuitCase(projectScopeType)) {
            sb.append("诉")

            val oppositeList = requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer)
            val oppositeCount = oppositeList.childCount
            val oppositeNames = (0 until oppositeCount).map {
                oppositeList.getChildAt(it).findViewById<EditText>(R.id.etOppositeName).text.toString()
            }.filter { it.isNotBlank() }
            for ((i, oppositeName) in oppositeNames.withIndex()){
                if (i == 2) {
                    sb.append("等")
                    break
                } else if (i != 0) {
                    sb.append("、")
                }
                sb.append(oppositeName)
            }

        }
        sb.append(projectScopeName)
        // This check is on the scope string, while the 诉 part above is decided by the numeric
        // scope type.
        if (ProjectTypeRepo.isLawSuitCase(projectScope)) {
            sb.append("案件")
        } else {
            sb.append("项目")
        }
        CicadaEventBus.send(ProjectNameChangeEvent(sb.toString()))
    }

    override fun showError(throwable: Throwable?) {
        super.showError(throwable)
    }

    /**
     * Registration is paired with unregistration in onDestroyView. Subscribers call requireView,
     * so they must not run once the view is gone.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        CicadaEventBus.register(this)
        return super.onCreateView(inflater, container, bundle)
    }

    override fun onDestroyView() {
        CicadaEventBus.unregister(this)
        super.onDestroyView()
    }

    /**
     * A scope change may change whether the check button applies, and it makes any earlier
     * conflict result out of date.
     */
    @Subscriber
    fun onScopeChangeEvent(event: CreateProjectScopeChangeEvent) {
        isShowConflictBtn()
        setRetrieval(false)
    }

    /**
     * A newly created customer is appended to both customerList and the adapter, then handled like
     * any other selection change.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CREATE_CUSTOMER && resultCode == Activity.RESULT_OK) {
            data?.getParcelableExtra<CustomerDetail>("created_customer_info")?.let {
                customerList.add(it)
                adapter.add(it)
                updateUI()
                setRetrieval(false)
            }
        }
    }

    /**
     * Marks the check as done first, so the result area becomes visible and isRetrieval is true. A
     * null result, or one with no customer or project conflicts, counts as clear. Otherwise the
     * user must tick the status checkbox before conflictPass is true again.
     */
    override fun updateConflictResult(t: ConflictBean?) {
        setRetrieval(true)
        conflictInfo = t
        if (t == null) {
            setupNoConflictResult()
        } else {
            if (t.customerConflict.isNullOrEmpty() && t.projectConflict.isNullOrEmpty()) {
                setupNoConflictResult()
            } else {
                conflictPass = false
                // 有利冲数据时
                requireView().findViewById<TextView>(R.id.tvConflictStatus).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvConflictStatus).apply {
                    text = getString(R.string.has_check_no_conflict_interest)
                }
                // Both checkbox icons are tinted and sized to 14dp once here. The click handler
                // below swaps between them, so the same Drawable instances are reused on every
                // toggle.
                val iconChecked = ResourcesCompat.getDrawable(resources,
                        R.drawable.ic_checkbox_checked, activityOrThrowable.theme)
                val iconUncheck = ResourcesCompat.getDrawable(resources,
                        R.drawable.ic_checkbox_unchecked, activityOrThrowable.theme)
                iconChecked?.setTint(ResourcesCompat.getColor(resources, R.color.cooperate_color_fachan_blue,activityOrThrowable.theme))
                iconUncheck?.setTint(ResourcesCompat.getColor(resources, R.color.cooperate_color_text_assist, activityOrThrowable.theme))
                iconUncheck?.setBounds(0, 0, WindowUtils.dip2Px(14f), WindowUtils.dip2Px(14f))
                iconChecked?.setBounds(0, 0, WindowUtils.dip2Px(14f), WindowUtils.dip2Px(14f))
                requireView().findViewById<TextView>(R.id.tvConflictStatus).setCompoundDrawables(iconUncheck,
                        null, null, null)
                // Each tap flips conflictPass and the icon. The text is set to the same string in
                // both branches.
                requireView().findViewById<TextView>(R.id.tvConflictStatus).singleClick {
                    if (conflictPass) {
                        requireView().findViewById<TextView>(R.id.tvConflictStatus).setCompoundDrawables(iconUncheck,
                                null, null, null)
                        requireView().findViewById<TextView>(R.id.tvConflictStatus).apply {
                            text = getString(R.string.has_check_no_conflict_interest)
                        }
                        conflictPass = false
                    } else {
                        requireView().findViewById<TextView>(R.id.tvConflictStatus).setCompoundDrawables(iconChecked,
                                null, null, null)
                        requireView().findViewById<TextView>(R.id.tvConflictStatus).apply {
                            text = getString(R.string.has_check_no_conflict_interest)
                        }
                        conflictPass = true
                    }
                }

                // When editing a project whose saved info has confirmConflict of 1, only the first
                // result after the fragment starts comes up already ticked. Clearing initConflict
                // makes every later check start unticked.
                when(projectCustomerInfo?.confirmConflict) {
                    1 -> {
                        if (initConflict) {
                            requireView().findViewById<TextView>(R.id.tvConflictStatus).setCompoundDrawables(iconChecked,
                                    null, null, null)
                            requireView().findViewById<TextView>(R.id.tvConflictStatus).apply {
                                text = getString(R.string.has_check_no_conflict_interest)
                            }
                            conflictPass = true
                            initConflict = false
                        }
                    }
                }


                // Only the last six characters of the message are coloured, so the string resource
                // has to end with the clickable part.
                val spanText =  SpannableString(getString(R.string.coop_has_conflict_click_to_view))
                spanText.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(resources, R.color.cooperate_color_fachan_blue
                , activityOrThrowable.theme)), spanText.length - 6, spanText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                requireView().findViewById<TextView>(R.id.tvConflictResult).text = spanText
                // conflictInfo is read at tap time, so the screen always opens the most recent
                // result.
                requireView().findViewById<TextView>(R.id.tvConflictResult).singleClick {
                    conflictInfo?.let { conflictBean ->
                        startActivityWithTransition(ConflictActivity.newInstanceForDirectShowConflictInfo(activityOrThrowable, conflictBean
                        , projectScope))
                    }
                }
                val icon = ResourcesCompat.getDrawable(resources,
                        R.drawable.ic_warning, activityOrThrowable.theme)
                icon?.setBounds(0, 0, WindowUtils.dip2Px(14f), WindowUtils.dip2Px(14f))
                icon?.setTint(ResourcesCompat.getColor(resources, R.color.cooperate_color_serious, activityOrThrowable.theme))
                requireView().findViewById<TextView>(R.id.tvConflictResult).setCompoundDrawables(icon,
                        null, null, null)
            }
        }
    }

    /**
     * Sets conflictPass to true, so a clean result needs no confirmation. The result text gets an
     * empty click action, for the case where an earlier conflicting result had set one that opened
     * the conflict screen.
     */
    private fun setupNoConflictResult(){
        requireView().findViewById<TextView>(R.id.tvConflictStatus).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvConflictResult).text = getString(R.string.check_there_no_conflict)
        requireView().findViewById<TextView>(R.id.tvConflictResult).singleClick { }
        val icon = ResourcesCompat.getDrawable(resources,
                R.drawable.ic_checked_success, activityOrThrowable.theme)
        icon?.setTint(ResourcesCompat.getColor(resources, R.color.cooperate_color_safe, activityOrThrowable.theme))
        icon?.setBounds(0, 0, WindowUtils.dip2Px(14f), WindowUtils.dip2Px(14f))
        requireView().findViewById<TextView>(R.id.tvConflictResult).setCompoundDrawables(icon,
                null, null, null)
        conflictPass = true
    }

    /**
     * This is the common refresh after any customer or opposite change. It does not touch the
     * conflict state; callers pair it with setRetrieval(false).
     */
    internal fun updateUI(){
        autoCreateProjectName()
        handleCustomerListVisible()
        isShowConflictBtn()
    }

    /**
     * The checks run in a fixed order and stop at the first failure. The order is: customers
     * present, then opposite names for lawsuits, then a conflict check run since the last edit,
     * then conflicts confirmed. Each failure shows a message or dialog and returns false. The
     * customer and confirmation failures also post a CreateErrorScrollEvent carrying the view's y
     * position.
     */
    fun checkCustomerInfoValid(): Boolean {
        if (customerList.isNullOrEmpty()){
            ToastUtils.showToast("请完善客户信息")
            requireView().findViewById<TextView>(R.id.tvCustomerKey).text = getString(R.string.customer_with_valid_flag).getKeyString(true)
            CicadaEventBus.send(CreateErrorScrollEvent(
                    requireView().findViewById<TextView>(R.id.tvCustomerKey).y,
                        CreateErrorType.CUSTOMER_INFO))
            return false
        }

        if (ProjectTypeRepo.isLawSuitCase(projectScopeType)) {
            if (!checkOppositeValid()) {
                return false
            }
        }

        // No current result: the dialog's button starts a check and this call still returns false,
        // so the host must validate again after the result arrives.
        if (!isRetrieval) {
            val conflictDialog = ConflictDialog.newInstance()
            conflictDialog.setOnClickListener { dialog, which ->
                checkConflict()
            }
            fragmentManager?.let {
                conflictDialog.show(it, "conflictDialog")
            }
            return false
        }

        if (!conflictPass) {
            ToastUtils.showToast("请先确认利冲信息")
            CicadaEventBus.send(CreateErrorScrollEvent(requireView().findViewById<RelativeLayout>(R.id.rlConflictContainer).y,
                        CreateErrorType.CUSTOMER_INFO))
            return false
        }

        return true
    }

    /**
     * Fails only when rows exist, none has a non-blank name, and the type requires one. Since no
     * row is filled, the loop stops at the first row, flags it and scrolls to its position in the
     * container.
     */
    private fun checkOppositeValid(): Boolean {
        val oppositeCount = requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).childCount
        if (oppositeCount > 0 && !isHasOppositeName() && isCooperateRequired()) {
            for (i in 0 until oppositeCount) {
                val oppositeItem = requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).getChildAt(i)
                val oppositeKey = oppositeItem.findViewById<TextView>(R.id.tvOppositeKey)
                val oppositeText = oppositeItem.findViewById<EditText>(R.id.etOppositeName)?.
                        text.toString().trim()

                if (oppositeText.isEmpty()){
                    oppositeKey.text = getString(R.string.cooperate_opposite_party_with_flag).getKeyString(true)
                    ToastUtils.showToast("请完善对方当事人信息")
                    CicadaEventBus.send(CreateErrorScrollEvent(
                            requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).y + oppositeItem.y,
                                CreateErrorType.CUSTOMER_INFO))
                    return false
                }
            }
        }
        return true
    }

    /**
     * Declared here but first read in updateConflictResult; it limits the pre-ticked checkbox to
     * the first result.
     */
    private var initConflict = true

    val selectedCustomers: ArrayList<CustomerDetail> @JvmName("selectedCustomersProp") get() = getSelectedCustomers()
    fun getSelectedCustomers(): ArrayList<CustomerDetail> = customerList

    val oppositeParty: ArrayList<String> @JvmName("oppositePartyProp") get() = getOppositeParty()
    /**
     * Trims each name and skips blank rows, in the order the rows appear in the container.
     */
    fun getOppositeParty(): ArrayList<String> {
        val list = ArrayList<String>()
        val oppositeCount = requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).childCount
        for (index in 0 until oppositeCount) {
            val oppositeText = requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).getChildAt(index).
            findViewById<EditText>(R.id.etOppositeName)
            if (oppositeText.text.toString().isNotBlank()) {
                list.add(oppositeText.text.toString().trim())
            }
        }
        return list
    }

    fun getConflictInfo(): ConflictBean? = conflictInfo

    /**
     * Used when editing. Customers are appended to whatever is already selected, and opposite rows
     * are rebuilt from the saved names, so the first row keeps the add button. A check is then
     * started straight away. updateUI is not called, so no ProjectNameChangeEvent is sent here.
     */
    fun setupCustomerInfo(customerInfo: ProjectCustomerInfo, roles: Array<String>?, projectId: String?) {
        customerInfo.customers?.let {
            customerList.addAll(it)
            adapter.refresh(customerList, null)
            handleCustomerListVisible()
        }

        customerInfo.oppositeParty?.let {
            requireView().findViewById<LinearLayoutCompat>(R.id.llOppositeContainer).removeAllViews()
            it.forEachIndexed { index, s ->
                addOppositeChild(index, s)
            }
        }

        val sourceRoleList = roles?.toCollection(ArrayList()) ?: arrayListOf()

        this.roles.addAll(sourceRoleList)
        this.projectCustomerInfo = customerInfo
        this.projectId = projectId

        requireView().findViewById<View>(R.id.dividerConflictResult).visibility = View.GONE
        checkConflict()
    }

    fun setInitCustomer(customers: ArrayList<CustomerDetail>){
        // Deferred with post, so the change runs after the current UI work. It replaces, rather
        // than appends to, the selection, then refreshes and discards any conflict result.
        requireView().findViewById<RecyclerView>(R.id.rvCustomerList)?.post {
            this.customerList.clear()
            this.customerList.addAll(customers)
            this@ProjectCustomerInfoFragment.adapter.refresh(this@ProjectCustomerInfoFragment.customerList, null)
            updateUI()
            setRetrieval(false)
        }
    }
}
