/*
 * Shows a read-only list of label and value rows describing one customer, built from parcelables
 * passed in the launching Intent. open() builds that Intent, and initView() reads the extras back.
 * initView() then walks the lazily created StatusWrapper down to the AutoRefreshAdapter it wraps
 * and fills it with CreateCustomerOrganizationBean rows. Type "1" also reads the organization
 * extra and adds nine rows in all, while type "2" adds only the type and name rows. When a row is
 * bound, a null or empty value is replaced with a placeholder string.
 */
package com.sysator.cicada.tools.customer.details

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.tools.customer.create.CreateCustomerOrganizationBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBeanItem
import com.sysator.cicada.view.iconfont.IconFontTextView

class CustomerInfoActivity : BaseActivity() {

    companion object {
        /**
         * Extra keys shared by open() and initView(); renaming one side breaks the lookup on the
         * other.
         */
        private const val CUSTOMER_TYPE = "customerType"
        private const val CUSTOMER_BEAN = "customerBean"
        private const val ORGANIZATION_DETAIL = "organizationDetailBeanItem"

        /**
         * Only returns the Intent, so the caller still has to start it. The organization extra is
         * read back only when customerType is "1"; with the default null, the extra is stored as
         * null.
         */
        fun open(
            context: Context,
            customerType: String,
            customerBean: CustomerInfoDetailsBean,
            organizationDetailBeanItem: OrganizationDetailBeanItem? = null
        ) =
            Intent(context, CustomerInfoActivity::class.java)
                .putExtra(CUSTOMER_TYPE, customerType)
                .putExtra(CUSTOMER_BEAN, customerBean)
                .putExtra(ORGANIZATION_DETAIL, organizationDetailBeanItem)
    }

    /**
     * Overwritten in initView() by the extra; "1" selects the organization layout of rows and "2"
     * the personal one.
     */
    private var customerType = "0"
    private lateinit var customerBean: CustomerInfoDetailsBean
    private lateinit var orgBean: OrganizationDetailBeanItem

    override fun getContentViewLayoutId() = R.layout.activity_custom_info

    override fun initView() {
        customerType = intent.getStringExtra(CUSTOMER_TYPE)
        when (customerType) {
            "1" -> orgBean = intent.getParcelableExtra(ORGANIZATION_DETAIL)
        }
        customerBean = intent.getParcelableExtra(CUSTOMER_BEAN)
        findViewById<IconFontTextView>(R.id.iftTitle).text = getString(R.string.customer_info)
        val iftActionLeft = findViewById<IconFontTextView>(R.id.iftActionLeft)
        iftActionLeft.setIcon(0, 14, getString(R.string.icon_left_allow))

        iftActionLeft.setOnClickListener {
            onBackPressed()
        }
        val customInfoRecyclerView = findViewById<RecyclerView>(R.id.customInfoRecyclerView)
        // First access here creates the lazy adapter, after the activity is set up, so
        // layoutInflater can be used inside it.
        customInfoRecyclerView.adapter = thisAdapter
        customInfoRecyclerView.layoutManager = LinearLayoutManager(customInfoRecyclerView.context)
        // Unwrap the adapter chain down to the AutoRefreshAdapter holding the items
        var client: RecyclerView.Adapter<*>? = thisAdapter
        while (client is AbsAdapterWrapper<*> && client !is AutoRefreshAdapter<*, *>) {
            client = client.wrappedAdapter
        }
        // The safe cast yields null if the chain ends somewhere else, and that null becomes the
        // exception below.
        @Suppress("UNCHECKED_CAST")
        val adapter = client as? AutoRefreshAdapter<CacheViewHolder, CreateCustomerOrganizationBean>
            ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
        val builder = mutableListOf<CreateCustomerOrganizationBean>()
        // For type "1" the first row holds the organization string, and for "2" the personal
        // string. Any other type adds no type row, so the list starts with the name row.
        when (customerType) {
            "1" -> builder.add(
                CreateCustomerOrganizationBean(
                    "客户类型",
                    getString(R.string.organization)
                )
            )
            "2" -> builder.add(
                CreateCustomerOrganizationBean(
                    "客户类型",
                    getString(R.string.personal)
                )
            )
        }
        builder.add(CreateCustomerOrganizationBean("客户名称", customerBean.name))
        if (customerType == "1") {
            builder.add(CreateCustomerOrganizationBean("注册电话", orgBean.regist_mobile))
            builder.add(CreateCustomerOrganizationBean("注册地址", orgBean.address))
            builder.add(CreateCustomerOrganizationBean("邮箱", customerBean.email))
            builder.add(CreateCustomerOrganizationBean("法定代表人", orgBean.oper_name))
            // The embedded newline splits this label over two lines in the row's TextView.
            builder.add(CreateCustomerOrganizationBean("统一社会\n信用代码", orgBean.credit_no))
            builder.add(CreateCustomerOrganizationBean("注册资本", orgBean.regist_capi))
            builder.add(CreateCustomerOrganizationBean("经营范围", orgBean.scope))
        }
        // Hands every row over in one call, in the order built above.
        adapter.addAll(builder)

    }

    private val thisAdapter
            by lazy {
                StatusWrapper<CacheViewHolder>().apply {
                    setClient(object :
                        AutoRefreshAdapter<CacheViewHolder, CreateCustomerOrganizationBean>() {
                        override fun onCreateViewHolder(
                            parent: ViewGroup,
                            viewType: Int
                        ) = CacheViewHolder(
                            layoutInflater.inflate(
                                R.layout.view_create_customer_organization_type,
                                parent,
                                false
                            )
                        )

                        // Views are looked up by id on each bind, from the holder's containerView.
                        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                            val item =
                                this[position]
                            // Visibility is set in both branches because a recycled holder keeps
                            // whatever visibility its earlier row left.
                            if (item.name == "联系人") {
                                holder.containerView.findViewById<View>(R.id.bigDividerOrganization).visibility =
                                    View.VISIBLE
                            } else {
                                holder.containerView.findViewById<View>(R.id.bigDividerOrganization).visibility =
                                    View.GONE
                            }
                            holder.containerView.findViewById<TextView>(R.id.txtCustomerOrganizationInfoNameKey).text =
                                item.name

                            // The placeholder is written back into the item itself, so a later
                            // bind of the same position finds the value already filled.
                            item.value = if (item.value.isNullOrEmpty()) "无" else item.value

                            holder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoNameValue).setText(
                                item.value
                            )
                        }
                    })
                }
            }


}
