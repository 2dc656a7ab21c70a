package com.sysator.cicada.base.provider

/**
 * 提供器
 * */
interface Provider {

    /**
     * 清空字段
     * */
    fun clear()

    /**
     * 更新提供器字段
     * */
    fun update(field: String, any: Any)
}
