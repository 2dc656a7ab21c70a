// Stands in for Aliyun OSS (oss-cn-beijing.aliyuncs.com), which cannot be had: path-style buckets on 127.0.0.1
// answering the multipart calls (init, list parts, upload part, complete, abort) in OSS's XML, storing the
// bytes, and on complete posting the request's x-oss-callback body to its callback URL, as OSS does.
package com.sysator.cicada.standin

import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class OssStandIn private constructor() {
    private class Upload(val key: String, val parts: MutableMap<Int, ByteArray> = sortedMapOf())
    private class Ex(val requestMethod: String, val requestURI: URI, val requestHeaders: Map<String, String>, val body: ByteArray) { val responseHeaders = linkedMapOf<String, String>() }
    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val endpoint = "http://127.0.0.1:${socket.localPort}"
    /** Finished objects, "bucket/key" to bytes. */
    val objects = ConcurrentHashMap<String, ByteArray>()
    private val uploads = ConcurrentHashMap<String, Upload>()
    /** "METHOD /bucket/key?query" of every request, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    /** While set, part uploads wait for it (a slow line), so a transfer can be caught between parts. */
    @Volatile var hold: CountDownLatch? = null

    private fun etag(b: ByteArray) = "\"" + MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02X".format(it) } + "\""
    private fun xml(tag: String, vararg kv: Pair<String, Any?>) = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><$tag>" + kv.joinToString("") { (k, v) -> "<$k>$v</$k>" } + "</$tag>"

    private fun answer(ex: Ex): Triple<Int, String, String> {
        val key = ex.requestURI.path.trim('/')
        val q = (ex.requestURI.rawQuery ?: "").split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val body = ex.body
        val id = q["uploadId"]
        val up = id?.let { uploads[it] ?: return Triple(404, "application/xml", xml("Error", "Code" to "NoSuchUpload", "Message" to "The specified upload does not exist.")) }
        val (bucket, obj) = key.substringBefore('/') to key.substringAfter('/')
        return when {
            ex.requestMethod == "POST" && "uploads" in q -> UUID.randomUUID().toString().replace("-", "").let { uploads[it] = Upload(key)
                Triple(200, "application/xml", xml("InitiateMultipartUploadResult", "Bucket" to bucket, "Key" to obj, "UploadId" to it)) }
            // Any part number is stored here, while real OSS accepts part numbers only from 1 to
            // 10000.
            ex.requestMethod == "PUT" && up != null -> { hold?.await(10, TimeUnit.SECONDS); up.parts[q["partNumber"]!!.toInt()] = body
                ex.responseHeaders["ETag"] = etag(body); Triple(200, "application/xml", "") }
            // Every stored part is listed in one answer with IsTruncated false, and the max-parts
            // and part-number-marker query keys are ignored, while real OSS pages this list.
            ex.requestMethod == "GET" && up != null -> Triple(200, "application/xml", xml("ListPartsResult", "Bucket" to bucket, "Key" to obj, "UploadId" to id,
                "PartNumberMarker" to 0, "NextPartNumberMarker" to (up.parts.keys.maxOrNull() ?: 0), "MaxParts" to 1000, "IsTruncated" to false).replace("</ListPartsResult>",
                up.parts.entries.joinToString("") { (n, b) -> "<Part><PartNumber>$n</PartNumber><LastModified>2024-01-01T00:00:00.000Z</LastModified><ETag>${etag(b)}</ETag><Size>${b.size}</Size></Part>" } + "</ListPartsResult>"))
            ex.requestMethod == "DELETE" && up != null -> { uploads.remove(id); Triple(204, "application/xml", "") }
            ex.requestMethod == "POST" && up != null -> {
                // All stored parts are joined in part-number order, and the part list in the
                // request body is neither read nor checked; real OSS builds the object from that
                // list and rejects any part but the last under 100 KB. The ETag given below is the
                // MD5 of the whole content, which OSS does not return for an object made by
                // multipart upload.
                val all = up.parts.values.fold(ByteArray(0)) { a, b -> a + b }
                objects[key] = all; uploads.remove(id)
                val callback = ex.requestHeaders["x-oss-callback"]
                    ?: return Triple(200, "application/xml", xml("CompleteMultipartUploadResult", "Location" to "$endpoint/$key", "Bucket" to bucket, "Key" to obj, "ETag" to etag(all)))
                val cb = Gson().fromJson(String(Base64.getDecoder().decode(callback)), Map::class.java)
                val form = "${cb["callbackBody"]}".replace("\${bucket}", bucket).replace("\${object}", obj).replace("\${size}", "${all.size}").replace("\${etag}", etag(all).trim('"'))
                val conn = URL("${cb["callbackUrl"]}").openConnection() as HttpURLConnection
                conn.requestMethod = "POST"; conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.outputStream.use { it.write(form.toByteArray()) }
                Triple(if (conn.responseCode == 200) 200 else 203, "application/json", (if (conn.responseCode == 200) conn.inputStream else conn.errorStream).reader().readText())
            }
            else -> Triple(400, "application/xml", xml("Error", "Code" to "InvalidRequest", "Message" to "${ex.requestMethod} $key"))
        }
    }

    /** One HTTP/1.1 exchange per connection, headers written in OSS's exact case (the SDK reads "Content-Type" by that name). */
    private fun serve(s: Socket) {
        val inp = s.getInputStream().buffered()
        fun line() = generateSequence { inp.read().takeIf { it >= 0 && it != '\n'.code } }.map { it.toChar() }.joinToString("").trimEnd('\r')
        val (method, target) = line().split(' ')
        val headers = generateSequence { line().takeIf { it.isNotEmpty() } }.associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val ex = Ex(method, URI(target), headers, inp.readNBytes(headers["content-length"]?.toInt() ?: 0))
        requests += "$method $target"
        val (code, type, text) = try { answer(ex) } catch (e: Exception) { Triple(500, "application/xml", xml("Error", "Code" to "InternalError", "Message" to e)) }
        val bytes = text.toByteArray()
        val head = ex.responseHeaders + mapOf("Content-Type" to type, "x-oss-request-id" to UUID.randomUUID().toString(), "Content-Length" to "${bytes.size}", "Connection" to "close")
        s.getOutputStream().apply { write(("HTTP/1.1 $code X\r\n" + head.entries.joinToString("") { "${it.key}: ${it.value}\r\n" } + "\r\n").toByteArray()); write(bytes); flush() }
    }

    init {
        thread(isDaemon = true) { while (true) socket.accept().let { s -> thread(isDaemon = true) { s.use { serve(it) } } } }
    }

    companion object {
        /** One per test JVM; the app's OSS host (property cicada.oss.endpoint) points at it. */
        val instance: OssStandIn by lazy { OssStandIn() }
    }
}
