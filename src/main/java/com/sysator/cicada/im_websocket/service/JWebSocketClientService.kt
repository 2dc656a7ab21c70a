package com.sysator.cicada.im_websocket.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.sysator.cicada.im_websocket.IMHelper
import com.sysator.cicada.utils.LogUtils
import java.util.Timer
import java.util.TimerTask

/**
 * Keeps the IM socket alive while bound: every [HEART_BEAT_MS] it opens the socket if it was never opened,
 * reconnects it if it closed, or else sends a heartbeat. Runs on a timer thread, as connecting blocks.
 */
class JWebSocketClientService : Service() {

    inner class JWebSocketClientBinder : Binder() {
        val service: JWebSocketClientService
            get() = this@JWebSocketClientService
    }

    private val binder = JWebSocketClientBinder()
    private val timer = Timer()

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        timer.schedule(object : TimerTask() {
            override fun run() = keepAlive()
        }, HEART_BEAT_MS, HEART_BEAT_MS)
    }

    private fun keepAlive() {
        val im = IMHelper.getInstance()
        try {
            when {
                im.isNullConnectionWebsocket() -> im.initIm(applicationContext)
                im.isCloseConnectionWebsocket() -> im.reConnectionWebsocket()
                else -> im.sendHeartPackage()
            }
        } catch (e: Exception) {
            LogUtils.e("JWebSocketClientService", "keepAlive: $e")
        }
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    companion object {
        private const val HEART_BEAT_MS = 30_000L
    }
}
