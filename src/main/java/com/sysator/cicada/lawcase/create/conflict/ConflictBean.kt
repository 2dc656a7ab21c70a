/*
 * Holds a conflict report parsed from JSON through the Gson field names and carries it between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order. That order is the two strings, then a presence flag with the optional
 * int, then each list as a count followed by its items. Each item is written and read by its own
 * Parcelable code. The report counts as empty only when both conflict lists are null or empty.
 */
package com.sysator.cicada.lawcase.create.conflict

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 利冲管理报告明细信息
 */
class ConflictBean(
    /**
     * 报告ID
     */
    @SerializedName("report_id")
    val id: String? = null,
    /**
     * 项目立项的项目范围代码
     */
    @SerializedName("project_scope")
    val projectScope: String? = null,
    /**
     * 将projectScope的值转化为int类型
     */
    var projectScopeType: Int? = null,
    /**
     * 客户利冲
     */
    @SerializedName("customer_conflict")
    val customerConflict: ArrayList<CustomerConflictInfo> = ArrayList(),
    /**
     * 项目利冲
     */
    @SerializedName("project_conflict")
    val projectConflict: ArrayList<ProjectConflictInfo> = ArrayList()
) : Parcelable {

    /**
     * 是否利冲列表为空
     */
    val isEmptyConflict: Boolean @JvmName("isEmptyConflictProp") get() = isEmptyConflict()
    /**
     * The property above calls this method, and its JvmName keeps its JVM getter from clashing
     * with this method, which has the same name and signature.
     */
    fun isEmptyConflict(): Boolean {
        // Gson 可能把列表置为 null，所以按可空处理
        return customerConflict.isNullOrEmpty() && projectConflict.isNullOrEmpty()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(projectScope)
        // The nullable Int uses a 1/0 presence flag. A value of 5 writes 1 and then 5, while null
        // writes only 0, and createFromParcel checks that flag before reading a second int.
        if (projectScopeType != null) {
            parcel.writeInt(1)
            parcel.writeInt(projectScopeType!!)
        } else {
            parcel.writeInt(0)
        }
        // The size goes first so the reader knows how many items to read back; moving any write
        // here without changing createFromParcel to match would misalign every later field.
        parcel.writeInt(customerConflict.size)
        customerConflict.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(projectConflict.size)
        projectConflict.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ConflictBean> {
        override fun createFromParcel(source: Parcel): ConflictBean {
            val id = source.readString()
            val scope = source.readString()
            val projectScopeType: Int? = if (source.readInt() != 0) {
                source.readInt()
            } else {
                null
            }
            val customerCount = source.readInt()
            val customerConflict = ArrayList<CustomerConflictInfo>(customerCount).apply {
                // The loop only counts iterations: with a count of 3, i goes 2, 1, 0 and the items
                // are appended in the order they were written.
                for (i in customerCount - 1 downTo 0) {
                    add(CustomerConflictInfo.CREATOR.createFromParcel(source))
                }
            }
            val projectCount = source.readInt()
            val projectConflict = ArrayList<ProjectConflictInfo>(projectCount).apply {
                for (i in projectCount - 1 downTo 0) {
                    add(ProjectConflictInfo.CREATOR.createFromParcel(source))
                }
            }
            return ConflictBean(id, scope, projectScopeType, customerConflict, projectConflict)
        }

        override fun newArray(size: Int): Array<ConflictBean?> = arrayOfNulls(size)

    }

}
