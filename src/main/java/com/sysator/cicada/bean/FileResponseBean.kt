/*
 * Holds one directory listing as separate FileBean lists for folders, files and the path, read
 * from the JSON keys folders, files and path.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

data class FileResponseBean(
    @SerializedName("view_status")
    private val viewStatus: String = "",
    @SerializedName("folders")
    var folderList: ArrayList<FileBean> = arrayListOf(),
    @SerializedName("files")
    var fileList: ArrayList<FileBean> = arrayListOf(),
    val path: ArrayList<FileBean> = arrayListOf<FileBean>()
)
