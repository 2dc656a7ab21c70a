package com.sysator.cicada.utils.network

/**
 * Implementers receive callbacks when connectivity is gained or lost.
 */
interface NetStateChangeObserver {

    /**
     * 网络连接变化
     *
     * @param networkType 网络类型[NetworkType]
     */
    fun onNetConnected(networkType: NetworkType)

    /**
     * 网络断开连接
     */
    fun onNetDisconnected()
}
