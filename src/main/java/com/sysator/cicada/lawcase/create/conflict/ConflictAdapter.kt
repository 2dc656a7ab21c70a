/*
 * Builds a grouped list of conflict results in two sections: customer-library conflicts first,
 * then project-library conflicts, all taken from a ConflictBean the caller assigns. Every group
 * gets a header. Customer groups list their detail entries as children, and project groups list
 * their conflicting projects. Every method splits group positions the same way: the first max(1,
 * customer count) groups belong to the customer section and the rest to the project section, so an
 * empty section still keeps one placeholder group whose header reports zero items. Layout ids
 * double as view types, fixed styling is set once per holder, and per-position text is filled in
 * the bind methods.
 */
package com.sysator.cicada.lawcase.create.conflict

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.cooperate.net.ProjectTypeRepo

class ConflictAdapter(private val context: Context, private val projectScope: String) : GroupedRecyclerViewAdapter(context) {

    /**
     * The count getters check isInitialized, so before assignment the adapter reports only the two
     * placeholder groups. The bind methods for real groups read it directly.
     */
    lateinit var conflictBean: ConflictBean
    /**
     * Receives the group position and the child position within that group. Only customer detail
     * rows are wired to it.
     */
    var onChildClickListener: ((Int, Int) -> Unit)? = null

    fun getCustomerConflictCount() = if (::conflictBean.isInitialized) {
        conflictBean.customerConflict.size
    } else {
        0
    }

    private fun getProjectConflictCount() = if (::conflictBean.isInitialized) {
        conflictBean.projectConflict.size
    } else {
        0
    }

    /**
     * Indexes customerConflict directly, so groupPosition must already be known to fall inside the
     * customer section.
     */
    private fun getCustomerConflictDetailCount(groupPosition: Int) =
        conflictBean.customerConflict[groupPosition].conflictDetailInfo.size


    /**
     * Takes an index into projectConflict, not a group position; callers subtract the customer
     * group count first.
     */
    private fun getProjectConflictDetailCount(groupPosition: Int) =
        conflictBean.projectConflict[groupPosition].projects.size

    /**
     * Converts a group position to a projectConflict index. With 2 customer conflicts, group 3
     * maps to index 1. With none, the placeholder still occupies group 0, so group 2 also maps to
     * index 1.
     */
    private fun getProjectConflictPosition(groupPosition: Int) =
        groupPosition - Math.max(1, getCustomerConflictCount())

    // Each section always takes at least one group, so an empty section still shows its header
    override fun getGroupCount(): Int {
        // Example: 0 customer and 3 project conflicts give 1 + 3 = 4 groups, with group 0 being
        // the empty customer placeholder.
        return Math.max(1, getCustomerConflictCount()) + Math.max(1, getProjectConflictCount())
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val customerConflictGroupCount = Math.max(1, getCustomerConflictCount())
        val hasCustomerConflict = getCustomerConflictCount() > 0
        // True only for a real project group, because the upper bound excludes the project
        // placeholder when projectConflict is empty. Example: with 2 customer and 3 project
        // conflicts, groups 2 to 4 pass.
        val hasProjectConflict = groupPosition != 0
                && groupPosition < customerConflictGroupCount + getProjectConflictCount()
        // Placeholder groups fall through to 0 children, so only their headers appear.
        return when {
            hasCustomerConflict && getCustomerConflictCount() > groupPosition && groupPosition >= 0 ->
                getCustomerConflictDetailCount(groupPosition)
            hasProjectConflict && customerConflictGroupCount <= groupPosition ->
                getProjectConflictDetailCount(groupPosition - customerConflictGroupCount)
            else -> 0
        }
    }

    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {

        val customerConflictGroupCount = Math.max(1, getCustomerConflictCount())
        val hasCustomerConflict = getCustomerConflictCount() > 0
        val hasProjectConflict = groupPosition != 0
                && groupPosition < customerConflictGroupCount + getProjectConflictCount()

        // Uses the same section split as getChildrenCount. The returned layout id serves both as
        // the view type and, through getChildLayout, as the layout to inflate.
        return when {
            hasCustomerConflict && getCustomerConflictCount() > groupPosition && groupPosition >= 0 ->
                R.layout.item_conflict_customer
            hasProjectConflict && customerConflictGroupCount <= groupPosition ->
                R.layout.item_conflict_project
            else -> 0
        }
    }

