/*
 * Shows a project's customer details in one RecyclerView: a conflict-check row at the top, one row
 * per customer, then an optional opposite-party row. refresh asks the presenter for customer info
 * and for conflict info as two separate requests. Each result comes back through
 * onProjectCustomerInfoLoad, onProjectConflictInfoLoad or showError, which stores it and then
 * either attaches the adapter the first time or tells it the data changed. The adapter reads
 * projectCustomerInfo and conflictbean straight from the fragment, so its rows reflect whatever
 * has arrived so far. The edit button opens EditCustomerActivity, and a RESULT_OK return with the
 * matching request code triggers another refresh.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.cooperate.entity.ProjectCustomerInfo
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.lawcase.create.project.conflict.ConflictActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import kotlinx.android.synthetic.main.fragment_cooperate_project_customer_over_view.*

class ProjectCustomerFragment : PresenterFragment<ProjectCustomerContract.Presenter>(),
    ProjectCustomerContract.View, RefreshAgent {

    companion object {
        /**
         * Puts the project id into the arguments Bundle so it survives re-creation of the
         * fragment; projectId reads it back from there.
         */
        fun newInstance(projectId: String) = ProjectCustomerFragment().apply {
            arguments = Bundle().apply {
                putString(PROJECT_ID, projectId)
            }
        }

        private const val PROJECT_ID = "project_id"
        /**
         * Request code passed to EditCustomerActivity and matched in onActivityResult to decide
         * whether to reload.
         */
        private const val REQUEST_REFRESH_CUSTOMER_INFO = 1000
    }

    // Read lazily from the arguments; null if no arguments were set or the key is missing, and
    // that null is passed on to the presenter as is.
    internal val projectId by lazy { arguments?.getString(PROJECT_ID) }
    // A single adapter instance, reused for every reload and only notified after its first
    // attachment.
    private val customerInfoAdapter by lazy { CustomerInfoAdapter() }
    // Latest customer result; null until the first load (or if the presenter delivers null). Both
    // the adapter and the edit click read it.
    private var projectCustomerInfo: ProjectCustomerInfo? = null
    // Shared by all three result callbacks: the first callback to run attaches the adapter, and
    // every later one calls notifyDataSetChanged instead.
    private var hasSetAdapter = false

    override fun createPresenter(): ProjectCustomerContract.Presenter {
        return ProjectCustomerPresenter(this, ProjectCustomerModule())
    }

    // isLoading is not used; the two loads run independently, and the order in which their results
    // arrive is not fixed by this code.
    override fun refresh(isLoading: Boolean) {
        presenter.loadProjectCustomer(projectId)
        presenter.loadProjectConflict(projectId)
    }

    override fun initView() {
        // The layout manager is set before the first load starts, so it is already in place when a
        // callback attaches the adapter.
        rvCustomer.layoutManager = LinearLayoutManager(requireContext())
        // The click does nothing unless the host is ProjectDetailActivity and both the project id
        // and customer info are present, so it has no effect before customer info has loaded.
        iftEdit.singleClick {
            (activity as? ProjectDetailActivity)?.let {
                val projectScope = it.projectScope
                val context = requireContext()
                val projectId1 = projectId
                val projectCustomerInfo1 = projectCustomerInfo
                if (projectId1 == null || projectCustomerInfo1 == null) {
                    return@let
                }
                val projectTrialList = it.projectDetail?.projectTrialList
                // Each trial maps to its principalIdentityId, with null replaced by an empty
                // string so the list keeps one entry per trial; with no project detail or no trial
                // list, an empty list is sent.
                val trialPerson = if (projectTrialList != null) {
                    ArrayList(projectTrialList.map { trial ->
                        trial.principalIdentityId ?: ""
                    })
                } else {
                    arrayListOf()
                }
                // Started for a result so that a successful edit comes back through
                // onActivityResult and reloads both data sets.
                startActivityWithTransition(
                    EditCustomerActivity.buildIntent(
                        context,
                        projectId1,
                        projectScope,
                        projectCustomerInfo1,
                        trialPerson
                    ),
                    REQUEST_REFRESH_CUSTOMER_INFO
                )
            }
        }
        // Starts the first load once the views are set up.
        refresh()
    }

    override fun onProjectCustomerInfoLoad(projectCustomerInfo: ProjectCustomerInfo?) {
        this.projectCustomerInfo = projectCustomerInfo
        // Attaching the adapter already binds every row, so a notify call is only needed on later
        // results.
        if (!hasSetAdapter) {
            rvCustomer.adapter = customerInfoAdapter
            hasSetAdapter = true
        } else {
            customerInfoAdapter.notifyDataSetChanged()
        }
    }

    // Conflict result for the inline row; it is set only by the non-detail path of
    // onProjectConflictInfoLoad and read by the adapter at position 0.
    private var conflictbean: ConflictBean? = null

    // With showDetailConflict true, the result opens ConflictActivity and is not stored; a null
    // result in that mode does nothing. With false, it is stored and the list is redrawn.
    override fun onProjectConflictInfoLoad(conflictInfo: ConflictBean?, showDetailConflict: Boolean) {
        if (showDetailConflict) {
            conflictInfo?.let {
                startActivityWithTransition(
                    ConflictActivity.newInstanceForDirectShowConflictInfo(
                        activityOrThrowable, it, it.projectScope
                    )
                )
            }
        } else {
            conflictbean = conflictInfo
            if (!hasSetAdapter) {
                rvCustomer.adapter = customerInfoAdapter
                hasSetAdapter = true
            } else {
                customerInfoAdapter.notifyDataSetChanged()
            }
        }
    }

    // The list is attached or refreshed even on failure, so whatever data did arrive is still
    // shown; getItemCount never drops below one.
    override fun showError(throwable: Throwable?) {
        super.showError(throwable)
        if (!hasSetAdapter) {
            rvCustomer.adapter = customerInfoAdapter
            hasSetAdapter = true
        } else {
            customerInfoAdapter.notifyDataSetChanged()
        }
    }

    // Shows or hides the container that holds the edit button; GONE also removes the space it
    // takes in the layout.
    fun setupEditAccess(editEnable: Boolean) {
        if (editEnable) {
            slBtnContainer.visibility = View.VISIBLE
        } else {
            slBtnContainer.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Non-OK results are ignored whatever the request code, so cancelling the edit screen
            // does not trigger a reload.
            resultCode != Activity.RESULT_OK -> Unit
            requestCode == REQUEST_REFRESH_CUSTOMER_INFO -> refresh()
            else -> Unit
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cooperate_project_customer_over_view
    }


    // Inner class so it can read the fragment's fields. Positions map as 0 for the conflict row, 1
    // to n for the n customers, and n+1 for the opposite-party row when that row exists.
    inner class CustomerInfoAdapter : RecyclerView.Adapter<CacheViewHolder>() {

        /**
         * View type codes used only inside this adapter, returned by getItemViewType and handled
         * in onCreateViewHolder and onBindViewHolder.
         */
        private val TYPE_CUSTOMER = 10
        private val TYPE_PARTY = 11
        private val TYPE_CONFLICT = 12

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CacheViewHolder {
            // Any other view type throws; getItemViewType returns only these three codes.
            return when (viewType) {
                TYPE_CONFLICT -> CacheViewHolder(
                    LayoutInflater.from(
                        parent.context
                    ).inflate(R.layout.item_coop_project_customer_info_conflict, parent, false)
                )
                TYPE_CUSTOMER -> CacheViewHolder(
                    LayoutInflater.from(
                        parent.context
                    ).inflate(R.layout.item_coop_project_customer_info, parent, false)
                )
                TYPE_PARTY -> CacheViewHolder(
                    LayoutInflater.from(
                        parent.context
                    ).inflate(R.layout.item_coop_project_customer_oppsite_party_info, parent, false)
                )
                else -> throw IllegalStateException("unsupported view type")
            }
        }

        override fun getItemCount(): Int {
            val customers = projectCustomerInfo?.customers?.size ?: 0
            val isNotEmpty = if (projectCustomerInfo?.oppositeParty.isNullOrEmpty()) 0 else 1
            // One conflict row, plus one row per customer, plus one opposite-party row only if
            // that list is non-empty. Example: 2 customers and a non-empty opposite party give 4;
            // with no customer info yet, the count is 1.
            return customers + 1 + isNotEmpty
        }

        override fun onBindViewHolder(
            holder: CacheViewHolder,
            position: Int
        ) {


            when (getItemViewType(position)) {
                TYPE_CONFLICT -> {
                    // If conflict info has not arrived, the row is left without its text and icon.
                    val bean = conflictbean ?: return
                    // No conflict is reported only when both the customer and project conflict
                    // lists are null or empty.
                    if (bean.customerConflict.isNullOrEmpty() && bean.projectConflict.isNullOrEmpty()) {
                        holder.containerView.findViewById<TextView>(R.id.tvConflictResult).run {
                            text = getString(R.string.check_there_no_conflict)
                            singleClick {
                            }
                            // setCompoundDrawables uses the drawable's own bounds rather than its
                            // intrinsic size, so the bounds are set here to a 14dp square.
                            val drawable = ResourcesCompat.getDrawable(
                                this@ProjectCustomerFragment.resources,
                                R.drawable.ic_checked_success,
                                activityOrThrowable.theme
                            )?.apply {
                                setTint(
                                    ResourcesCompat.getColor(
                                        this@ProjectCustomerFragment.resources,
                                        R.color.cooperate_color_safe,
                                        activityOrThrowable.theme
                                    )
                                )
                                setBounds(
                                    0,
                                    0,
                                    WindowUtils.dip2Px(14f), WindowUtils.dip2Px(14f)
                                )
                            }
                            holder.containerView.findViewById<TextView>(R.id.tvConflictResult)
                                .setCompoundDrawables(
                                    drawable,
                                    null,
                                    null,
                                    null
                                )
                        }
                    } else {
                        val spanableString = SpannableString(
                            getString(
                                R.string.coop_has_conflict_click_to_view
                            )
                        ).apply {
                            // Colours the last six characters of the string. Example: a
                            // 20-character string gets the span from 14 to 20; the string must be
                            // at least six characters long for these indexes to be valid.
                            val length = length - 6
                            setSpan(
                                ForegroundColorSpan(
                                    ResourcesCompat.getColor(
                                        resources,
                                        R.color.cooperate_color_fachan_blue,
                                        activityOrThrowable.theme
                                    )
                                ),
                                length,
                                length + 6,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                        }
                        holder.containerView.findViewById<TextView>(R.id.tvConflictResult).run {
                            text = spanableString
                            singleClick {
                                // Asks for the conflict again with showDetailConflict true, so the
                                // result opens ConflictActivity instead of redrawing this row.
                                presenter.loadProjectConflict(projectId, true)
                            }
                            val drawable = ResourcesCompat.getDrawable(
                                this@ProjectCustomerFragment.resources,
                                R.drawable.ic_warning,
                                activityOrThrowable.theme
                            )?.apply {
                                setBounds(
                                    0,
                                    0,
                                    WindowUtils.dip2Px(14f), WindowUtils.dip2Px(14f)
                                )
                                setTint(
                                    ResourcesCompat.getColor(
                                        this@ProjectCustomerFragment.resources,
                                        R.color.cooperate_color_serious,
                                        activityOrThrowable.theme
                                    )
                                )
                            }
                            holder.containerView.findViewById<TextView>(R.id.tvConflictResult)
                                .setCompoundDrawables(
                                    drawable,
                                    null,
                                    null,
                                    null
                                )
                        }
                    }
                }

                TYPE_CUSTOMER -> {
                    val customerInfo = projectCustomerInfo?.customers ?: return
                    // Offset by one because position 0 is the conflict row; getItemViewType only
                    // gives this type for positions 1 to the customer count. A null entry leaves
                    // the row unbound.
                    val customer = customerInfo[position - 1] ?: return
                    val context = holder.itemView.context
                    holder.containerView.findViewById<TextView>(R.id.tvCustomerTitle).text =
                        "客户$position"
                    holder.containerView.findViewById<TextView>(R.id.tvCustomerName).text =
                        customer.name
                    val entryList = ArrayList<Pair<String, String?>>().apply {
                        // Organisation customers show source, credit code, legal representative
                        // and address; individuals show only source and ID card number.
                        if (customer.isOrganizationCustomer) {
                            add("来源" to customer.source)
                            add("统一社会信用代码" to customer.creditNo)
                            add("法定代表人" to customer.orgHeaderPersonName)
                            add("注册地址" to customer.address)
                        } else {
                            add("来源" to customer.source)
                            add("身份证号" to customer.personalIDCard)
                        }
                    }
                    // Cleared before rows are added, so a recycled holder does not keep entries
                    // from its previous binding.
                    holder.containerView.findViewById<LinearLayout>(R.id.llInfoContainer)
                        .removeAllViews()
                    entryList.forEach { entry ->
                        LayoutInflater.from(context)
                            .inflate(
                                R.layout.item_project_customer_info_entry,
                                holder.containerView.findViewById<LinearLayout>(R.id.llInfoContainer),
                                false
                            ).apply {
                                findViewById<TextView>(R.id.tvSimpleKey).text = entry.first
                                findViewById<TextView>(R.id.tvValue).text = entry.second
                            }.also {
                                holder.containerView.findViewById<LinearLayout>(R.id.llInfoContainer)
                                    .addView(it)
                            }
                    }

                    val contactEntryList = ArrayList<Pair<String, String?>>().apply {
                        // Each contact adds two rows, its name and then its phone.
                        customer.contacts?.forEach { bean ->
                            add("联系人" to bean.contactName)
                            add("联系电话" to bean.contractPhone)
                        }
                        // Joins usernames, each followed by 、, then removes the final separator.
                        // Example: A and B give "A、B、", then "A、B"; a null or empty list gives an
                        // empty string.
                        val chargeName = buildString {
                            customer.chargePerson?.forEach {
                                append(it.username)
                                append("、")
                            }
                        }.let {
                            if (it.isNotEmpty()) it.removeRange(it.length - 1, it.length) else ""
                        }
                        val participantName = buildString {
                            customer.participantPerson?.forEach {
                                append(it.username)
                                append("、")
                            }
                        }.let {
                            if (it.isNotEmpty()) it.removeRange(it.length - 1, it.length) else ""
                        }
                        add("负责人" to chargeName)
                        add("参与人" to participantName)
                    }
                    // Cleared for the same reason as llInfoContainer, since contact rows are
                    // rebuilt on every bind.
                    holder.containerView.findViewById<LinearLayout>(R.id.llContact).removeAllViews()
                    // Because attachToRoot is false, llInfoContainer only supplies layout params
                    // during inflation; each row is actually added to llContact.
                    contactEntryList.forEach { entry ->
                        LayoutInflater.from(context)
                            .inflate(
                                R.layout.item_project_customer_info_entry,
                                holder.containerView.findViewById<LinearLayout>(R.id.llInfoContainer),
                                false
                            ).apply {
                                findViewById<TextView>(R.id.tvSimpleKey).text = entry.first
                                findViewById<TextView>(R.id.tvValue).text = entry.second
                            }.also {
                                holder.containerView.findViewById<LinearLayout>(R.id.llContact)
                                    .addView(it)
                            }
                    }
                }

                TYPE_PARTY -> {
                    // A null list is treated as empty, which leaves the row with no entries;
                    // getItemCount only includes this row when the list is non-empty.
                    val listOfOppo = projectCustomerInfo?.oppositeParty ?: arrayListOf()
                    holder.containerView.findViewById<LinearLayout>(R.id.itemContainer)
                        .removeAllViews()
                    listOfOppo.forEachIndexed { index, s ->
                        val length = listOfOppo.size - 1
                        LayoutInflater.from(holder.itemView.context)
                            .inflate(
                                R.layout.item_coop_customer_ops,
                                holder.containerView.findViewById<LinearLayout>(R.id.itemContainer),
                                false
                            ).apply {
                                findViewById<TextView>(R.id.value).text = s
                                findViewById<View>(R.id.divider).visibility =
                                    if (index == length) View.INVISIBLE else View.VISIBLE
                            }.also {
                                holder.containerView.findViewById<LinearLayout>(R.id.itemContainer)
                                    .addView(it)
                            }
                    }
                }
            }

        }

        /**
         * Example with 2 customers: position 0 is the conflict row, 1 and 2 are customers, 3 is
         * the opposite party. With no customer info, only position 0 is requested.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                position == 0 -> TYPE_CONFLICT
                position <= (projectCustomerInfo?.customers?.size ?: 0) -> TYPE_CUSTOMER
                else -> TYPE_PARTY
            }
        }
    }
}
