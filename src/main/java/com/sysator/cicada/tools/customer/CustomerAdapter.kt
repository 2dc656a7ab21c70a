/*
 * Binds CustomerBean items to list rows for one customer category and routes a tap on a row to the
 * screen that category needs. The customerType passed at construction is compared with the
 * companion constants: while binding it picks the label for the person-in-charge field, and on
 * click it decides whether the row opens a situation-record form or the customer details.
 * onCreateViewHolder builds each row once, styles it and installs the click handler;
 * onBindViewHolder refills the row's text each time it is shown, so any view that one branch
 * changes must be reset by the other branches.
 */
package com.sysator.cicada.tools.customer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.tools.customer.details.CustomerDetailsActivity
import com.sysator.cicada.tools.customer.record.create.CreateSituationRecordActivity

/**
 * context must be a BaseActivity, because the click handler casts it to one to start the next
 * screen.
 */
class CustomerAdapter(
    val context: Context,
    val customerType: String
) : AutoRefreshAdapter<CacheViewHolder, CustomerBean>() {
    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val customerBean = get(position)
        holder.containerView.findViewById<TextView>(R.id.txtName).text =
            customerBean.name
        // Rows in the CUSTOMER_HIGH_SEAS list get the person_in_charge_customary label, and all
        // other types get person_in_charge.
        holder.containerView.findViewById<TextView>(R.id.txtChargePersonKey).text =
            context.getString(if (customerType == CUSTOMER_HIGH_SEAS) R.string.person_in_charge_customary else R.string.person_in_charge)

        holder.containerView.findViewById<TextView>(R.id.txtOperationType).text =
            customerBean.statusName

        holder.containerView.findViewById<TextView>(R.id.txtCustomerTagValue).text =
            customerBean.tagName

        holder.containerView.findViewById<TextView>(R.id.txtChargePersonValue).text =
            customerBean.chargePersonName

        holder.containerView.findViewById<TextView>(R.id.txtFollowUpTimeValue).text =
            customerBean.followTime

        holder.containerView.findViewById<TextView>(R.id.txtNextFollowUpTimeValue).text =
            customerBean.nextFollowTime

        // The item's own type, not customerType, picks the extra line: 3 shows the related project
        // count, 1 shows the text from putHighSeaTime, and any other value hides the group.
        when(customerBean.type){
            3->{
                holder.containerView.findViewById<Group>(R.id.groupRelationProjects).isVisible=true
                holder.containerView.findViewById<TextView>(R.id.txtRelationProjectsKey).text = "关联项目:"
                // A count of 0 shows "无"; a count of 4 shows "4".
                holder.containerView.findViewById<TextView>(R.id.txtRelationProjectsValue).text =  if (customerBean.count==0) "无" else customerBean.count.toString()
            }
            1->{
                holder.containerView.findViewById<Group>(R.id.groupRelationProjects).isVisible=true
                holder.containerView.findViewById<TextView>(R.id.txtRelationProjectsKey).text = "丢公海时间:"
                holder.containerView.findViewById<TextView>(R.id.txtRelationProjectsValue).text =customerBean.putHighSeaTime
            }
            else->{
                // Hiding is needed because rows are recycled; without it, a row last bound to type
                // 1 or 3 would keep showing the old value.
                holder.containerView.findViewById<Group>(R.id.groupRelationProjects).isVisible=false
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val holder = CacheViewHolder(
            LayoutInflater.from(context).inflate(R.layout.customer_follow_up_item, parent, false)
        )
        holder.itemView.run {
            background =
                ShadowDrawableHelper.allRadiusDrawable(context, background)
            // The position is read from holder.adapterPosition when the tap happens rather than
            // captured here, since this holder is later rebound to other items.
            singleClick {
                // A null id is passed on as an empty string.
                val id = get(holder.adapterPosition).id ?: ""
                // CUTSOMER_FOLLOW rows open CreateSituationRecordActivity with the item's contact
                // list; every other type opens CustomerDetailsActivity, whose last argument is
                // true only for CUSTOMER_SIGING.
                if (customerType == CUTSOMER_FOLLOW) {
                    (context as BaseActivity).startActivityWithTransition(
                        CreateSituationRecordActivity.newIntent(
                            context,
                            id,
                            get(holder.adapterPosition).contactInfos
                        ), 544
                    )
                } else {
                    (context as BaseActivity).startActivityWithTransition(
                        CustomerDetailsActivity.newIntent(
                            context,
                            id,
                            customerType,
                            customerType == CUSTOMER_SIGING
                        ), 547
                    )
                }

            }
        }
        return holder
    }

    companion object {
        //客户池
        const val CUSTOMER_HIGH_SEAS = "1"

        //客户开发
        const val CUSTOMER_DEVELOP = "2"

        //客户跟进
        const val CUTSOMER_FOLLOW = "4"

        const val CUSTOMER_SIGING = "3"
    }
}
