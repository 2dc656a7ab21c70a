/*
 * Routes each incoming IM message to the part of the app that reacts to it. onReceived first drops
 * messages the current user sent from client type "3". For string content it reads the JSON
 * "ContentType" code and then does one of three things: sends a local broadcast to refresh a
 * project's stage or task, starts TimeService with a timer command, or posts an offline notice on
 * EventBus. Other content is posted to EventBus by its numeric content type. Only the application
 * context is kept, so broadcasts and service starts do not hold on to an activity.
 */
package com.sysator.cicada.im_websocket

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.time.service.TimeService
import com.sysator.cicada.utils.LogUtils
import com.sysator.imlib.OnReceiveImMessageListener
import com.sysator.imlib.message.ImMessage
import com.sysator.imlib.message.messagetype.StringImMessageContent

import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.EventBus

/**
 * 用于接收IM推送的消息
 */
class IMReceive : OnReceiveImMessageListener {
    /**
     * Application context taken in the constructor; it is used for LocalBroadcastManager and for
     * starting TimeService.
     */
    private val context: Context

    companion object {
        private val TAG = "IMReceive"
    }

    constructor(context_: Context) {
        context = context_.applicationContext
    }

    override fun onReceived(message: ImMessage, left: Int) {
        // Drops a message only when both hold: clientType is "3" and the sender id equals the
        // session user id. A clientType "3" message from another user still goes through.
        if (message.clientType != null && message.clientType.equals("3") && message.senderUserId != null && message.senderUserId == SessionProvider.get().getUserId()) {
            LogUtils.e(TAG, "this is self message");
            return ;
        }
        LogUtils.e(TAG, message.toString());
        when (message.imMessageContent) {
            is StringImMessageContent -> {

                val content = (message.imMessageContent as StringImMessageContent).content
                try {
                    var jsonObject = JSONObject(content)
                    // getString throws JSONException when the content is not JSON or has no
                    // "ContentType" key. The catch below then drops the message after printing the
                    // stack trace.
                    var contentType = jsonObject.getString("ContentType")
                    if (contentType != null) {
                        // Codes not listed here are ignored without any log.
                        when (contentType) {
                            "103", "104","107" -> {
                                //刷新阶段
                                refreshStage(message)
                            }
                            "105", "106", "108", "109", "5" -> {
                                //刷新任务
                                refreshTask(message)
                            }
                            "201", "202", "203", "204", "205" -> {//计时类型变更
                                // changeTimeType parses the same content again with Gson to read
                                // the timer fields.
                                changeTimeType(message)
                            }
                            "220", "221" ->{
                                // 下线通知
                                logoutAccount(contentType)
                            }
                        }
                    }

                } catch (e: JSONException) {
                    // A JSON failure stops only this message; onReceived returns normally.
                    e.printStackTrace()
                }
            }
            else -> {
                // Non-string content is sent by numeric type: 0–4 go to customer chat and 50 to
                // temporary chat. Any other type is ignored.
                when (message.imMessageContent.contentType) {
                    0, 1, 2, 3, 4 -> {
                        receiveCustomerChatMsg(message);
                    }
                    50 -> {
                        receiveTempChatMsg(message);
                    }
                }
            }
        }

    }

    private fun receiveTempChatMsg(message: ImMessage){
        // Subscribers must register with the same EventBus tag string to receive this post.
        EventBus.getDefault().post(message,"receiveTempChatMsg")
    }

    private fun receiveCustomerChatMsg(message: ImMessage) {
        EventBus.getDefault().post(message, "receiveCustomerChatMsg")
    }

    /**
     * targetId is passed as "projectId"; only receivers registered through LocalBroadcastManager
     * see this "refresh_stage" intent.
     */
    private fun refreshStage(message: ImMessage) {
        //1.刷新阶段
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("refresh_stage")
                .putExtra("projectId", message.targetId))
    }

    private fun refreshTask(message: ImMessage) {
        //1.刷新任务
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("refresh_task")
                .putExtra("projectId", message.targetId))
    }

    /**
     * Each case starts TimeService with a single boolean flag that names the action. Every intent
     * also carries work_hour as "current_time" and begin_time.
     */
    private fun changeTimeType(message: ImMessage) {
        //这里拿到的应该是时间类型广播，根据消息通知做出相应的改变
        val stringImMessageContent = message.imMessageContent as StringImMessageContent
        val content = stringImMessageContent.content

        // Gson matches JSON keys to the bean's field names exactly, so the keys must be spelled
        // "ContentType" and "ClientType" with that case.
        val timePushBean = Gson().fromJson(content, TimePushWebBean::class.java)
        // This second self-check drops any push with ClientType 3, whoever sent it. The check in
        // onReceived also needs a matching sender id.
        if (timePushBean.ClientType == 3) {
            //来自自己
            return
        }

        // The Int code is turned into a String so it can be matched against the same codes as
        // onReceived. For example, ContentType 205 becomes "205" and is handled as a cancel.
        when("" + timePushBean.ContentType) {
            "201" -> {
                //计时开启
                startTimeRecordService(context, Intent(context, TimeService::class.java)
                        .putExtra("start_time", true)
                        .putExtra("current_time", timePushBean.work_hour)
                        .putExtra("begin_time", timePushBean.begin_time)
                )
            }
            "202" -> {
                //计时暂停
                startTimeRecordService(context, Intent(context, TimeService::class.java)
                        .putExtra("stop_time", true)
                        .putExtra("current_time", timePushBean.work_hour)
                        .putExtra("begin_time", timePushBean.begin_time)
                )
            }
            "203" -> {
                //计时继续
                startTimeRecordService(context, Intent(context, TimeService::class.java)
                        .putExtra("goon_time", true)
                        .putExtra("current_time", timePushBean.work_hour)
                        .putExtra("begin_time", timePushBean.begin_time)
                )
            }
            "204","205" -> {
                //计时取消
                startTimeRecordService(context, Intent(context, TimeService::class.java)
                        .putExtra("cancel_time", true)
                        .putExtra("current_time", timePushBean.work_hour)
                        .putExtra("begin_time", timePushBean.begin_time)
                )
            }
        }
    }

    private fun startTimeRecordService(context: Context, intent: Intent) {
        try{
            // If startService throws, for example IllegalStateException when the app may not start
            // services from the background, the timer command is only logged and is lost.
            context.startService(intent)

        }catch ( e: Exception){
            LogUtils.e("==", e.toString())
        }
    }

    private fun logoutAccount(type:String) {
       // The raw code "220" or "221" is the payload, so the subscriber can tell the two offline
       // notices apart.
       EventBus.getDefault().post(type, "receiveOfflineMsg")

    }



}
