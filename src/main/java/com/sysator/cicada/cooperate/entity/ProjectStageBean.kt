/*
 * Describes a project stage with a required id and an optional name, order and list of
 * ProjectStageTaskInfo tasks, and makes it Parcelable. writeToParcel encodes the nullable order
 * and the nullable list each behind a 0/1 presence marker, and the list is followed by its size
 * and its elements. CREATOR.createFromParcel reads that same sequence back in the same order.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable

data class ProjectStageBean(var stageId: String, var stageName: String? = null, var stageOrder: Int? = null,
                            var taskList: ArrayList<ProjectStageTaskInfo>? = null): Parcelable {
    /**
     * Lets callers pass a task list without an order; stageOrder is left null.
     */
    constructor(stageId: String, stageName: String?, list: ArrayList<ProjectStageTaskInfo>?) : this(stageId, stageName, null, list)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.stageId)
        dest.writeString(this.stageName)
        if (null != stageOrder) {
            dest.writeInt(1)
            dest.writeInt(stageOrder!!)
        } else {
            dest.writeInt(0)
        }
        if (null != taskList) {
            dest.writeInt(1)
            dest.writeInt(taskList!!.size)
            // Each task writes itself inline, so ProjectStageTaskInfo.CREATOR must read back
            // exactly what its writeToParcel produces, or every later read drifts.
            taskList!!.forEach { it.writeToParcel(dest, 0) }
        } else {
            dest.writeInt(0)
        }
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ProjectStageBean> {
            override fun newArray(size: Int): Array<ProjectStageBean?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): ProjectStageBean {
                val stageId = source.readString()
                val stageName = source.readString()
                val stageOrder = if (source.readInt() != 0) source.readInt() else null
                val taskList: ArrayList<ProjectStageTaskInfo>? =
                    when {
                        source.readInt() != 0 -> {
                            var size = source.readInt()
                            val arrayList = ArrayList<ProjectStageTaskInfo>(size)
                            // The post-decrement runs the body size times: size 3 reads three
                            // tasks, and size 0 reads none.
                            while (size-- != 0) {
                                val projectStageTaskInfo = ProjectStageTaskInfo.CREATOR.createFromParcel(source)
                                arrayList.add(projectStageTaskInfo!!)
                            }
                            arrayList
                        }
                        else -> null
                    }
                // stageId must be non-null, so a null string read here throws.
                return ProjectStageBean(stageId!!, stageName, stageOrder, taskList)
            }
        }
    }

}
