/*
 * Holds a customer's details as parsed by Gson and moves them between Android components through a
 * Parcel. writeToParcel and Creator.createFromParcel share one format: fields go in constructor
 * order, each nullable list or Int is preceded by a 1 or 0 presence flag, and each present list
 * also by its size, followed by its elements written by their own writeToParcel. Any change to the
 * fields must change both methods together, or every value read after the change shifts.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean

/**
 * 客户详情
 */
data class CustomerDetail(
         /** 地址信息 */
         var address: String?,
         /**  联系人信息 */
         var contacts: ArrayList<CustomerContractInfo>?,
        /**  工商注册号 */
         @SerializedName("credit_no")
         var creditNo: String?,

        /**  客户标识 */
         @SerializedName("customer_id")
         var customerId: String?,

        /**  客户类型 */
         @SerializedName(value = "customer_max_category", alternate = ["customerType"])
         var customerType: Int?,

        /**  负责人集 */
         @SerializedName("header")
         var chargePerson: ArrayList<MemberBean>?,

        /**  客户名称 */
         @SerializedName("name")
         var name: String?,

        /**  机构负责人姓名 */
         @SerializedName("oper_name")
         var orgHeaderPersonName: String?,

        /**  参与人 */
         @SerializedName("participant")
         var participantPerson: ArrayList<MemberBean>?,

        /**  个人身份证号 */
         @SerializedName("person_id_card")
         var personalIDCard: String?,

        /**  来源标识 */
         @SerializedName("source")
         var source: String?,

        /** 客户状态标识 */
         @SerializedName("status_id")
         var statusId: String?,

        /**  客户状态名称 */
         @SerializedName("status_name")
         var statusName: String?
) : Parcelable {

    /** 客户类型为 1 时为机构客户 */
    val isOrganizationCustomer: Boolean @JvmName("isOrganizationCustomerProp") get() = isOrganizationCustomer()
    /**
     * Returns true only when customerType is 1; null or any other value, such as 2, gives false.
     */
    fun isOrganizationCustomer():Boolean{
        customerType?.let {
            return 1 == it
        }?: run {
            return false
        }
    }

     override fun writeToParcel(parcel: Parcel, flags: Int) {
          parcel.writeString(address)
          // A null list writes only 0, while an empty list writes 1 then 0, so empty and null stay
          // distinct after the round trip.
          if (contacts != null) {
               parcel.writeInt(1)
               parcel.writeInt(contacts!!.size)
               contacts!!.forEach {
                    // Each contact writes its strings inline with no marker of its own, so the
                    // reader must rebuild them through CustomerContractInfo.CREATOR.
                    it.writeToParcel(parcel, 0)
               }
          } else {
               parcel.writeInt(0)
          }
          parcel.writeString(creditNo)
          parcel.writeString(customerId)
          // The Int needs the same presence flag because writeInt cannot store null.
          if (customerType != null) {
               parcel.writeInt(1)
               parcel.writeInt(customerType!!)
          } else {
               parcel.writeInt(0)
          }
          // Elements are written by MemberBean's own writeToParcel, so the reader must use
          // MemberBean.CREATOR to consume exactly the same bytes.
          if (chargePerson != null) {
               parcel.writeInt(1)
               parcel.writeInt(chargePerson!!.size)
               chargePerson!!.forEach {
                    it.writeToParcel(parcel, 0)
               }
          } else {
               parcel.writeInt(0)
          }
          parcel.writeString(name)
          parcel.writeString(orgHeaderPersonName)
          if (participantPerson != null) {
               parcel.writeInt(1)
               parcel.writeInt(participantPerson!!.size)
               participantPerson!!.forEach {
                    it.writeToParcel(parcel, 0)
               }
          } else {
               parcel.writeInt(0)
          }
          // The last four strings go as personalIDCard, source, statusId, statusName, matching the
          // final four reads in createFromParcel.
          parcel.writeString(personalIDCard)
          parcel.writeString(source)
          parcel.writeString(statusId)
          parcel.writeString(statusName)
     }

     /**
      * 0 means the parcel holds no special objects such as file descriptors.
      */
     override fun describeContents(): Int {
          return 0
     }

     class Creator : Parcelable.Creator<CustomerDetail> {
          override fun createFromParcel(source: Parcel): CustomerDetail {
               val address: String? = source.readString()
               // 每个列表前先写入是否为空的标记，再写入长度
               val contacts: ArrayList<CustomerContractInfo>? = if (source.readInt() != 0) {
                    // Example: a flag of 1 and a size of 2 makes the loop below read two contacts;
                    // a size of 0 yields an empty list, not null.
                    var contactsSize: Int = source.readInt()
                    val con = ArrayList<CustomerContractInfo>(contactsSize)
                    // Counting the size down to zero reads exactly as many elements as
                    // writeToParcel wrote.
                    while (contactsSize != 0) {

                         contactsSize = contactsSize.minus(1)
                         val contract = CustomerContractInfo.CREATOR.createFromParcel(source)
                         con.add(contract)
                    }
                    con
               } else {
                    null
               }
               val creditNo = source.readString()
               val customerId = source.readString()
               // A 0 flag leaves customerType null and reads no further Int, matching the writer's
               // single 0.
               val customerTypeNoData = source.readInt()
               val customerType = if (customerTypeNoData != 0) {
                    source.readInt()
               } else {
                    null
               }
               // Same flag, size and elements pattern as contacts, with elements built by
               // MemberBean.CREATOR and cast so the list holds MemberBean.
               val chargePerson: ArrayList<MemberBean>? = if (source.readInt() != 0) {
                    var chargePersonSize: Int = source.readInt()
                    val con = ArrayList<MemberBean>(chargePersonSize)
                    while (chargePersonSize != 0) {

                         chargePersonSize = chargePersonSize.minus(1)
                         val manager = MemberBean.CREATOR.createFromParcel(source) as MemberBean
                         con.add(manager)
                    }
                    con
               } else {
                    null
               }
               // These two strings sit between the two MemberBean lists, just as in writeToParcel.
               val name = source.readString()
               val orgHeaderPersonName = source.readString()
               // Participants are read last among the lists, mirroring the order in which
               // writeToParcel wrote them.
               val participantPerson: ArrayList<MemberBean>? = if (source.readInt() != 0) {
                    var participantPersonSize: Int = source.readInt()
                    val con = ArrayList<MemberBean>(participantPersonSize)
                    while (participantPersonSize != 0) {

                         participantPersonSize = participantPersonSize.minus(1)
                         val person = MemberBean.CREATOR.createFromParcel(source) as MemberBean
                         con.add(person)
                    }
                    con
               } else {
                    null
               }
               val personalIDCard = source.readString()
               // Named sourceName because source is already the Parcel parameter here.
               val sourceName = source.readString()
               val statusId = source.readString()
               val statusName = source.readString()

               // Arguments follow the constructor's order, which is also the order in which the
               // values were read.
               return CustomerDetail(
                       address,
                       contacts,
                       creditNo,
                       customerId,
                       customerType,
                       chargePerson,
                       name,
                       orgHeaderPersonName,
                       participantPerson,
                       personalIDCard,
                       sourceName,
                       statusId,
                       statusName)
          }

          /**
           * Parcel uses this for typed arrays; every slot starts as null.
           */
          override fun newArray(size: Int): Array<out CustomerDetail?> {
               return arrayOfNulls(size)
          }

     }

     companion object {
          @JvmField
          val CREATOR: Parcelable.Creator<CustomerDetail> = Creator()
     }
}
