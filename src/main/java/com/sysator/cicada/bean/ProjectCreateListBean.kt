/*
 * Holds a response code and message plus four lists of ProjectCreateBean; litigation is filled
 * from the JSON key lawsuit.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

class ProjectCreateListBean {
    var counsel: ArrayList<ProjectCreateBean>? = null


    var data: ArrayList<ProjectCreateBean>? = null


    @SerializedName("lawsuit")
    var litigation: ArrayList<ProjectCreateBean>? = null


    var message: String? = null


    var special: ArrayList<ProjectCreateBean>? = null

    var code: Int? = 0

}
