/*
 * Adapter for a RecyclerView list of project groups where at most one group can be selected. Each
 * row shows the group name, with the search key highlighted, and a round check icon. Tapping a row
 * either clears the selection or makes that row the only selected one. It then refreshes the whole
 * list and passes the tapped group to the listener. Call setupKey before the list is bound if the
 * names should be highlighted.
 */
package com.sysator.cicada.cooperate.activity.projecttab

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.cooperate.entity.ProjectGroupInfo
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class GroupAdapter(val params: ProjectGroupInfo?) :
    AutoRefreshAdapter<CacheViewHolder, ProjectGroupInfo>() {

    /**
     * The click handler keeps this set in step with selectedIds, so after any click each set holds
     * zero or one entry.
     */
    var selectedMembers = HashSet<ProjectGroupInfo>()
    var selectedIds = HashSet<Long>()

    private var block: ((ProjectGroupInfo, Int) -> Unit)? = null

    private var key: String? = null

    /**
     * Always true, so only the round checked and unchecked icons are ever chosen below.
     */
    private val singleChoice by lazy { true }

    /**
     * The group's groupId serves as both the item id and the selection key in selectedIds.
     */
    override fun getItemId(position: Int): Long = get(position).groupId.toLong()

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {

        val data = get(position)
        // Clears the name first so that a recycled row whose groupName is null does not keep the
        // previous group's name.
        holder.containerView.findViewById<TextView>(R.id.txtName).text = ""
        val txtName = holder.containerView.findViewById<TextView>(R.id.txtName)
        data.groupName?.let { name ->
            val content = SpannableString(name)
            setKeySpan(content, holder)
            txtName.text = content
        }

        // Selection is matched by groupId rather than by position, so it follows the group if the
        // list is reordered.
        if (selectedIds.contains(getItemId(position))) {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).apply {
                isActivated = true
                val context = context
                replaceIcon(
                    0, context.getString(
                        if (isActivated) if (singleChoice) R.string.icon_checked_round else
                            R.string.icon_checked else if (singleChoice) R.string.icon_unchecked_round else
                            R.string.icon_unchecked
                    )
                )
                // Unselected rows hide the icon with INVISIBLE, which keeps its space so the row
                // layout does not shift.
                visibility = if (isActivated) View.VISIBLE else View.INVISIBLE
            }

            holder.itemView.isActivated = true
        } else {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).apply {
                isActivated = false
                val context = context
                replaceIcon(
                    0, context.getString(
                        if (isActivated) if (singleChoice) R.string.icon_checked_round else
                            R.string.icon_checked else if (singleChoice) R.string.icon_unchecked_round else
                            R.string.icon_unchecked
                    )
                )
                visibility = if (isActivated) View.VISIBLE else View.INVISIBLE
            }
            holder.itemView.isActivated = false
        }

        holder.itemView.singleClick {
            // Reads adapterPosition when the click happens, because the row may have moved since
            // it was bound.
            val data = get(holder.adapterPosition)
            val selectId = getItemId(holder.adapterPosition)
            // Tapping the selected group clears the selection. For example, with id 5 selected,
            // tapping 5 leaves nothing selected, while tapping 7 leaves only {7}.
            if (selectedIds.contains(selectId)) {
                selectedIds.clear()
                selectedMembers.clear()
                // The whole list is refreshed because the previously selected row, wherever it is,
                // must redraw as unchecked.
                notifyDataSetChanged()
            } else {
                selectedIds.clear()
                selectedMembers.clear()
                selectedIds.add(selectId)
                selectedMembers.add(data)
                notifyDataSetChanged()
            }
            // The listener runs after both selecting and deselecting, so it cannot tell the two
            // cases apart from its arguments.
            block?.invoke(data, holder.adapterPosition)
        }
    }

    /**
     * 为分组名称设关键词加亮
     */
    private fun setKeySpan(spannableString: SpannableString, holder: CacheViewHolder) {
        // A null or empty key leaves the name with no highlight.
        if (key.isNullOrEmpty()) {
            return
        }
        if (spannableString.contains(key!!)) {
            // Only the first match is coloured, and the match is case-sensitive. For example, name
            // "Dev Dev" with key "Dev" gives the span 0 to 3.
            val startIndex = spannableString.indexOf(key!!)
            val endIndex = startIndex + key!!.length
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.cooperate_color_fachan_blue
                    )
                ),
                startIndex,
                endIndex,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coop_select_group, parent, false)
        return CacheViewHolder(view)
    }

    fun setOnItemClickListener(block: (ProjectGroupInfo, Int) -> Unit) {
        this.block = block
    }

    /**
     * The new key takes effect only when rows are next bound, because this method triggers no
     * refresh.
     */
    fun setupKey(key: String) {
        this.key = key
    }

    /**
     * JvmName gives the getter a different JVM name so it does not clash with the
     * getSelectedMember() function.
     */
    val selectedMember: ArrayList<ProjectGroupInfo> @JvmName("selectedMemberProp") get() = getSelectedMember()
    fun getSelectedMember(): ArrayList<ProjectGroupInfo> {
        // Returns a new list, so changes to it do not affect the selection. Its order follows
        // HashSet iteration.
        return selectedMembers.toCollection(ArrayList())
    }
}
