/*
 * Forwards customer actions from the view to the module and sends each result back to the view.
 * Every request gets a DisposableSubscriberAdapter, which is registered with addDisposable.
 * Creating a type "1" customer takes two steps: the returned customer_id is put into the
 * organization data, and that data is uploaded before the view is told creation finished. A type
 * "2" customer reports at once.
 */
package com.sysator.cicada.tools.customer.create

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CheckCustomerExistResponse
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.CreateCustomerBean
import com.sysator.cicada.tools.customer.search_organization_info.Data
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

class CreateCustomerPresenter(view: CreateCustomerContract.View, module:
CreateCustomerContract.Module) : BasePresenterImpl<CreateCustomerContract.View,CreateCustomerContract.Module>(view, module), CreateCustomerContract.Presenter{


    override fun subscribe() {
        // Starting up always loads case types with the scope "1".
        onLoadCaseType("1")
    }


    override fun checkContactExist(name: String?, contactInfos: ArrayList<ContactsInfoBean>) {
        // A null name skips the check entirely, so neither continueCreateCustomer nor
        // showExistError is called.
        if (name != null) {
            module.checkContactExist(name,contactInfos,object : DisposableSubscriberAdapter<CheckCustomerExistResponse>(view, true){
                override fun onNext(t: CheckCustomerExistResponse?) {
                    //不存在重复客户，继续创建
                    if( t?.exists == false){
                        view.continueCreateCustomer()
                    }else{
                        // This branch is reached when exists is true or null; with no repeat list
                        // to show, no view method runs.
                        if( t?.customerRepeatInfoList ==null ||t.customerRepeatInfoList.isEmpty()){

                        }else{
                            view.showExistError(name,t.customerRepeatInfoList)
                        }
                    }
                }
            }.also { addDisposable(it) })
        }
    }

    override fun searchOrganization(keyWord: String) {
        module.loadOrganizationInfo(keyWord,object : DisposableSubscriberAdapter<OrganizationSearchBean>(view,true){
            override fun onNext(t: OrganizationSearchBean) {
               view.showOrganizationInfo(t)
            }
        }.also { addDisposable(it) })
    }

    /**
     * Called from createCustomer after the new customer_id has been copied into the organization
     * data; success ends the flow with responseCreateCustomer.
     */
    fun uploadOrganizationData(organization:OrganizationSearchBean){
        module.uploadOrganizationInfo(organization,object : DisposableSubscriberAdapter<Data>(view,true){
            override fun onNext(t: Data) {
                view.responseCreateCustomer()
            }
        }.also { addDisposable(it) })
    }


    override fun onLoadCaseType(projectScope: String) {
        val subscriber = object :DisposableSubscriberAdapter<ProjectCreateListBean>(view,true){
            override fun onNext(t: ProjectCreateListBean) {
                view.showProjectScope(t)

            }
        }
        // The subscriber is registered before the module receives it, so it is tracked from the
        // start of the request.
        addDisposable(subscriber)
        module.loadCaseType(projectScope,subscriber)
    }

    override fun createCustomer(customerBean: CreateCustomerBean) {
        module.requestCreateCustomer(customerBean,object : DisposableSubscriberAdapter<CustomerId>(view,true){
            override fun onNext(t: CustomerId?) {
                when(customerBean.customType){
                    "1" -> {
                        // For type "1", organizationSearchBean must be non-null or the !! below
                        // throws. A null response sets customer_id to null. A customType other
                        // than "1" or "2" leaves the view without a response.
                        customerBean.organizationSearchBean?.customer_id = t?.customer_id
                        uploadOrganizationData(customerBean.organizationSearchBean!!)
                    }
                    "2" ->{view.responseCreateCustomer()}
                }

            }

        }.also { addDisposable(it) })

    }


}
