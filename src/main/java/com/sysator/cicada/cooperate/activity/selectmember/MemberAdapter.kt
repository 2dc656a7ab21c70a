/*
 * Shows a selectable member list in which each row draws an avatar, the name and phone with the
 * search key highlighted, and a check icon. The row click handler updates selectedIds and
 * selectedMembers, refreshes the affected rows and then passes the click to the registered
 * callback. Two ids are special. Id "-1" draws an icon avatar. Id "0" draws a "全部" avatar, and
 * when params.showItemAll is true it selects or clears every row. Binding reads selection only
 * from selectedIds through getItemId, so every id must parse as a Long.
 */
package com.sysator.cicada.cooperate.activity.selectmember

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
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
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

class MemberAdapter(val params: Params?) :
    AutoRefreshAdapter<CacheViewHolder, MemberBean>() {

    private var block: ((MemberBean, Int) -> Unit)? = null //点击事件回调
    /**
     * Search text to highlight in name and phone; null or empty turns highlighting off, and it
     * only affects rows bound after setupKey is called.
     */
    private var key: String? = null
    /**
     * Kept in step with selectedIds; removing a clicked bean relies on MemberBean equality and
     * hashing.
     */
    var selectedMembers = hashSetOf<MemberBean>()
    //成员id集合
    var selectedIds = hashSetOf<Long>()
    /**
     * 是否是单选（单选的时候CheckBox是圆形的，并且点击的是当前位置是取消选择当前位置上的条目）
     */
    private val singleChoice: Boolean by lazy {
        // Read once on first access and used only for choosing round or square check icons; click
        // handling reads params.singleChoice directly.
        params?.singleChoice ?: false
    }


    override fun getItemId(position: Int): Long {
        // Ids are strings parsed to Long, so a non-numeric id throws NumberFormatException; "0"
        // becomes 0L, the marker stored for the "all" row.
        return get(position).id.toLong()
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = get(position)
        if (bean.id == "-1") {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).run {
                this.text = ""
                this.setIcon(0, 20, R.string.icon_project_activated)
                this.setTextColor(Color.WHITE)
                this.gravity = Gravity.CENTER
                val gd = GradientDrawable()
                gd.shape = GradientDrawable.OVAL
                gd.setColor(ContextCompat.getColor(holder.itemView.context, R.color.cooperate_color_fachan_blue))
                this.background = gd
            }
        } else if (bean.id == "0") {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                // Deferred with post so the view's width is known: for a width of 160px at density
                // 2, 160/4/2 gives a text size of 20.
                this.post {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).run {
                        this.text = "全部"
                        this.setTextColor(Color.WHITE)
                        this.gravity = Gravity.CENTER
                        val gd = GradientDrawable()
                        gd.shape = GradientDrawable.OVAL
                        gd.setColor(ContextCompat.getColor(holder.itemView.context, R.color.cooperate_color_fachan_blue))
                        this.textSize = (this.width / 4f) / context.resources.displayMetrics.density
                        this.background = gd
                    }
                }
            }
        } else {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(bean)
        }

        // When username is null, let yields null and the name view shows no text.
        holder.containerView.findViewById<TextView>(R.id.txtName).text = ""
        holder.containerView.findViewById<TextView>(R.id.txtName).text = bean.username?.let {
            val spannableString = SpannableString(it)
            setKeySpan(spannableString, holder)
            spannableString
        }

        holder.containerView.findViewById<TextView>(R.id.txtPhone).text = ""
        holder.containerView.findViewById<TextView>(R.id.txtPhone).text = bean.phone?.let {
            val spannableString = SpannableString(it)
            setKeySpan(spannableString, holder)
            spannableString
        }
        // The check icon is visible only for selected rows, and the row's activated state mirrors
        // the selection for styling.
        if (selectedIds.contains(getItemId(position))) {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).run {
                isActivated = true
                this.replaceIcon(0, context.getString(if (this.isActivated) {
                    if (singleChoice) R.string.icon_checked_round else R.string.icon_checked
                } else {
                    if (singleChoice) R.string.icon_unchecked_round else R.string.icon_unchecked
                }))
                this.visibility = if (this.isActivated) View.VISIBLE else View.INVISIBLE
                holder.itemView.isActivated = true
            }
        } else {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).run {
                isActivated = false
                this.replaceIcon(0, context.getString(if (this.isActivated) {
                    if (singleChoice) R.string.icon_checked_round else R.string.icon_checked
                } else {
                    if (singleChoice) R.string.icon_unchecked_round else R.string.icon_unchecked
                }))
                this.visibility = if (this.isActivated) View.VISIBLE else View.INVISIBLE
                holder.itemView.isActivated = false
            }
        }

        holder.itemView.singleClick {
            // When userCanDelete is false, clicking the signed-in user's own row does nothing, and
            // the callback is not called either.
            if (!(this.params?.userCanDelete == false && bean.id == SessionProvider.get().userId)) {
                // Reads the item at the current adapterPosition at click time, not the position
                // captured at bind time.
                val clickBean = get(holder.adapterPosition)
                val id = getItemId(holder.adapterPosition)
                if (params?.showItemAll == true) {
                    // Id 0 is the "all" row, which toggles the whole list.
                    if (id == 0L) {
                        if (selectedIds.contains(id)) {
                            selectedIds.clear()
                            selectedMembers.clear()
                            notifyItemRangeChanged(0, size)
                        } else {
                            // Iterates every adapter item, the "all" row included, so 0 also lands
                            // in selectedIds.
                            forEach {
                                selectedIds.add(it.id.toLong())
                                selectedMembers.add(it)
                            }
                            notifyItemRangeChanged(0, size)
                        }
                    } else {
                        if (selectedIds.contains(id)) {
                            selectedIds.remove(id)
                            selectedMembers.remove(clickBean)
                            // Deselecting any member also drops the "all" marker, taking the "all"
                            // bean from index 0.
                            selectedIds.remove(0)
                            selectedMembers.remove(this[0])
                            notifyItemRangeChanged(0, size)
                        } else {
                            selectedIds.add(id)
                            selectedMembers.add(clickBean)
                            // size - 1 counts every row except "all". With 5 rows, selecting the
                            // fourth member gives 4 ids, which equals 5 - 1, so the "all" marker
                            // is added.
                            if (selectedIds.size == this.size - 1) {
                                selectedIds.add(0)
                                selectedMembers.add(this[0])
                            }
                            notifyItemChanged(holder.adapterPosition)
                            notifyItemChanged(0)
                        }
                    }
                } else if (params?.singleChoice == true) {
                    // Single choice: clicking the selected row clears the selection, and clicking
                    // another row replaces it. Every row is redrawn because the old row's position
                    // is not tracked.
                    if (selectedIds.contains(id)) {
                        selectedIds.clear()
                        selectedMembers.clear()
                        notifyDataSetChanged()
                    } else {
                        selectedIds.clear()
                        selectedMembers.clear()
                        selectedIds.add(id)
                        selectedMembers.add(clickBean)
                        notifyDataSetChanged()
                    }
                } else {
                    if (selectedIds.contains(id)) {
                        selectedIds.remove(id)
                        selectedMembers.remove(clickBean)
                    } else {
                        selectedIds.add(id)
                        selectedMembers.add(clickBean)
                    }
                    notifyItemChanged(holder.adapterPosition)
                }
                // Fires after the selection sets have been updated, on every click that passes the
                // guard.
                block?.invoke(clickBean, holder.adapterPosition)
            }
        }
    }

    private fun setKeySpan(spannableString: SpannableString, holder: CacheViewHolder) {
        key?.let {
            if (it.isNotEmpty()) {
                // Highlights only the first, case-sensitive occurrence of the key.
                if (spannableString.contains(it)) {
                    val start = spannableString.indexOf(it)
                    val color = ContextCompat.getColor(holder.itemView.context, R.color.cooperate_color_fachan_blue)
                    val span = ForegroundColorSpan(color)
                    spannableString.setSpan(span, start, start + it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coop_select_member, parent, false))
    }

    fun setOnItemClickListener(block: (MemberBean, Int) -> Unit) {
        this.block = block
    }

    fun setupKey(key: String) {
        this.key = key
    }

    /**
     * JvmName keeps this getter from clashing with getSelectedMember on the JVM.
     */
    val selectedMember: ArrayList<MemberBean> @JvmName("selectedMemberProp") get() = getSelectedMember()
    /**
     * Returns a new list each call, in HashSet iteration order rather than list order.
     */
    fun getSelectedMember(): ArrayList<MemberBean> {
        return selectedMembers.toCollection(arrayListOf<MemberBean>())
    }
}
