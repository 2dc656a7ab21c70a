/*
 * Displays one customer's details as a read-only list of label/value rows inside a RecyclerView.
 * The customer arrives as a parcelable extra written by newIntent. initView either asks the
 * presenter for organization details, when the customer has an id, or decides locally between
 * organization ("1") and personal ("2") display. Both paths set customerType, and for
 * organizations orgBean or orgBeanLocal, before calling showInfo, which builds the rows and pushes
 * them into the AutoRefreshAdapter held inside thisAdapter. onBindViewHolder then renders each row
 * and marks the start of every contact block with a divider.
 */
package com.sysator.cicada.lawcase.create.project.customer.details

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.tools.customer.create.CreateCustomerOrganizationBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBeanItem
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * Acts as the View side of the contract: the presenter built in createPresenter calls
 * responseOrganizationDetails back after getOrganizationDetails completes.
 */
class ProjectCustomerDetailsActivity : PresenterActivity<ProjectCustomerDetailsContract.Presenter>(), ProjectCustomerDetailsContract.View {

    /**
     * Read once on first access. It is null when the intent has no extra under KEY_CUSTOMER_INFO;
     * then initView takes neither path and showInfo returns early.
     */
    private val customerBean by lazy {
        intent.getParcelableExtra<CustomerInfoDetailsBean>(KEY_CUSTOMER_INFO)
    }

    private val adapter : ProjectCustomerDetailsAdapter by lazy { ProjectCustomerDetailsAdapter(this, customerBean) }

    override fun createPresenter(): ProjectCustomerDetailsContract.Presenter = ProjectCustomerDetailsPresenter(this, ProjectCustomerDetailsModule())

    override fun getContentViewLayoutId(): Int = contentViewLayoutId

