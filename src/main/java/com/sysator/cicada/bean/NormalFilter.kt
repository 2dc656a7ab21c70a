/*
 * A Gson-read filter option that is also a FilterItem and may nest child options in
 * projectCategory; its identity rests on id alone.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class NormalFilter(
    var id: String,
    @SerializedName(
        "option_name", alternate = ["name"]
    )
    var name: String,
    var isMember: Boolean = false, //是否是会员标
    @SerializedName("project_category")
    var projectCategory:ArrayList<NormalFilter> = arrayListOf()
) : FilterItem(null) {
    //重写equals方法，用于比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as NormalFilter
        // Only id is compared, so two filters with the same id but different names count as equal
        // in contains or set lookups.
        return this.id == other.id
    }

    override fun hashCode(): Int {
        // Hashing id alone keeps hashCode consistent with equals.
        return id.hashCode()
    }

    override fun toString(): String {
        return "NormalFilter(id=$id, name=$name, isMember=$isMember, projectCategory=$projectCategory)"
    }
}
