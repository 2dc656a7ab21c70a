/*
 * Shows a list of members with a checkbox on each row and tracks which members are selected.
 * Selection state lives in two parallel sets, one of ids and one of beans, and each click changes
 * both together before calling the notify methods. The row's id comes from the bean's id, so
 * selection survives reordering. The click rules follow `params`: an optional id-0 "all" row,
 * single choice, or plain multi-choice. `setupKey` gives a search key that is highlighted in each
 * name.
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
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.member.Params
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class ProjectMemberAdapter(val params: Params?) :
    AutoRefreshAdapter<CacheViewHolder, MemberBean>() {

    /**
     * Changed in step with selectedIds. Removal matches beans by MemberBean's equals/hashCode.
     */
    var selectedMembers: HashSet<MemberBean> = HashSet()
    /**
     * Holds row ids as returned by getItemId. It decides the checked state in onBindViewHolder.
     */
    var selectedIds: HashSet<Long> = HashSet()
    private var block: ((MemberBean, Int) -> Unit)? = null
    private var key: String? = null

    override fun getItemId(position: Int): Long {
        return get(position).id.toLong()
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = get(position)
        // Cleared first so that a recycled row whose bean has a null username does not keep the
        // previous row's name.
        holder.containerView.findViewById<TextView>(R.id.txtName).text = ""
        holder.containerView.findViewById<TextView>(R.id.txtName).apply {
            bean.username?.let {
                // Only the first match of the key is coloured. For example, the name "Zhang Wei"
                // with the key "Wei" gets a span from 6 to 9.
                SpannableString(it).also { spannableColorName ->
                    setKeySpan(spannableColorName, holder)
                }.also { colorName ->
                    text = colorName
                }
            }
        }
        if (selectedIds.contains(getItemId(position))) {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).apply {
                isActivated = true
                // isActivated was just set to true, so this picks the checked icon, in its round
                // form for single choice.
                replaceIcon(
                    0,
                    context.getString(
                        when {
                            isActivated -> if (singleChoice) R.string.icon_checked_round else R.string.icon_checked
                            singleChoice -> R.string.icon_unchecked_round
                            else -> R.string.icon_unchecked
                        }
                    )
                )
                // INVISIBLE rather than GONE keeps the row layout the same whether the row is
                // checked or not.
                visibility = if (isActivated) View.VISIBLE else View.INVISIBLE
            }
            holder.itemView.isActivated = true
        } else {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).apply {
                isActivated = false
                // isActivated is false here, so this picks the unchecked icon, in its round form
                // for single choice.
                replaceIcon(
                    0,
                    context.getString(
                        when {
                            isActivated -> if (singleChoice) R.string.icon_checked_round else R.string.icon_checked
                            singleChoice -> R.string.icon_unchecked_round
                            else -> R.string.icon_unchecked
                        }
                    )
                )
                visibility = if (isActivated) View.VISIBLE else View.INVISIBLE
            }
            holder.itemView.isActivated = false
        }
        holder.itemView.singleClick {
            // With a null params the comparison is false, so the current user can be toggled.
            if (params?.userCanDelete == false && bean.id == SessionProvider.get().userId) {
                // the current user can't be toggled unless the params allow deleting
                return@singleClick
            } else {
                // Reads adapterPosition at click time, because the bound position may be stale
                // after items move.
                val item = get(holder.adapterPosition)
                val itemId = getItemId(holder.adapterPosition)
                if (params?.showItemAll == true) {
                    // The id-0 row acts as "all": tapping it either clears every selection or
                    // selects every row, itself included.
                    if (itemId == 0L) {
                        if (selectedIds.contains(itemId)) {
                            selectedIds.clear()
                            selectedMembers.clear()
                            notifyItemRangeChanged(0, this@ProjectMemberAdapter.size)
                        } else {
                            this@ProjectMemberAdapter.forEach {
                                selectedIds.add(it.id.toLong())
                                selectedMembers.add(it)
                            }
                            notifyItemRangeChanged(0, this@ProjectMemberAdapter.size)
                        }
                    } else {
                        if (selectedIds.contains(itemId)) {
                            selectedIds.remove(itemId)
                            selectedMembers.remove(item)
                            // Deselecting any member also unchecks the "all" row. This relies on
                            // position 0 holding the id-0 row.
                            selectedIds.remove(0L)
                            selectedMembers.remove(this@ProjectMemberAdapter.get(0))
                            notifyItemRangeChanged(0, this@ProjectMemberAdapter.size)
                        } else {
                            selectedIds.add(itemId)
                            selectedMembers.add(item)
                            // Marks "all" once every other row is selected. For example, with 5
                            // rows (the all row plus 4 members), adding the 4th member brings the
                            // set to size 4, which equals 5 - 1.
                            if (selectedIds.size == this@ProjectMemberAdapter.size - 1) {
                                selectedIds.add(0L)
                                selectedMembers.add(this@ProjectMemberAdapter.get(0))
                            }
                            notifyItemChanged(holder.adapterPosition)
                            notifyItemChanged(0)
                        }
                    }
                } else if (params?.singleChoice == true) {
                    // A tap on the selected row clears the selection. Any other tap replaces it. A
                    // full refresh is used because the previously checked row could be anywhere.
                    itemId.let { itemId ->
                        if (selectedIds.contains(itemId)) {
                            selectedIds.clear()
                            selectedMembers.clear()
                            notifyDataSetChanged()
                        } else {
                            selectedIds.clear()
                            selectedMembers.clear()
                            selectedIds.add(itemId)
                            selectedMembers.add(item)
                            notifyDataSetChanged()
                        }
                    }

                } else {
                    // In plain multi-choice only the tapped row changes, so only that row is
                    // redrawn.
                    selectedIds.let { selIds ->
                        itemId.let { id ->
                            if (selIds.contains(id)) {
                                selIds.remove(id)
                                selectedMembers.remove(item)
                            } else {
                                selIds.add(id)
                                selectedMembers.add(item)
                            }
                            notifyItemChanged(holder.adapterPosition)
                        }
                    }
                }
            }
        }
    }

    private fun setKeySpan(spannableString: SpannableString, holder: CacheViewHolder) {
        if (!key.isNullOrEmpty()) {
            // contains and indexOf are case-sensitive, so a key in a different case is not
            // highlighted.
            if (spannableString.contains(key!!)) {
                spannableString.indexOf(key!!).let { selectionStart ->
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.cooperate_color_fachan_blue
                    ).also { actionBulColor ->
                        ForegroundColorSpan(actionBulColor).let { actionBulSpan ->
                            spannableString.setSpan(
                                actionBulSpan,
                                selectionStart,
                                selectionStart + key!!.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        return CacheViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_coop_select_group,
                parent, false
            )
        )
    }

    fun setOnItemClickListener(block: (MemberBean, Int) -> Unit) {
        this.block = block
    }

    /**
     * Read once on first access. Until then, the rows default to square icons if params or its
     * flag is null.
     */
    private val singleChoice: Boolean by lazy {
        params?.singleChoice ?: false
    }


    fun setupKey(key: String) {
        this.key = key
    }

    /**
     * The JvmName lets this property live beside getSelectedMember() without a JVM signature
     * clash. Each read returns a new list, so callers who change it do not touch the adapter's
     * set.
     */
    val selectedMember: ArrayList<MemberBean> @JvmName("selectedMemberProp") get() = getSelectedMember()
    fun getSelectedMember(): ArrayList<MemberBean> {
        return ArrayList(selectedMembers)
    }
}
