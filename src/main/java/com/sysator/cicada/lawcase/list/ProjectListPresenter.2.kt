package com.sysator.cicada.lawcase.list

import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.ProjectBean

import java.util.ArrayList
import java.util.HashMap

var isFirst: Boolean = false

var followDatas: ArrayList<ProjectBean> = arrayListOf()

var createProjectFromDetails: ArrayList<ProjectBean> = arrayListOf()

var allMembers = ArrayList<NormalFilter>()

/**
 * Keeps one bean per id, the last one seen; the result follows HashMap iteration order, not the
 * input order.
 */
fun duplicateRemoval(datas: ArrayList<ProjectBean>): ArrayList<ProjectBean> {
    val map = HashMap<String, ProjectBean>()
    for (bean in datas) {
        map[bean.id] = bean
    }

    val newDatas = ArrayList<ProjectBean>()
    for (key in map.values) {
        newDatas.add(key)
    }

    return newDatas
}
