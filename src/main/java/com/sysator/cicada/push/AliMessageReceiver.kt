/*
 * Receives push events from the Alibaba push SDK. For each notification it logs, sends a local
 * broadcast with a fixed action and, on Android O and later, builds and posts its own
 * notification. Tapping that notification sends the payload in extras back to this receiver as an
 * opened event. A click with no action is routed through PushJump using the extra map string,
 * while the other callbacks only log or do nothing.
 */
package com.sysator.cicada.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.sysator.cicada.R
import com.sysator.cicada.utils.LogUtils

import org.json.JSONObject

class AliMessageReceiver : MessageReceiver() {
    private val TAG = this.javaClass.simpleName


    override fun onNotification(context: Context, title: String?, summary: String?, extraMap: Map<String, String>?) {
        LogUtils.e(TAG, "onNotification    "
                + "title: " + title
                + ", summary: " + summary
                + ", extraMap: " + extraMap)
        try {
            // Failures in the broadcast are caught and printed, so the notification below is still
            // built.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.sysator.cicada.time.service.NotificationFragment"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //Android O 以上处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs only on Android O and later; on older versions this method builds no
            // notification itself.
            val builder = NotificationCompat.Builder(context, "1")
            // The title's hash is both the PendingIntent request code and the notification id,
            // with 1 when the title is null. Two pushes with the same title therefore share one
            // notification, and FLAG_UPDATE_CURRENT swaps in the newer extras. The tap intent
            // carries extraMap as a JSON string.
            val notification = builder.setContentTitle(title)
                    .setContentText(summary)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                    .setContentIntent( PendingIntent.getBroadcast(context, title?.hashCode() ?: 1, Intent("com.alibaba.push2.action.NOTIFICATION_OPENED").setClass(context, AliMessageReceiver::class.java)
                            .putExtra("title", title)
                            .putExtra("summary", summary)
                            .putExtra("extraMap", JSONObject(extraMap).toString())
                            .putExtra("notificationOpenType", 4), PendingIntent.FLAG_UPDATE_CURRENT))
                    .build()

            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .notify(title?.hashCode() ?: 1, notification)
        }

    }

    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        LogUtils.e(TAG, "onNotificationOpened    "
                + title + "   "
                + summary + "   "
                + extraMap)
    }

    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {
        LogUtils.e(TAG, "onNotificationClickedWithNoAction    "
                + title + "   "
                + summary + "   "
                + extraMap)
        // Both context and extraMap must be non-null here, since the !! throws otherwise.
        PushJump.instance.jump(context!!, extraMap!!)
    }

    override fun onNotificationReceivedInApp(context: Context?, s: String?, s1: String?, map: Map<String, String>?, i: Int, s2: String?, s3: String?) {

    }

    override fun onNotificationRemoved(context: Context?, s: String?) {}

    override fun onMessage(context: Context?, cPushMessage: CPushMessage?) {
        // cPushMessage must be non-null; the message is only logged and never shown.
        LogUtils.e(TAG, "onMessage     "
                + "messageId: " + cPushMessage!!.messageId
                + ", title: " + cPushMessage.title
                + ", content:" + cPushMessage.content
                + ",traceInfo:" + cPushMessage.traceInfo)
    }

}
