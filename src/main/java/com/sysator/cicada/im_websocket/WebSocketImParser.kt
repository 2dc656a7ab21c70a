/*
 * Turns a raw WebSocket text frame into an ImMessage. Gson reads the header into BaseImMessage,
 * and its fields are copied onto a new ImMessage. ParserHelper then fills the content body
 * according to the content type. Every path returns that same message object, so bad input yields
 * an empty or partly filled message instead of an exception.
 */
package com.sysator.cicada.im_websocket

import android.text.TextUtils

import com.google.gson.GsonBuilder
import com.sysator.cicada.utils.LogUtils
import com.sysator.imlib.message.BaseImMessage
import com.sysator.imlib.message.ImMessage
import com.sysator.imlib.parser.ImParser

/**
 * webSocket解析器
 */

class WebSocketImParser : ImParser<String> {



    override fun parser(response: String?): ImMessage {
        val imMessage = ImMessage()
        try {
            // A null or empty frame returns a blank ImMessage.
            if (TextUtils.isEmpty(response)) {
                LogUtils.e("WebSocketImParser", "接收到的聊天消息为空")
                return imMessage
            }
            val baseImMessage = GsonBuilder().create().fromJson(response, BaseImMessage::class.java);
            imMessage.senderUserId = baseImMessage?.info?.send_user_id
            if(TextUtils.isEmpty(imMessage.senderUserId)){

                imMessage.senderUserId = imMessage.send_user_id
            }
            imMessage.targetId = baseImMessage?.target_id
            imMessage.clientType = baseImMessage?.clientType
            imMessage.extra = baseImMessage?.info?.extra
            val contentType = baseImMessage?.contentType
            imMessage.id = baseImMessage?.msgID

            // If contentType is null, !! throws and the catch below handles it. The message then
            // keeps the header fields already copied but gets no parsed content.
            ParserHelper.parserMessage(imMessage, response, contentType!!)
            LogUtils.e("WebSocketImParser", "IM解析后结果${imMessage}\n${imMessage.imMessageContent}\n${imMessage.imMessageContent.info}");


        } catch (e: Exception) {
            e.printStackTrace();
            LogUtils.e("WebSocketImParser", "IM解析错误${e.message}");
        } finally {
            // Because this return is in finally, the method returns after any caught failure and
            // never passes an exception to the caller.
            return imMessage;
        }

    }
}
