/*
 * Holds a shared project list and a helper that keeps one item per id.
 */
@file:JvmName("ProjectListPresenterKt")

package com.sysator.cicada.lawcase.list.search

import com.sysator.cicada.bean.ProjectBean

var searchFollowDatas : ArrayList<ProjectBean> = arrayListOf()

//通过HashMap去重
fun duplicateRemoval(datas : ArrayList<ProjectBean>) : ArrayList<ProjectBean>{
    // When ids repeat, the later item wins, and HashMap iteration leaves the result order
    // unspecified.
    val map = HashMap<String, ProjectBean>()
    datas.forEach {
        val id = it.id
        map[id] = it
    }
    val list = ArrayList<ProjectBean>()
    map.values.forEach {
        list.add(it)
    }
    return list
}
