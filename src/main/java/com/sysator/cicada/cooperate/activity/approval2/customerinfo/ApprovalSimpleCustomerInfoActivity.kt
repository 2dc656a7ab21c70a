/*
 * Shows a read-only customer summary taken from a CustomerDetail passed in the starting Intent.
 * The companion's buildIntent sets up the launch, and initView reads the extra back and turns it
 * into title/value rows for a RecyclerView. Organization and personal customers get different row
 * sets. Contacts are inflated into a separate linear container below the list.
 */
package com.sysator.cicada.cooperate.activity.approval2.customerinfo

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.cooperate.entity.CustomerDetail
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.activity_coop_approval_customer_simple.*

class ApprovalSimpleCustomerInfoActivity : BaseActivity() {

    companion object {

        /**
         * Holds the detail passed to the latest buildIntent call; initView reads the intent extra
         * instead, so each screen shows the value it was started with.
         */
        private var customerDetail: CustomerDetail? = null

        private const val CUSTOMER_INFO = "customer_info"

        /**
         * Callers must start the screen through this method so the extra key matches what initView
         * reads; the putExtra overload it resolves to means CustomerDetail is Parcelable or
         * Serializable.
         */
        fun buildIntent(context: Context, customerDetail: CustomerDetail): Intent {
            this.customerDetail = customerDetail
            return Intent(
                context,
                ApprovalSimpleCustomerInfoActivity::class.java
            ).putExtra(CUSTOMER_INFO, customerDetail)
        }

    }

    override fun initView() {
        iftTitle.text = "客户信息"
        iftActionLeft.apply {
            setIcon(0, 18, getString(R.string.icon_left_allow))
            singleClick {
                onBackPressed()
            }
        }

        val baseInfo = arrayListOf<Pair<String, String>>()

        // The safe cast gives null when the extra is absent or of another type; then both run
        // blocks are skipped, the list is empty and no contacts are added.
        val customerDetail = intent.extras?.get(CUSTOMER_INFO) as? CustomerDetail

        customerDetail?.run {
            // Organization customers get six identity rows and others get four; both then get the
            // two person rows below, so the list has eight or six entries.
            if (isOrganizationCustomer) {
                baseInfo += Pair("机构名称", name ?: "")
                baseInfo += Pair("客户状态", statusName ?: "")
                baseInfo += Pair("来源", source ?: "")
                baseInfo += Pair("统一社会信用代码", creditNo ?: "")
                baseInfo += Pair("法定代表人", orgHeaderPersonName ?: "")
                baseInfo += Pair("注册地址", address ?: "")
            } else {
                baseInfo += Pair("姓名", name ?: "")
                baseInfo += Pair("客户状态", statusName ?: "")
                baseInfo += Pair("来源", source ?: "")
                baseInfo += Pair("身份证号码", personalIDCard ?: "")
            }

            // Each username is followed by the one-character separator, and deleting the last
            // character strips the trailing one: users A and B give "A、B、", then "A、B". A null or
            // empty list gives "".
            baseInfo += Pair("负责人", StringBuilder().apply {
                chargePerson?.forEach {
                    append(it.username).append("、")
                }
            }.run {
                if (isNotEmpty()) {
                    delete(length - 1, length)
                    toString()
                } else ""
            })

            // Joined the same way as the row above, so a customer without participants still shows
            // the row with an empty value.
            baseInfo += Pair("参与人", StringBuilder().apply {
                participantPerson?.forEach {
                    append(it.username).append("、")
                }
            }.run {
                if (isNotEmpty()) {
                    delete(length - 1, length)
                    toString()
                } else ""
            })
        }


        object : AutoRefreshAdapter<CacheViewHolder, Pair<String, String>>() {

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): CacheViewHolder =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coop_approval_base_info, parent, false).run {
                        CacheViewHolder(this)
                    }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val infoData = get(position)

                holder.containerView.findViewById<TextView>(R.id.tvBaseInfoTitle).text =
                    infoData.first

                holder.containerView.findViewById<TextView>(R.id.tvBaseInfoValue).text =
                    infoData.second

            }

        }.apply {
            rvBaseInfo.layoutManager = LinearLayoutManager(this@ApprovalSimpleCustomerInfoActivity)
            rvBaseInfo.adapter = this
            // The rows are set only after the layout manager and adapter are in place, and they
            // keep the order in which they were added.
            refresh(baseInfo)
        }

        customerDetail?.contacts?.forEach {
            val contactInfo = LayoutInflater.from(this@ApprovalSimpleCustomerInfoActivity)
                .inflate(R.layout.item_approval_customer_contact, llContactInfo, false)
            contactInfo.findViewById<TextView>(R.id.nameValue).text = it.contactName
            contactInfo.findViewById<TextView>(R.id.tvNumberValue).text = it.contractPhone

            llContactInfo.addView(contactInfo)
        }

    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_coop_approval_customer_simple
}
