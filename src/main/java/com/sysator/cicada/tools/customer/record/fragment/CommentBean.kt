/*
 * Carries a comment's parent id, text and record id, with recordId mapped to record_id in JSON,
 * and moves it through a Parcel as three strings.
 */
package com.sysator.cicada.tools.customer.record.fragment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CommentBean(
        var pid: String? = null,
        var content: String? = null,
        @SerializedName("record_id")
        var recordId: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcelDest: Parcel, flags: Int) {
        with(parcelDest) {
            writeString(pid)
            writeString(content)
            writeString(recordId)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android needs to rebuild the bean;
         * createFromParcel reads pid, content and recordId in the order writeToParcel wrote them.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CommentBean> = object : Parcelable.Creator<CommentBean> {
            override fun createFromParcel(dest: Parcel): CommentBean {
                return CommentBean().apply {
                    pid = dest.readString()
                    content = dest.readString()
                    recordId = dest.readString()
                }
            }

            override fun newArray(size: Int): Array<CommentBean?> = arrayOfNulls(size)
        }
    }
}
