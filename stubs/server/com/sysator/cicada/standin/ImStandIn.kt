// Stands in for the IM server (wss://im.example/ws), which cannot be had: a websocket end on 127.0.0.1
// (Java-WebSocket's server) that learns each connection's user from its connection message (action 1)
// and sends the server's own events (offline notices, refreshes) to a user's connections.
package com.sysator.cicada.standin

import com.google.gson.Gson
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class ImStandIn private constructor() : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
    private val users = ConcurrentHashMap<WebSocket, String>()
    private val started = CountDownLatch(1)

    override fun onStart() = started.countDown()
    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) { users.remove(conn) }
    override fun onError(conn: WebSocket?, ex: Exception) {}
    override fun onMessage(conn: WebSocket, message: String) {
        val m = Gson().fromJson(message, Map::class.java)
        if ((m["action"] as? Number)?.toInt() == 1) users[conn] = "${m["userId"]}"
    }

    /** Sends [message] to every connection of [userId]; returns how many got it. */
    fun send(userId: String, message: String) = users.filterValues { it == userId }.keys.onEach { it.send(message) }.size

    companion object {
        /** One per test JVM; the app's IM address (property cicada.im.url) points at it. */
        val instance: ImStandIn by lazy {
            ImStandIn().apply { isReuseAddr = true; start(); started.await(5, TimeUnit.SECONDS)
                System.setProperty("cicada.im.url", "ws://127.0.0.1:$port/ws") }
        }
    }
}