    /**
     * Runs once per new holder, so listeners and paint flags set here persist across every rebind
     * of that holder.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.item_conflict_customer -> holder.itemView.setOnClickListener {
                // Positions are resolved from adapterPosition at click time rather than captured
                // here, so they stay correct after the holder is reused for another row.
                val groupPosition = getGroupPositionForPosition(holder.adapterPosition)
                val childPosition = getChildPositionForPosition(groupPosition, holder.adapterPosition)
                onChildClickListener?.invoke(groupPosition, childPosition)
            }

            R.layout.header_conflict -> {
                holder.containerView.findViewById<TextView>(R.id.txtHeaderTitle).paint?.apply {
                    isFakeBoldText = true
                }

                holder.containerView.findViewById<TextView>(R.id.txtKeyword).paint?.apply {
                    isFakeBoldText = true
                }

                holder.containerView.findViewById<TextView>(R.id.txtKeywordKey).text = "关键字"

            }
            R.layout.item_conflict_project -> {
                holder.containerView.findViewById<TextView>(R.id.txtProjectName).paint?.apply {
                    isFakeBoldText = true
                }
            }
        }
    }

    /**
     * Header, footer and child layouts return the view type unchanged because view types are
     * layout ids.
     */
    override fun getHeaderLayout(viewType: Int) = viewType
    override fun hasHeader(groupPosition: Int) = true

    /**
     * Branch order matters: a real customer group is matched before the group 0 placeholder test,
     * and a real project group is matched before the project placeholder test. Each branch sets
     * the keyword group and project count visibility itself, since a recycled header holder may
     * next show a different kind of group.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {

        val customerConflictGroupCount = Math.max(1, getCustomerConflictCount())
        val hasCustomerConflict = getCustomerConflictCount() > 0
        val hasProjectConflict = groupPosition != 0
                && groupPosition < customerConflictGroupCount + getProjectConflictCount()

        when {
            hasCustomerConflict && getCustomerConflictCount() > groupPosition && groupPosition >= 0 -> {

                // The divider above the title is hidden only for the first group of the whole
                // list.
                val titleVisibility = if (groupPosition == 0) View.GONE else View.VISIBLE
                holder.containerView.findViewById<View>(R.id.viewTitle).visibility = titleVisibility

                holder.containerView.findViewById<TextView>(R.id.txtHeaderTitle).text =
                    getHeaderTitle("客户库冲突 (共${getCustomerConflictCount()}项/第${groupPosition + 1}项)")

                holder.containerView.findViewById<Group>(R.id.groupKeywordAndCount).visibility = View.VISIBLE
                holder.containerView.findViewById<TextView>(R.id.txtProjectCount).visibility = View.GONE

                conflictBean.customerConflict[groupPosition].apply {
                    // The keyword is followed by a bracket. Lawsuit scopes add an extra prefix,
                    // and when role is null or empty a placeholder message replaces getAllRoles(),
                    // preceded by a dash in lawsuit scopes.
                    holder.containerView.findViewById<TextView>(R.id.txtKeyword).text =
                        "$keyword(${if (ProjectTypeRepo.isLawSuitCase(projectScope)) "对方" else ""}${if (role.isNullOrEmpty()) "${if (ProjectTypeRepo.isLawSuitCase(projectScope)) "-" else ""}暂无审级信息" else "/${getAllRoles()}"})"

                }
            }

            groupPosition == 0 -> { //customer conflict is empty
                holder.containerView.findViewById<Group>(R.id.groupTitle).visibility = View.VISIBLE
                holder.containerView.findViewById<View>(R.id.viewTitle).visibility = View.VISIBLE

                holder.containerView.findViewById<TextView>(R.id.txtHeaderTitle).text =
                    getHeaderTitle("客户库冲突 (共0项)")

                holder.containerView.findViewById<Group>(R.id.groupKeywordAndCount).visibility = View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtProjectCount).visibility = View.GONE

            }

            // positionInGroup indexes projectConflict, and the title shows it 1-based against the
            // total project conflict count.
            hasProjectConflict && customerConflictGroupCount <= groupPosition -> {
                val positionInGroup = groupPosition - customerConflictGroupCount
                holder.containerView.findViewById<View>(R.id.viewTitle).visibility = View.VISIBLE

                holder.containerView.findViewById<TextView>(R.id.txtHeaderTitle).text =
                    getHeaderTitle("项目库冲突 (共${getProjectConflictCount()}项/第${positionInGroup + 1}项)")

                holder.containerView.findViewById<Group>(R.id.groupKeywordAndCount).visibility = View.VISIBLE

                conflictBean.projectConflict[positionInGroup].apply {
                    holder.containerView.findViewById<TextView>(R.id.txtProjectCount).text =
                        "冲突项目(${projects.size}个)"
                    holder.containerView.findViewById<TextView>(R.id.txtKeyword).text =
                        "${hostName ?: ""}(我方${if (role.isNullOrEmpty()) "-暂无审级信息" else "/${getAllRoles()}"})"
                }

                holder.containerView.findViewById<TextView>(R.id.txtProjectCount).visibility = View.VISIBLE
            }

            // Reached only when projectConflict is empty, since otherwise this position is a real
            // project group and is matched above.
            groupPosition == customerConflictGroupCount -> { //project conflict is empty
                holder.containerView.findViewById<Group>(R.id.groupTitle).visibility = View.VISIBLE
                holder.containerView.findViewById<View>(R.id.viewTitle).visibility = View.VISIBLE

                holder.containerView.findViewById<TextView>(R.id.txtHeaderTitle).text =
                    getHeaderTitle("项目库冲突 (共0项)")

                holder.containerView.findViewById<Group>(R.id.groupKeywordAndCount).visibility = View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtProjectCount).visibility = View.GONE
            }
        }
    }


    override fun getHeaderViewType(groupPosition: Int) = R.layout.header_conflict
    override fun getFooterLayout(viewType: Int) = viewType
    override fun hasFooter(groupPosition: Int) = false
    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {}

    override fun getChildLayout(viewType: Int) = viewType
    /**
     * The child type is recomputed from the positions. Placeholder groups have no children, so
     * they never reach this method.
     */
    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        val customerConflictGroupCount = Math.max(1, getCustomerConflictCount())
    
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.item_conflict_customer -> holder.containerView.findViewById<TextView>(
                R.id.txtConflictProject
            ).text =
                SpannableString("冲突对象(${childPosition + 1})")

