/*
 * Turns connectivity broadcasts into calls on observers that are kept in a shared static list. One
 * shared receiver instance is registered and unregistered through the companion, so both calls use
 * the same object. Observers are added and removed separately from the receiver's registration.
 */
package com.sysator.cicada.utils.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Listens for connectivity changes and tells the registered observers.
 */
class NetStateChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        @Suppress("DEPRECATION")
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        @Suppress("DEPRECATION")
        val type = when {
            // Any missing or unconnected network counts as NETWORK_NO, which observers get as
            // onNetDisconnected.
            info == null || !info.isConnected -> NetworkType.NETWORK_NO
            info.type == ConnectivityManager.TYPE_WIFI -> NetworkType.NETWORK_WIFI
            info.type == ConnectivityManager.TYPE_MOBILE -> NetworkType.NETWORK_MOBILE
            else -> NetworkType.NETWORK_OTHER
        }
        // Iterates over a copy, so an observer may unregister during its own callback without
        // disturbing the loop.
        observers.toList().forEach {
            if (type == NetworkType.NETWORK_NO) it.onNetDisconnected() else it.onNetConnected(type)
        }
    }

    companion object {
        private val receiver = NetStateChangeReceiver()
        private val observers = ArrayList<NetStateChangeObserver>()

        fun registerReceiver(context: Context) {
            @Suppress("DEPRECATION")
            context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }

        fun unRegisterReceiver(context: Context) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            context.unregisterReceiver(receiver)
        }

        fun registerObserver(observer: NetStateChangeObserver) {
            // Adding the same observer twice keeps a single entry.
            if (!observers.contains(observer)) observers.add(observer)
        }

        fun unRegisterObserver(observer: NetStateChangeObserver) {
            observers.remove(observer)
        }
    }
}