    /**
     * Sets up the title bar, then picks one data source: a non-empty id means remote details,
     * otherwise the bean's own fields decide the type. Any exception raised while choosing is
     * printed and not rethrown.
     */
    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text = "客户信息"
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick {
                onBackPressed()
            }
        }

        try {
            val id = customerBean?.id
            // An id that is null or empty skips the network request and falls through to the local
            // decision below.
            if(id != null && id.isNotEmpty()){
                //网络数据
                presenter.getOrganizationDetails(id)
                // Returning here leaves rendering to responseOrganizationDetails, which the
                // presenter calls later.
                return
            }

            val customerBean = customerBean
            if(customerBean != null){
                // A null customType falls back to the current customerType, so the personal check
                // below still runs.
                val customType = customerBean.customType ?: customerType
                if(customType.isNotEmpty()){
                    // Only an explicit customType of "1" with a non-empty organization name shows
                    // the organization layout. A null customType or a missing name falls through
                    // to the personal check.
                    if (customerBean.customType == "1") {
                        val name = customerBean.organizationSearchBean?.name ?: ""
                        if(name!=null&&name!="") {
                            customerType = "1"
                            orgBeanLocal = customerBean.organizationSearchBean
                            showInfo(network = false)
                            return

                        }
                    }
                    val name_person = customerBean.name
                    // A customer with neither a usable organization name nor a personal name is
                    // not rendered at all.
                    if(name_person!=null&&name_person!=""){
                        customerType = "2"
                        showInfo(network = false)
                        return

                    }
                }
            }
        }catch (e : Exception){
            e.printStackTrace()
        }



    }

    /**
     * An item with a non-empty customer_id sets type "1" and becomes orgBean; any other item sets
     * type "2", so the last item decides customerType. Example: items [A with customer_id, B
     * without] leave orgBean = A but customerType = "2", which shows the personal layout. An empty
     * result leaves customerType at its previous value.
     */
    override fun responseOrganizationDetails(t: OrganizationDetailBean) {
        t.forEach {
            customerType = if(it.customer_id!=null&& it.customer_id!=""){
                orgBean = it
                "1"
            }else "2"

        }

        showInfo(true)
    }

    /**
     * Organization details from the network response; showInfo reads them only when network is
     * true.
     */
    private var orgBean : OrganizationDetailBeanItem? = null
    /**
     * Organization details carried in the intent's bean; showInfo reads them only when network is
     * false.
     */
    private var orgBeanLocal : OrganizationSearchBean? = null

    /**
     * Builds the row list for the current customerType and appends it to the adapter; a
     * customerType other than "1" or "2" renders nothing. The customer name and contact rows come
     * from the intent bean, even on the network path.
     */
    private fun showInfo(network : Boolean){
        val customerBean = customerBean ?: return
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ProjectCustomerDetailsActivity)
            if (customerType == "1" ) {

                setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.white
                    )
                )

                // Inside apply, adapter is the RecyclerView's property, not the activity's own
                // adapter field.
                adapter = thisAdapter

                // 自动刷新数据适配器
                var wrapped : RecyclerView.Adapter<*>? = thisAdapter
                while (wrapped is AbsAdapterWrapper<*> && wrapped !is AutoRefreshAdapter<*, *>) {
                    wrapped = (wrapped as AbsAdapterWrapper<*>).wrappedAdapter
                }
                @Suppress("UNCHECKED_CAST")
                val dataAdapter = wrapped as? AutoRefreshAdapter<CacheViewHolder, CreateCustomerOrganizationBean>
                    ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")

                // 数据处理
                val orgList : MutableList<CreateCustomerOrganizationBean> =  mutableListOf()

                // Row order is type, name, six organization rows, then eight rows per contact.
                // Example: an organization with one contact yields 1 + 1 + 6 + 8 = 16 rows.
                if(customerType == "1"){
                    val textVal = getString(R.string.organization)
                    orgList.add(CreateCustomerOrganizationBean("客户类型",textVal))
                }else if(customerType == "2"){
                    val textVal = getString(R.string.personal)
                    orgList.add(CreateCustomerOrganizationBean("客户类型",textVal))
                }
                orgList.add(CreateCustomerOrganizationBean("客户名称",customerBean.name))
                if(customerType == "1"){
                    // network picks orgBean, set in responseOrganizationDetails; otherwise it
                    // picks orgBeanLocal, set in initView. A null source gives null values, which
                    // onBindViewHolder shows as "无".
                    val textVal = if(network) {
                        orgBean?.regist_mobile
                    }else orgBeanLocal?.regist_mobile
                    orgList.add(CreateCustomerOrganizationBean("注册电话",textVal))
                    val textVal2 = if(network) {
                        orgBean?.address
                    }else orgBeanLocal?.address
                    orgList.add(CreateCustomerOrganizationBean("注册地址", textVal2))
                    val textVal3 = if(network) {
                        orgBean?.oper_name
                    }else orgBeanLocal?.oper_name
                    orgList.add(CreateCustomerOrganizationBean("法定代表人",textVal3))
                    val textVal4 = if(network) {
                        orgBean?.credit_no
                    }else orgBeanLocal?.credit_no
                    orgList.add(CreateCustomerOrganizationBean("统一社会\n信用代码",textVal4))
                    val textVal5 = if(network) {
                        orgBean?.regist_capi
                    }else orgBeanLocal?.regist_capi
                    orgList.add(CreateCustomerOrganizationBean("注册资本",textVal5))
                    val textVal6 = if(network) {
                        orgBean?.scope
                    }else orgBeanLocal?.scope
                    orgList.add(CreateCustomerOrganizationBean("经营范围",textVal6))
                }

                // Each contact adds the same eight rows, and the first is labelled "联系人" so
                // onBindViewHolder can draw the block divider above it. A null contactInfos adds
                // none.
                customerBean.contactInfos?.forEach {
                    orgList.add(CreateCustomerOrganizationBean("联系人",it.contactName))
                    orgList.add(CreateCustomerOrganizationBean("联系电话",it.contactPhone))
                    orgList.add(CreateCustomerOrganizationBean("职位",it.position))
                    orgList.add(CreateCustomerOrganizationBean("身份证号",it.identificationNumber))
                    orgList.add(CreateCustomerOrganizationBean("邮箱",it.email))
                    orgList.add(CreateCustomerOrganizationBean("住址",it.address))
                    orgList.add(CreateCustomerOrganizationBean("邮寄地址",it.mailAddress))
                    orgList.add(CreateCustomerOrganizationBean("其他",it.otherInfo))
                }

                dataAdapter.addAll(orgList)

            } else if(customerType == "2" ){

                setBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.white
                    )
                )

                adapter = thisAdapter

                // 自动刷新数据适配器
                var wrapped : RecyclerView.Adapter<*>? = thisAdapter
                while (wrapped is AbsAdapterWrapper<*> && wrapped !is AutoRefreshAdapter<*, *>) {
                    wrapped = (wrapped as AbsAdapterWrapper<*>).wrappedAdapter
                }
                @Suppress("UNCHECKED_CAST")
                val dataAdapter = wrapped as? AutoRefreshAdapter<CacheViewHolder, CreateCustomerOrganizationBean>
                    ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")

                // 数据处理
                val organizationData : MutableList<CreateCustomerOrganizationBean> =  mutableListOf()

                if(customerType == "1"){
                    val textVal = getString(R.string.organization)
                    organizationData.add(CreateCustomerOrganizationBean("客户类型",textVal))
                }else if(customerType == "2"){
                    val textVal = getString(R.string.personal)
                    organizationData.add(CreateCustomerOrganizationBean("客户类型",textVal))
                }

                // Personal rows are only the type and the name, followed by the contact rows.
                // Example: two contacts give 2 + 16 = 18 rows.
                organizationData.add(CreateCustomerOrganizationBean("客户名称",customerBean.name))

                // Same eight rows per contact as in the organization branch, so the divider logic
                // in onBindViewHolder applies unchanged.
                customerBean.contactInfos?.forEach {
                    organizationData.add(CreateCustomerOrganizationBean("联系人",it.contactName))
                    organizationData.add(CreateCustomerOrganizationBean("联系电话",it.contactPhone))
                    organizationData.add(CreateCustomerOrganizationBean("职位",it.position))
                    organizationData.add(CreateCustomerOrganizationBean("身份证号",it.identificationNumber))
                    organizationData.add(CreateCustomerOrganizationBean("邮箱",it.email))
                    organizationData.add(CreateCustomerOrganizationBean("住址",it.address))
                    organizationData.add(CreateCustomerOrganizationBean("邮寄地址",it.mailAddress))
                    organizationData.add(CreateCustomerOrganizationBean("其他",it.otherInfo))
                }

                dataAdapter.addAll(organizationData)

            }

        }

    }


    /**
     * Display type: "1" means organization and "2" means personal. initView or
     * responseOrganizationDetails sets it before showInfo reads it, and the "2" default is also
     * the fallback for a null customType in initView.
     */
    private var customerType : String = "2"

    private val contentViewLayoutId : Int = R.layout.activity_project_customer_details

    /**
     * Created on first use as a StatusWrapper whose client is the AutoRefreshAdapter holding the
     * rows. The overridden list methods only delegate to the superclass.
     */
    private val thisAdapter : StatusWrapper<CacheViewHolder> by lazy {
            StatusWrapper<CacheViewHolder>().apply {
            setClient(object : AutoRefreshAdapter<CacheViewHolder,CreateCustomerOrganizationBean>(){
                override fun contains(element: CreateCustomerOrganizationBean): Boolean {
                    return super.contains(element)
                }

                override fun indexOf(element: CreateCustomerOrganizationBean): Int {
                    return super.indexOf(element)
                }

                override fun lastIndexOf(element: CreateCustomerOrganizationBean): Int {
                    return super.lastIndexOf(element)
                }

                override fun remove(element: CreateCustomerOrganizationBean): Boolean {
                    return super.remove(element)
                }

                override fun removeAt(index: Int): CreateCustomerOrganizationBean {
                    return super.removeAt(index)
                }


                // Every row uses the same layout, so viewType is ignored.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                    return CacheViewHolder(layoutInflater.inflate(R.layout.view_create_customer_organization_type, parent, false))
                }

                override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                    val bean = get(position)

                    // A "联系人" row begins a contact block, so only that row shows the large
                    // divider. Setting GONE for all other rows clears a divider left on a recycled
                    // view.
                    if (bean.name == "联系人") {
                        holder.containerView.findViewById<View>(R.id.bigDividerOrganization).visibility = View.VISIBLE
                    } else {
                        holder.containerView.findViewById<View>(R.id.bigDividerOrganization).visibility = View.GONE
                    }

                    holder.containerView.findViewById<TextView>(R.id.txtCustomerOrganizationInfoNameKey).text = bean.name
                    // An empty or null value is replaced with "无" and written back into the bean,
                    // so later binds of the same row also see "无".
                    bean.value = if(TextUtils.isEmpty(bean.value)) "无" else bean.value
                    holder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoNameValue).setText(bean.value)
                }
            })
        }
    }

    companion object {

        /**
         * newIntent writes the extra under this key and customerBean reads it back, so both must
         * use the same value.
         */
        private const val KEY_CUSTOMER_INFO = "customer_info"

        /**
         * Callers open this screen through this intent, which puts the bean under
         * KEY_CUSTOMER_INFO where customerBean expects it.
         */
        fun newIntent(context: Context, customerInfoDetailBean: CustomerInfoDetailsBean): Intent = Intent(context, ProjectCustomerDetailsActivity::class.java).apply {
            putExtra(KEY_CUSTOMER_INFO, customerInfoDetailBean)
        }
    }
}
