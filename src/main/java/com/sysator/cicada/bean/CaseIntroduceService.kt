/*
 * Holds one item of the picture-and-text introduction, tagged by adapterType, and makes it
 * Parcelable so it can travel in an Android Parcel. writeToParcel writes the seven string fields
 * in declaration order, and Creator reads them back in that same order into the constructor's
 * positional parameters.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 图文介绍
 */
data class CaseIntroduceService(
        var adapterType: String? = "",//[INTRODUCE_TOP,FIRST_BUTTON,LAST_BUTTON,PEOPLE_DETAIL]
        var imageUrl: String? = "",//	String	查看大图缩略图地址
        var name: String? = "",//	String	名称
        var achievement: String? = "",//	String	职位
        var introduceContent: String? = "",//	String	介绍内容
        var introduceId: String? = "",//	String	知识分享ID
        var qrCode: String? = ""
) : Parcelable {
    companion object {

        /**
         * These four constants are the values listed beside adapterType.
         */
        const val INTRODUCE_TOP="头部介绍"
        const val FIRST_BUTTON="第一排按钮"
        const val PEOPLE_DETAIL="人物详情"
        const val LAST_BUTTON="最后一排按钮"
        @JvmField
        val CREATOR: Parcelable.Creator<CaseIntroduceService> = Creator()
    }

    override fun describeContents() = 0

    /**
     * Write order must match the readString order in Creator, and a null field comes back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(adapterType)
        writeString(imageUrl)
        writeString(name)
        writeString(achievement)
        writeString(introduceContent)
        writeString(introduceId)
        writeString(qrCode)
    }

    class Creator : Parcelable.Creator<CaseIntroduceService> {
        override fun createFromParcel(source: Parcel) = with(source) {
            CaseIntroduceService(
                readString(),
                readString(),
                readString(),
                readString(),
                readString(),
                readString(),
                readString()
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<CaseIntroduceService>(size)
    }
}
