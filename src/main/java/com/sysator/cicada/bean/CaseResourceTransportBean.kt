/*
 * Carries case-resource and lawyer details between Android components as a Parcelable made of
 * fifteen nullable string fields. writeToParcel writes the fields in constructor order, and
 * CREATOR rebuilds the object by reading the same number of strings by position, so both lists
 * must keep the same order. The companion also holds a set of Chinese label constants.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * All properties are mutable and nullable with empty-string defaults, so the constructor can be
 * called with no arguments, and the generated equals and copy cover all fifteen fields.
 */
data class CaseResourceTransportBean(var case_address: String? = "", var case_description: String? = "",
                                     var case_subject_matter: String? = "", var case_type: String? = "",
                                     var lawyer_cost: String? = "", var proxy_method: String? = "", var publish_people: String? = "",
                                     /*上级发布人*/var introducer_id: String? = "",
                                     /*上级发布人*/var introducer: String? = "", var lawyer_name: String? = "",
                                     var lawfirm_name: String? = "", var position: String? = "", var practice_region: String? = "", var good_field: String? = "", var qrCode: String? = "") : Parcelable {

    /**
     * Each field is written as one string in constructor order. Adding, removing or reordering a
     * field here without the same change in createFromParcel would shift every later value into
     * the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(case_address)
        parcel.writeString(case_description)
        parcel.writeString(case_subject_matter)
        parcel.writeString(case_type)
        parcel.writeString(lawyer_cost)
        parcel.writeString(proxy_method)
        parcel.writeString(publish_people)
        parcel.writeString(introducer_id)
        parcel.writeString(introducer)
        parcel.writeString(lawyer_name)
        parcel.writeString(lawfirm_name)
        parcel.writeString(position)
        parcel.writeString(practice_region)
        parcel.writeString(good_field)
        parcel.writeString(qrCode)
    }

    /**
     * Zero means the parcel carries no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        //代理方式
        const val AGENT_WAY = "代理方式"

        //案件描述
        const val CASE_DESCRIPTION = "案件描述"

        //案件类型
        const val CASE_TYPE = "案件类型"

        //标的额
        const val TARGET_AMOUNT = "标的额"

        //律师姓名
        const val LAYWER_NAME: String = "律师姓名"

        //律所名称
        const val LAWFIRM_NAME: String = "律所名称"

        //职位
        const val POSITION: String = "职位"

        //执业地区
        const val PRACTICE_REGION: String = "执业地区"

        //擅长领域
        const val GOOD_FIELD: String = "擅长领域"

        /*案件地区*/
        const val CASE_ADDRESS = "案件地区"

        //发布人
        const val ISSUER: String = "律师姓名"

        //介绍人
        const val INTRODUCER: String = "介绍人"

        //律师费用
        const val LAWYER_COST: String = "律师费用"


        //提交
        const val SUBMIT_UP: String = "提交"

        /*头部固定数据*/
        const val BASE_HEAD = "头部固定数据"

        /*内容数据*/
        const val BASE_CONTENT = "内容数据"
        @JvmField val CREATOR = object : Parcelable.Creator<CaseResourceTransportBean> {
            override fun createFromParcel(parcel: Parcel): CaseResourceTransportBean {
                // Strings are read by position, so the first becomes case_address and the
                // fifteenth becomes qrCode; a field written as null comes back as null, not as the
                // empty default.
                return CaseResourceTransportBean(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            // Returns a null-filled array for the framework to fill when a typed array of these
            // beans is unparcelled.
            override fun newArray(size: Int): Array<CaseResourceTransportBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
