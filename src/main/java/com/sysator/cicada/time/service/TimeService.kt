/*
 * Counts elapsed seconds in a started service and reports them through local broadcasts.
 * onStartCommand reads a flag from the intent, sets beginTime and currentTime, and posts a
 * numbered message. The handler sends one broadcast per message and, while ticking, reposts itself
 * each second. Each command first clears pending messages, so only one tick chain runs.
 */
package com.sysator.cicada.time.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Message

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.sysator.cicada.utils.TimeTransformationUtils

class TimeService : Service() {
    /**
     * Elapsed seconds, formatted through secondToHMS in every broadcast that carries "time".
     */
    var currentTime = 0
    var beginTime = ""
    // what: 0 start, 1 tick, 2 cancel, 3 stop, 4 go on
    private val handle by lazy {
        // Built lazily on first use in onStartCommand, which runs on the main thread, so the
        // no-argument Handler uses the main looper.
        object : Handler() {
            override fun handleMessage(msg: Message?) {
                when (msg?.what) {
                    // Reports the start value, then ticks at once. Starting from 5 broadcasts 5,
                    // then 6 immediately, then 7 a second later.
                    0 -> {
                        val intent = Intent()
                        intent.putExtra("time", TimeTransformationUtils.secondToHMS(currentTime.toString()))
                                .putExtra(KEY_START_TIME, true)
                            .putExtra(KEY_BEGIN_TIME, beginTime)
                        intent.action = "com.sysator.cicada.time.service.TimeService"
                        LocalBroadcastManager.getInstance(this@TimeService).sendBroadcast(intent)
                        sendEmptyMessage(1)
                    }
                    1 -> {
                        // Reposts itself every 1000 ms until a later command or onDestroy removes
                        // the pending message.
                        currentTime++
                        val intent = Intent()
                        intent.putExtra("time", TimeTransformationUtils.secondToHMS(currentTime.toString()))
                                .putExtra(KEY_BEGIN_TIME, beginTime)
                        intent.action = "com.sysator.cicada.time.service.TimeService"
                        LocalBroadcastManager.getInstance(this@TimeService).sendBroadcast(intent)
                        sendEmptyMessageDelayed(1, 1000)
                    }
                    // Carries no time and posts no tick, which stops counting.
                    2 -> {
                        val intent = Intent()
                        intent.putExtra(KEY_CANCEL_TIME, true)
                            .putExtra(KEY_BEGIN_TIME, beginTime)
                        intent.action = "com.sysator.cicada.time.service.TimeService"
                        LocalBroadcastManager.getInstance(this@TimeService).sendBroadcast(intent)
                    }
                    3 -> {
                        val intent = Intent()
                        intent.putExtra(KEY_STOP_TIME, true)
                            .putExtra(KEY_BEGIN_TIME, beginTime)
                        intent.action = "com.sysator.cicada.time.service.TimeService"
                        intent.putExtra("time", TimeTransformationUtils.secondToHMS(currentTime.toString()))
                        LocalBroadcastManager.getInstance(this@TimeService).sendBroadcast(intent)
                    }
                    // Like stop, but reposts a tick after 1000 ms, so counting resumes a second
                    // later.
                    4 -> {
                        val intent = Intent()
                        intent.putExtra(KEY_GOON_TIME, true)
                            .putExtra(KEY_BEGIN_TIME, beginTime)
                        intent.action = "com.sysator.cicada.time.service.TimeService"
                        intent.putExtra("time", TimeTransformationUtils.secondToHMS(currentTime.toString()))
                        LocalBroadcastManager.getInstance(this@TimeService).sendBroadcast(intent)
                        sendEmptyMessageDelayed(1, 1000)
                    }
                }
            }
        }
    }

    companion object {
        const val KEY_START_TIME = "start_time"
        const val KEY_STOP_TIME = "stop_time"
        const val KEY_GOON_TIME = "goon_time"
        const val KEY_CANCEL_TIME = "cancel_time"
        const val KEY_TIMEING = "timeing"
        const val KEY_BEGIN_TIME = "begin_time"
        const val KEY_CURRENT_TIME = "current_time"
        const val KEY_GET_NEW = "get_new_time"

    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // Drops any pending start or tick, so a new command replaces the running chain instead of
        // starting a second one.
        handle.removeCallbacksAndMessages(null)
        if (intent != null && intent.hasExtra(KEY_BEGIN_TIME)) {
            beginTime = intent.getStringExtra(KEY_BEGIN_TIME) ?: ""
        }
        // Only the first true flag, checked in this order, is acted on. Start waits one second
        // before its broadcast.
        if (intent != null && intent.getBooleanExtra(KEY_START_TIME, false)) {
            if (intent.hasExtra(KEY_CURRENT_TIME)) {
                currentTime = intent.getIntExtra(KEY_CURRENT_TIME, 0)
            }
            handle.sendEmptyMessageDelayed(0, 1000)
        } else if (intent != null && intent.getBooleanExtra(KEY_CANCEL_TIME, false)) {
            // Resetting after posting does not affect the cancel broadcast, which carries no time.
            handle.sendEmptyMessage(2)
            currentTime = 0
        } else if (intent != null && intent.getBooleanExtra(KEY_GOON_TIME, false)) {
            if (intent.hasExtra(KEY_CURRENT_TIME)) {
                currentTime = intent.getIntExtra(KEY_CURRENT_TIME, 0)
            }
            handle.sendEmptyMessage(4)
        } else if (intent != null && intent.getBooleanExtra(KEY_STOP_TIME, false)) {
            if (intent.hasExtra(KEY_CURRENT_TIME)) {
                currentTime = intent.getIntExtra(KEY_CURRENT_TIME, 0)
            }
            handle.sendEmptyMessage(3)
        } else if (intent != null && intent.getBooleanExtra(KEY_TIMEING, false)) {
            if (intent.hasExtra(KEY_CURRENT_TIME)) {
                currentTime = intent.getIntExtra(KEY_CURRENT_TIME, 0)
            }
            // Timeing reuses the start message without delay, so it reports KEY_START_TIME at once
            // and resumes ticking.
            handle.sendEmptyMessage(0)
        }
        // The base Service returns START_STICKY on API 5 and later, so a restart may deliver a
        // null intent, which every branch skips.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        currentTime = 0
        handle.removeCallbacksAndMessages(null)
    }

    override fun onBind(intent: Intent): IBinder? {

        return null
    }


}
