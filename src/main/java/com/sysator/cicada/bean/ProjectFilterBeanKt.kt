@file:JvmName("ProjectFilterBeanKt")

package com.sysator.cicada.bean

// 普通筛选类型
const val FILTER_TYPE_NORMAL = 0

// 时间筛选类型
const val FILTER_TYPE_TIME = 1

// 分组——类型
const val GROUP_TYPE_TYPE = "type"

// 分组——时间
const val GROUP_TYPE_TIME = "time"
