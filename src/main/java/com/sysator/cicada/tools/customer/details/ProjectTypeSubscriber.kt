/*
 * Receives project types from an Rx stream and lets the user pick one in a bottom popup. The
 * chosen type's name, id and detail type go into the intent that opens the create-project screen.
 * The current customer is added only when its data is complete. Errors show a toast, and
 * completion does nothing.
 */
package com.sysator.cicada.tools.customer.details

import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.cooperate.activity.create.CreateProjectActivity
import com.sysator.cicada.cooperate.entity.CustomerContractInfo
import com.sysator.cicada.cooperate.entity.CustomerDetail
import com.sysator.cicada.tools.customer.CustomerDetailBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import io.reactivex.subscribers.DisposableSubscriber

class ProjectTypeSubscriber(
        private val activity: CustomerDetailsActivity
) : DisposableSubscriber<ArrayList<ProjectCreateBean>>() {

    override fun onNext(list: ArrayList<ProjectCreateBean>?) {
        // A null emission shows nothing, and each non-null list opens its own popup.
        list?.apply {
            BottomActionPopupWindow(activity).apply {
                // The items keep the list's order, so a tapped position indexes straight back into
                // it; a null name shows as an empty row.
                setItems(list.map { it.name ?: "" }.toCollection(ArrayList()))
                setItemCheckedListener { position ->
                    val customerList: ArrayList<CustomerDetailBean>
                    // 只有信息完整的客户才带入新建项目
                    if (activity.customerBean.id.isNullOrEmpty() || activity.customerBean.name.isNullOrEmpty() || activity.customerBean.contactInfos.isNullOrEmpty()) {
                        customerList = arrayListOf()
                    } else {
                        customerList = arrayListOf(activity.customerBean)
                    }
                    activity.startActivity(
                            CreateProjectActivity.buildIntent(
                                    activity,
                                    list[position].name ?: "",
                                    list[position].id ?: "", list[position].detailType ?: 1,
                                    customerList.map {
                                        // Only the contact list, id and name are filled; every
                                        // other field is passed as null.
                                        CustomerDetail(
                                                null,
                                                ArrayList(it.contactInfos.map {
                                                    // Each contact keeps only its name and phone.
                                                    CustomerContractInfo(
                                                            it.contactName,
                                                            it.contactPhone
                                                    )
                                                }),
                                                null,
                                                it.id,
                                                null,
                                                null,
                                                it.name,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null
                                        )
                                    }.toCollection(ArrayList())
                            )
                    )
                }
            }.show(activity.window.decorView)
        }
    }

    override fun onComplete() {}

    override fun onError(t: Throwable?) {
        // The error is neither logged nor rethrown; the user is only told to retry.
        ToastUtils.showToast("获取项目信心失败，请重试")
    }
}
