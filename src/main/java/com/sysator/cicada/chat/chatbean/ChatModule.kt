/*
 * Implements the chat Module contract on top of a ChatService built by ServiceFactory. Each call
 * builds a request map, retries through RetryFilterFun, maps the response to a result, applies
 * SchedulersTransformer and subscribes the caller's subscriber. Any exception thrown while mapping
 * therefore reaches that subscriber's onError. Send and history responses are parsed by hand from
 * the body's json string, and history entries are decoded by ParserHelper through parserHistory.
 */
package com.sysator.cicada.chat.chatbean

import android.text.TextUtils

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.bean.CheckIsCoworkerBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.im_websocket.ParserHelper
import com.sysator.imlib.message.ImMessage

import io.reactivex.subscribers.DisposableSubscriber

import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is protected, so only subclasses can create instances, and each instance builds
 * its own service.
 */
open class ChatModule protected constructor() : ChatContract.Module {
    private val mChatService = ServiceFactory.create<ChatService>(ChatService::class.java)

    override fun joinRoom(roomId: String, subscriber: DisposableSubscriber<Boolean>) {
        mChatService.joinRoom(
                object : HashMap<String, Any>() {
                    init {
                        put("client_type", "3")
                        put("case_id", roomId)
                    }
                }
        )
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun sendRoomMsg(msg: String, id: String, imType: Int, subscriber: DisposableSubscriber<String>) {
        mChatService.sendRoomMsg(
                object : HashMap<String, Any>() {
                    init {
                        put("talk_type", imType)
                        put("message", msg)
                        put("case_id", id)
                        put("client_type", "3")
                    }
                }
        )
                .retryWhen(RetryFilterFun())
                .map {
                    // An empty or missing body json, or a message status other than 200, throws
                    // NullPointerException, which the subscriber receives as an error instead of a
                    // value.
                    val json = it.body().json
                    if (!TextUtils.isEmpty(json)) {
                        // For a body of {"message":{"status":200,"response":"abc"}} the emitted
                        // string is abc; a missing key throws JSONException.
                        val res = JSONObject(json).getJSONObject("message")
                        if (res.getInt("status") == 200) {
                            res.getString("response")
                        } else throw NullPointerException()
                    } else throw NullPointerException()
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getRoomHistoryMsg(imType: Int, current_count: Int, page_size: Int, case_id: String, maxMsgIDStr: String?, subscriber: DisposableSubscriber<List<ImMessage>>) {
        mChatService.getRoomHistoryMsg(
                object : HashMap<String, Any?>() {
                    init {
                        put("imType", imType)
                        put("current_count", current_count)
                        put("page_size", page_size)
                        // The map is typed Any? so that a null maxMsgIDStr can still be put as a
                        // field.
                        put("maxMsgIDStr", maxMsgIDStr)
                        put("case_id", case_id)
                    }

                }
        )
                .retryWhen(RetryFilterFun())
                .map {
                    val json = it.body().json
                    val jsonObject = JSONObject(json)
                    // A body without a status counts as 200, and only 400 is rejected, so any
                    // other status still goes on to parse the response.
                    val status = if (jsonObject.has("status")) jsonObject.getInt("status") else 200
                    if (status == 400) {
                        throw HttpResultException(400, "出现重复数据，重新刷新！")
                    }
                    val listHis = ArrayList<ImMessage>()
                    // A body without a response key yields an empty list, not an error.
                    val has = jsonObject.has("response")
                    if (!has) {
                        return@map listHis
                    }
                    val jsonArray = jsonObject.getJSONArray("response")
                    val length = jsonArray.length()
                    for (index in 0 until length) {
                        // An element that is not a JSON object fails the cast and errors the whole
                        // page.
                        val telegram = jsonArray.get(index) as JSONObject

                        if (telegram.has("Content")) {
                            val contentJsonStr = telegram.getString("Content")
                            // Entries whose content isn't valid JSON are skipped
                            val contentJsonObject = try {
                                JSONObject(contentJsonStr)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                continue
                            }
                            val imMessage = parserHistory(contentJsonObject, contentJsonStr)
                            imMessage?.let {
                                // The id is read from the outer entry's ID, not from its content;
                                // a missing ID throws JSONException and fails the whole page.
                                imMessage.id = telegram.getString("ID")
                                // Inserting at index 0 reverses the server order: entries A, B, C
                                // become C, B, A.
                                listHis.add(0, imMessage)
                            }
                        }
                    }
                    return@map listHis
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun checkIsCoworker(projectId: String, subscriber: DisposableSubscriber<CheckIsCoworkerBean>) {
        // The response goes through HttpBodyFun to become the CheckIsCoworkerBean that the
        // subscriber receives.
        mChatService.checkIsCoworker(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Returns null, and so drops the entry, when the content has no ContentType or
     * ParserHelper.parserMessage reports failure. A non-integer ContentType throws JSONException,
     * which nothing here catches.
     */
    private fun parserHistory(contentJsonObject: JSONObject, contentJsonStr: String): ImMessage? {
        if (!contentJsonObject.has("ContentType")) {
            return null
        }
        val contentType: Int = contentJsonObject.getInt("ContentType")
        val msg = ImMessage()
        val parserSucess = ParserHelper.parserMessage(msg, contentJsonStr, contentType)
        return if (parserSucess) msg else null
    }
}
