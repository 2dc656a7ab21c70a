/*
 * Connection kinds. NETWORK_NO means disconnected, and NETWORK_OTHER means connected by something
 * other than Wi-Fi or mobile.
 */
package com.sysator.cicada.utils.network

enum class NetworkType {
    NETWORK_WIFI, NETWORK_MOBILE, NETWORK_OTHER, NETWORK_NO
}
