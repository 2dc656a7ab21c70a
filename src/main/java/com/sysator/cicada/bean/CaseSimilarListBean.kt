/*
 * Gson model that maps a response's flag and similarity_list JSON keys onto Kotlin properties.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class CaseSimilarListBean {
    @SerializedName("flag")
    var isFlag: Boolean = false
    @SerializedName("similarity_list")
    var similarBeen: ArrayList<CaseSimilarBean>? = null
}