            R.layout.item_conflict_project -> conflictBean.projectConflict[
                groupPosition - customerConflictGroupCount
            ].projects[childPosition].apply {
                holder.containerView.findViewById<TextView>(R.id.txtProjectName).text = name
                holder.containerView.findViewById<TextView>(R.id.txtConflictValue).text =
                    conflictBean.projectConflict[groupPosition - customerConflictGroupCount].hostName ?: ""
                holder.containerView.findViewById<TextView>(R.id.txtSide).text = "作为${side}"
                // joinToString with limit 3 prints at most three usernames and appends its default
                // "..." marker when there are more. The date keeps at most its first 10
                // characters, then "T" becomes a space and "-" becomes "."; a null addDate yields
                // an empty string.
                holder.containerView.findViewById<TextView>(R.id.txtExtra).text =
                    "主办:${participants.joinToString(limit = 3) {
                        it.username ?: "" }} | ${getStatusName()} | ${addDate?.let { d -> d.substring(0, Math.min(d.length, 10)) }?.replace("T", " ")?.replace("-", ".") ?: ""}" //最多显示3个主办律师姓名
            }
    
    
        }
    
    
    }

    /**
     * Bolds characters 0 to 4 and colors from index 6 to the end with colorError, leaving index 5
     * unstyled. Both callers pass a five-character section label, a space and a bracketed count,
     * so the bold covers the label and the color covers the bracket. A title shorter than six
     * characters would make setSpan throw.
     */
    private fun getHeaderTitle(title: String): CharSequence {
        return SpannableString(title).apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.colorError
                    )
                ), 6, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}
