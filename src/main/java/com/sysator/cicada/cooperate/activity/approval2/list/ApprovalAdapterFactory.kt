/*
 * Builds the adapter for the fragment's list of approval records: each row shows the creator's
 * avatar, a title line, the time, a state label, an optional reason and up to four action buttons,
 * and each button tap calls back into the fragment. Each call to invoke returns a new adapter.
 * onCreateViewHolder saves the state label's default text colors in the label's tag, and
 * onBindViewHolder reads them back when sourceType is 1, so holders must come from this adapter's
 * own onCreateViewHolder. Every click handler looks up the holder's current position when tapped,
 * so recycled holders act on the record they now show.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.cooperate.entity.ApprovalRecordV2
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.glide.loadAvatar
import kotlinx.android.synthetic.main.item_home_approval_list_2.view.*

class ApprovalAdapterFactory(private val fragment: HomeApprovalListFragmentV2) :
    () -> AutoRefreshAdapter<CacheViewHolder, ApprovalRecordV2> {
    @SuppressLint("SetTextI18n")
    override fun invoke(): AutoRefreshAdapter<CacheViewHolder, ApprovalRecordV2> =
        object : AutoRefreshAdapter<CacheViewHolder, ApprovalRecordV2>() {
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                get(position).apply {
                    // Pass and reject buttons first follow isUserCanOperate alone; the status
                    // branches below may set them again.
                    val canOpt = isUserCanOperate
                    val viewOptVis = if (canOpt) View.VISIBLE else View.GONE
                    holder.containerView.txtPass.visibility = viewOptVis
                    holder.containerView.txtRebut.visibility = viewOptVis
                    holder.containerView.txtName.paint?.isFakeBoldText = true
                    holder.containerView.txtState.paint?.isFakeBoldText = true
                    holder.containerView.txtRebut.isSelected = true
                    createUser?.apply {
                        holder.containerView.iftAvatar.loadAvatar(this)
                    }
                    // For example, sourceType 1 with username "A" and type name "报销" gives
                    // "A发起的报销". Any other sourceType, or a null username, puts "我" in place of the
                    // name.
                    holder.containerView.txtUsername.text =
                        "${(if (fragment.sourceType == 1) createUser?.username else null) ?: "我"}发起的${approvalTypeName ?: ""}"
                    holder.containerView.txtName.text = eventName
                    // The "-" to "." and "T" to " " replacements, then dropping the last three
                    // characters, turn a value shaped "yyyy-MM-ddTHH:mm:ss" into "yyyy.MM.dd
                    // HH:mm". A null createDate gives an empty string.
                    holder.containerView.txtTime.text =
                        "${createDate?.replace("-", ".")?.replace("T", " ")
                            ?.let { time -> time.subSequence(0, time.length - 3) } ?: ""}"
                    holder.containerView.txtState.text = getStateName(fragment.sourceType)
                    // This block runs only when the inflated layout gives a non-null txtReason.
                    if( holder.containerView.txtReason  !=null){
                        // A null or empty remark hides the reason line; otherwise the line is
                        // shown with the "原因：" prefix.
                        if(remark.isNullOrEmpty()){
                            holder.containerView.txtReason .visibility = View.GONE
                        }else{
                            holder.containerView.txtReason .text = "原因：${remark ?: ""}"
                            holder.containerView.txtReason .visibility = View.VISIBLE
                        }
                    }
                    // With sourceType 1 the state comes from currentApprovalStatus, not
                    // approvalStatus, and only status 1 recolors the state and sets the buttons.
                    // Otherwise the state keeps the layout's default color, and the buttons keep
                    // the values set above or from an earlier bind.
                    if (fragment.sourceType == 1) {
                        // The default colors saved in the tag at creation are put back first, so a
                        // recycled holder does not keep the accent color from an earlier row whose
                        // status was 1.
                        holder.containerView.txtState.setTextColor(holder.containerView.txtState.tag as ColorStateList)
                        if (currentApprovalStatus == 1) {
                            holder.containerView.txtState.setTextColor(
                                ContextCompat.getColor(
                                    fragment.activityOrThrowable,
                                    R.color.colorAccent
                                )
                            )
                            // Inside this branch sourceType is already 1, so only isUserCanOperate
                            // decides which buttons show.
                            if (fragment.sourceType == 1 && isUserCanOperate) {
                                holder.containerView.txtRebut.visibility = View.VISIBLE
                                holder.containerView.txtPass.visibility = View.VISIBLE
                                holder.containerView.txtUrge.visibility = View.GONE
                                holder.containerView.mTvResetApply.visibility = View.GONE
                            } else {
                                holder.containerView.txtRebut.visibility = View.GONE
                                holder.containerView.txtPass.visibility = View.GONE
                                holder.containerView.txtUrge.visibility = View.GONE
                                holder.containerView.mTvResetApply.visibility = View.GONE
                            }
                        }

                    } else when (approvalStatus) {
                        // Status 1 shows only the urge button. Status 2 shows no buttons. Any
                        // other value shows only the re-apply button. Each case also sets its own
                        // state color.
                        1 -> {//进行中
                            holder.containerView.txtState.setTextColor(
                                ContextCompat.getColor(
                                    fragment.activityOrThrowable,
                                    R.color.colorAccent
                                )
                            )
                            holder.containerView.txtRebut.visibility = View.GONE
                            holder.containerView.txtPass.visibility = View.GONE
                            holder.containerView.txtUrge.visibility = View.VISIBLE
                            holder.containerView.mTvResetApply.visibility = View.GONE
                        }
                        2 -> {//通过
                            holder.containerView.txtState.setTextColor(
                                ContextCompat.getColor(
                                    fragment.activityOrThrowable,
                                    R.color.colorRight
                                )
                            )
                            holder.containerView.txtRebut.visibility = View.GONE
                            holder.containerView.txtPass.visibility = View.GONE
                            holder.containerView.txtUrge.visibility = View.GONE
                            holder.containerView.mTvResetApply.visibility = View.GONE
                        }
                        else -> {//驳回
                            holder.containerView.txtState.setTextColor(
                                ContextCompat.getColor(
                                    fragment.activityOrThrowable,
                                    R.color.colorError
                                )
                            )
                            holder.containerView.txtRebut.visibility = View.GONE
                            holder.containerView.txtPass.visibility = View.GONE
                            holder.containerView.txtUrge.visibility = View.GONE
                            holder.containerView.mTvResetApply.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // Listeners are attached once for each holder here, not on every bind.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val viewHolder = CacheViewHolder(
                    LayoutInflater.from(fragment.activityOrThrowable)
                        .inflate(R.layout.item_home_approval_list_2, parent, false)
                )
                // Holds the layout's original ColorStateList for the sourceType 1 reset in
                // onBindViewHolder.
                viewHolder.containerView.txtState.tag = viewHolder.containerView.txtState.textColors
                // The position is mapped with getWrappedPosition from the RecyclerView's attached
                // adapter and fragment.adapter. A null result, or one outside 0 until itemCount
                // (such as a holder no longer bound), ends the handler with no action.
                viewHolder.itemView.singleClick {
                    fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter
                        ?.getWrappedPosition(fragment.adapter, viewHolder.adapterPosition)
                        ?.takeIf { position -> position in 0 until itemCount }
                        ?.let { position -> get(position) }
                        ?.apply {
                            fragment.jumpToDetailPage(this)
                        }
                }
                viewHolder.containerView.txtPass.singleClick {
                    fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter
                        ?.getWrappedPosition(fragment.adapter, viewHolder.adapterPosition)
                        ?.takeIf { position -> position in 0 until itemCount }
                        ?.let { position -> get(position) }
                        ?.apply {
                            // Pass sends code 1 to loadProcess; the reject handler below sends 2
                            // for the same record.
                            fragment.loadProcess(this, 1)
                        }
                }
                viewHolder.containerView.txtRebut.singleClick {
                    fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter
                        ?.getWrappedPosition(fragment.adapter, viewHolder.adapterPosition)
                        ?.takeIf { position -> position in 0 until itemCount }
                        ?.let { position -> get(position) }
                        ?.apply {
                            fragment.loadProcess(this, 2)
                        }
                }
                viewHolder.containerView.txtUrge.singleClick {
                    //催办
                    fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter
                        ?.getWrappedPosition(fragment.adapter, viewHolder.adapterPosition)
                        ?.takeIf { position -> position in 0 until itemCount }
                        ?.let { position -> get(position) }
                        ?.apply {
                            // The value is set before either call. The re-apply handler sets 1
                            // before the same loadFinanceDetail call, so this field is what tells
                            // the two requests apart.
                            fragment.requestFinanceDetailFor = 2
                            if (approvalType == 11) {
                                // Type 11 records are urged directly by id and skip the finance
                                // detail load.
                                fragment.financePresenter.urgeProject(id)
                            } else {
                                fragment.loadFinanceDetail(this)
                            }
                        }

                }
                viewHolder.containerView.mTvResetApply.singleClick {
                    //重新申请
                    fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter
                        ?.getWrappedPosition(fragment.adapter, viewHolder.adapterPosition)
                        ?.takeIf { position -> position in 0 until itemCount }
                        ?.let { position -> get(position) }
                        ?.apply {
                            fragment.requestFinanceDetailFor = 1
                            // Re-apply always goes through loadFinanceDetail, whatever the
                            // approval type.
                            fragment.loadFinanceDetail(this)
                        }
                }
                return viewHolder
            }
        }
}
