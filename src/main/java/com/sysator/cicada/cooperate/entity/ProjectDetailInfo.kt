/*
 * Carries a project's detail record and makes it Parcelable so Android can pass it between
 * components. writeToParcel writes the properties in their declaration order, and the Parcel
 * constructor reads them back in exactly that order, so the two must be changed together. Any
 * added, removed or reordered field shifts every read after it. Nested lists delegate to their
 * element types' own writeToParcel and CREATOR. CREATOR is the entry point Android uses to rebuild
 * an instance from a Parcel.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * As a data class, equality, hashCode and copy cover all 23 constructor properties. Each property
 * is a nullable var, so instances stay mutable after unparceling.
 */
data class ProjectDetailInfo(
        var amount: Double?,
        var confirmConflict: Int?,
        var endTime: String?,
        var entrustedMatter: String?,
        var firmId: String?,
        var follow: Int?,
        var lesserLawyers: ArrayList<ProjectMember>?,
        var level: Int?,
        var oppositeParty: ArrayList<String>?,
        var pioneerLawyers: ArrayList<ProjectMember>?,
        var primaryLawyers: ArrayList<ProjectMember>?,
        var processList: ArrayList<ProjectProcessStage>?,
        var profitConflict: Int?,
        var projectDesc: String?,
        var projectId: String?,
        var projectName: String?,
        var projectSn: String?,
        var projectStatus: Int?,
        var projectTrialList: ArrayList<ProjectTrailLevelDetail>?,
        var projectType: String?,
        var projectTypeName: String?,
        var startTime: String?,
        var customField: ArrayList<CustomField>?
) : Parcelable {
    // Nullable values and lists are prefixed with a 0/1 presence flag; lists then carry their size
    @Suppress("UNCHECKED_CAST")
    constructor(source: Parcel) : this(
    if (source.readInt() != 0) source.readDouble() else null,
    if (source.readInt() != 0) source.readInt() else null,
    source.readString(),
    source.readString(),
    source.readString(),
    if (source.readInt() != 0) source.readInt() else null,
        when (source.readInt()) {
            // Only a flag of exactly 0 means null; any nonzero flag is treated as "list present".
            0 -> null
            else -> {
                val list = arrayListOf<ProjectMember>()
                // The size is read once when the range is built. A size of 0 yields an empty list,
                // which stays distinct from null. For example, flag 1 and size 2 make the next two
                // records be read as ProjectMember.
                for (i in 0 until source.readInt()) {
                    list.add(ProjectMember.CREATOR.createFromParcel(source) as ProjectMember)
                }
                list
            }
        },
    if (source.readInt() != 0) source.readInt() else null,
        when (source.readInt()) {
            0 -> null
            else -> {
                // Elements are collected as nullable because readString can return null.
                val list = arrayListOf<String?>()
                for (i in 0 until source.readInt()) {
                    list.add(source.readString())
                }
                // This cast is unchecked, which the @Suppress on the constructor covers.
                list as ArrayList<String>
            }
        },
    when (source.readInt()) {
        // primaryLawyers follows pioneerLawyers here, mirroring the write order.
        0 -> null
        else -> {
            val list = arrayListOf<ProjectMember>()
            for (i in 0 until source.readInt()) {
                list.add(ProjectMember.CREATOR.createFromParcel(source) as ProjectMember)
            }
            list
        }
    },
    when (source.readInt()) {
        0 -> null
        else -> {
            val list = arrayListOf<ProjectMember>()
            for (i in 0 until source.readInt()) {
                list.add(ProjectMember.CREATOR.createFromParcel(source) as ProjectMember)
            }
            list
        }
    },
    when (source.readInt()) {
        0 -> null
        else -> {
            val list = arrayListOf<ProjectProcessStage>()
            for (i in 0 until source.readInt()) {
                list.add(ProjectProcessStage.CREATOR.createFromParcel(source) as ProjectProcessStage)
            }
            list
        }
    },
    if (source.readInt() != 0) source.readInt() else null,
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    if (source.readInt() != 0) source.readInt() else null,
            when (source.readInt()) {
                // This reads projectTrialList and must stay between the projectStatus flag and
                // projectType.
                0 -> null
                else -> {
                    val list = arrayListOf<ProjectTrailLevelDetail>()
                    for (i in 0 until source.readInt()) {
                        list.add(ProjectTrailLevelDetail.CREATOR.createFromParcel(source) as ProjectTrailLevelDetail)
                    }
                    list
                }
            },
    source.readString(),
    source.readString(),
    source.readString(),
            when (source.readInt()) {
                // customField is the last value in the stream, matching its position at the end of
                // writeToParcel.
                0 -> null
                else -> {
                    val list = arrayListOf<CustomField>()
                    for (i in 0 until source.readInt()) {
                        list.add(CustomField.CREATOR.createFromParcel(source) as CustomField)
                    }
                    list
                }
            }
    )

    /**
     * Returning 0 declares that the parcel contents carry no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // For example, a null amount writes the single int 0, while an amount of 12.5 writes int 1
        // followed by the double 12.5.
        if (amount == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeDouble(amount!!)
        }
        if (confirmConflict == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(confirmConflict!!)
        }
        // Plain strings need no presence flag because Parcel.writeString encodes null itself and
        // readString returns it as null.
        dest.writeString(endTime)
        dest.writeString(entrustedMatter)
        dest.writeString(firmId)
        if (follow == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(follow!!)
        }
        if (lesserLawyers == null) dest.writeInt(0) else {
            dest.writeInt(1)
            // The size must precede the elements so the constructor knows how many records to
            // read.
            dest.writeInt(lesserLawyers?.size!!)
            // Nested items are written with flags 0 rather than the incoming flags.
            lesserLawyers?.forEach { it.writeToParcel(dest, 0) }
        }
        if (level == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(level!!)
        }
        if (oppositeParty == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(oppositeParty?.size!!)
            // Each string goes through writeString, so a null element round-trips as null.
            oppositeParty?.forEach { dest.writeString(it) }
        }
        if (pioneerLawyers == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(pioneerLawyers?.size!!)
            pioneerLawyers?.forEach { it.writeToParcel(dest, 0) }
        }
        if (primaryLawyers == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(primaryLawyers?.size!!)
            primaryLawyers?.forEach { it.writeToParcel(dest, 0) }
        }
        // processList entries are written by ProjectProcessStage itself, and its CREATOR must
        // consume exactly what this writes.
        if (processList == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(processList?.size!!)
            processList?.forEach { it.writeToParcel(dest, 0) }
        }
        if (profitConflict == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(profitConflict!!)
        }
        dest.writeString(projectDesc)
        dest.writeString(projectId)
        dest.writeString(projectName)
        dest.writeString(projectSn)
        if (projectStatus == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(projectStatus!!)
        }
        if (projectTrialList == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(projectTrialList?.size!!)
            projectTrialList?.forEach { it.writeToParcel(dest, 0) }
        }
        dest.writeString(projectType)
        dest.writeString(projectTypeName)
        dest.writeString(startTime)
        // customField must remain the final value written, since the constructor reads it last.
        if (customField == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(customField?.size!!)
            customField?.forEach { it.writeToParcel(dest, 0) }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectDetailInfo> = object : Parcelable.Creator<ProjectDetailInfo> {
            override fun createFromParcel(source: Parcel): ProjectDetailInfo = ProjectDetailInfo(source)
            // Returns an array of the requested size filled with nulls, for callers that unparcel
            // arrays.
            override fun newArray(size: Int): Array<ProjectDetailInfo?> = arrayOfNulls(size)
        }
    }
}
