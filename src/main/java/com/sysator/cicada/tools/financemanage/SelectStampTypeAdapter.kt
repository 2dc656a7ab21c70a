/*
 * Shows a list of SingleItemBean names, colors the search key inside each name, and lets the user
 * pick one row at a time. The selection is kept twice: in selectedIds, keyed by getItemId, which
 * binding reads to draw the check icon, and in selectedMembers, which getSelectedMember copies
 * out. A click rewrites both sets and then rebinds every row. setupKey changes the highlight only
 * from the next bind on.
 */
package com.sysator.cicada.tools.financemanage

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
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.view.iconfont.IconFontTextView

class SelectStampTypeAdapter : AutoRefreshAdapter<CacheViewHolder, SingleItemBean>() {

    /**
     * Beans of the current selection; the click handler leaves it holding at most one bean, and
     * keeps it paired with selectedIds.
     */
    var selectedMembers = hashSetOf<SingleItemBean>()
    /**
     * Ids from getItemId; binding reads only this set, so both sets must change together.
     */
    var selectedIds = hashSetOf<Long>()
    /**
     * Text to highlight in names; null or empty turns the highlight off.
     */
    private var key: String? = null
    private var block: ((ProjectGroupInfo, Int) -> Unit)? = null

    /**
     * 是否单选
     */
    private val singleChoice by lazy { true }

    /**
     * Selection is keyed by this value, so two beans with the same id show as selected together.
     */
    override fun getItemId(position: Int): Long = get(position).id.toLong()

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = get(position)

        with(holder) {
            // Cleared first so a recycled row does not keep an old name when bean.name is null.
            containerView.findViewById<TextView>(R.id.txtName).text = ""
            containerView.findViewById<TextView>(R.id.txtName).apply {
                bean.name?.let { name ->
                    val spannableString = SpannableString(name)
                    setKeySpan(spannableString, holder)
                    text = spannableString
                }
            }

            val selected = selectedIds.contains(getItemId(position))
            if (selected) {      //选中了
                containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).apply {
                    isActivated = true
                    // isActivated was just set true, so the when always yields the checked icon,
                    // round because singleChoice holds.
                    replaceIcon(
                        0,
                        context.getString(
                            when {
                                isActivated -> {
                                    if (singleChoice) R.string.icon_checked_round
                                    else R.string.icon_checked
                                }
                                else -> {
                                    if (singleChoice) R.string.icon_unchecked_round
                                    else R.string.icon_unchecked
                                }
                            }
                        )
                    )
                    visibility = if (isActivated) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }
                itemView.isActivated = true
            } else {                    //没有选中
                containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).apply {
                    // Here the when yields the unchecked round icon, and INVISIBLE below hides it
                    // while still keeping its space in the layout.
                    isActivated = false
                    replaceIcon(
                        0,
                        context.getString(
                            when {
                                isActivated -> {
                                    if (singleChoice) R.string.icon_checked_round
                                    else R.string.icon_checked
                                }
                                else -> {
                                    if (singleChoice) R.string.icon_unchecked_round
                                    else R.string.icon_unchecked
                                }
                            }
                        )
                    )
                    visibility = if (isActivated) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }
                itemView.isActivated = false
            }

            //点击立即操作
            itemView.singleClick {
                // adapterPosition is read at click time, since rows may have moved after this
                // listener was set.
                val selectBean = get(holder.adapterPosition)
                val selectId = getItemId(holder.adapterPosition)
                // Clicking the chosen row empties the selection; any other row replaces it, e.g.
                // {5} then a click on id 7 gives {7}, and a second click on 7 gives {}.
                if (selectedIds.contains(selectId)) {
                    selectedIds.clear()
                    selectedMembers.clear()
                    // A full refresh is needed because the row chosen before must also be redrawn
                    // as unchecked.
                    notifyDataSetChanged()
                } else {
                    selectedIds.clear()
                    selectedMembers.clear()
                    selectedIds += selectId
                    selectedMembers.add(selectBean)
                    notifyDataSetChanged()
                }
            }
        }
    }

    private fun setKeySpan(spannableString: SpannableString, holder: CacheViewHolder) {
        // Only the first match is colored: key "ab" in "xabab" colors indices 1 to 3.
        if (key != null && key!!.isNotEmpty() && spannableString.contains(key!!)) {
            val start = spannableString.indexOf(key!!)
            spannableString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        R.color.cooperate_color_fachan_blue
                    )
                ),
                start,
                start + key!!.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coop_select_group, parent, false))
    }

    fun setOnItemClickListener(block: (ProjectGroupInfo, Int) -> Unit) {
        this.block = block
    }

    /**
     * Does not refresh; rows pick up the key when next bound.
     */
    fun setupKey(key: String) {
        this.key = key
    }

    /**
     * Returns a new list, so changes to it leave the selection as it is; its order follows the
     * hash set.
     */
    fun getSelectedMember(): ArrayList<SingleItemBean> = selectedMembers.toCollection(arrayListOf())
}
