// Stands in for the app's backend API server, which cannot be had: a plain in-memory HTTP server
// on 127.0.0.1 that answers the paths the app calls (ROUTES below), in the app's envelope
// {code, msg, data} or a bare body, from the seed file stubs/server/resources/standin-seed.json.
package com.sysator.cicada.standin

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

enum class FirmStatus { PAID, TRIAL, UNPAID, EXPIRED }

/**
 * One line per call: `METHOD /path/{var} collection operation shape [open]`.
 * - collection: the in-memory list the operation works on; for `seed`, the key of a fixed
 *   document under "docs" in the seed file.
 * - operation: list (equal-key filter on query keys the items have; pages by current/size and
 *   the app's other page keys), get, create, update, delete (the item named by {id}, an "id" query
 *   or body key, or id lists in the body), action (merges the body into the named items, else
 *   appends the request as a record), seed, or an extra of `ops` (token, festival, own, sources, codes).
 * - shape: env {code:0,msg,data}, bare (body as is), page (env of {current,size,total,records}),
 *   msgs {totalCount,data}.
 * - open: answered without a bearer token; all other lines need a token from /oauth2/token.
 * An area adds the calls its jobs make as lines here.
 */
private val ROUTES = """
POST /oauth2/token                        -             token    bare open
GET  /bsm/publicity_config                -             festival bare open
GET  /bsm/appversion/check                version       seed     bare open
GET  /data-config/common-config.json      common_config seed     bare open
GET  /notify/login_ver_code               sms           action   env  open
GET  /user/own                            members       own      env
PUT  /user/own                            members       own      env
GET  /case/user_source                    members       sources  bare
GET  /project-api/firm/getProjectUserAuth members       codes    env
GET  /user/law_firm_user_list             members       list     env
GET  /messages                            messages      list     msgs
PUT  /messages/status                     messages      action   env
POST /messages/status/all                 message_reads action   env
POST /messages/delete                     messages      delete   env
POST /statistics/function_data            statistics    action   env
POST /support_center/feedback             feedback      create   env
GET  /sysConfig/getSysConfig              sysconfig     list     env
PUT  /sysConfig/updateSysConfig           sysconfig     update   env
GET  /project-api/project/count           project_count seed     env
GET  /statistics/user/customer            customer_count seed    env
GET  /caseSource/getCaseSourceStatistics  case_source_statistics seed env
GET  /calendars/lately_calendar_event     lately_event  seed     env
PUT  /file/delete                         files         delete   env
POST /caseSource/getCaseSourceList        case_sources  list     page
GET  /caseSource/getNewestSignatureCaseList signed_cases list    env
POST /case/prolist                        law_cases     list     results
POST /knowledge/node/v2/getChildNodeList  project_types seed     env
GET  /case/pro/searchconf                 project_filter seed    bare
GET  /user/own/version_model_prompt       version_prompt seed    bare
GET  /project-api/project/getCoopProjectList coop_projects list  env
"""

private typealias Item = MutableMap<String, Any?>

class StandInServer private constructor(seedText: String) {
    private class Fail(val status: Int, val code: Int, msg: String) : Exception(msg)
    private class Page(val items: List<Item>, val total: Int, val current: Int, val size: Int)
    private class Call(val vars: Map<String, String>, val query: Map<String, String>, val body: Item,
                       val items: MutableList<Item>, val coll: String, val member: Item?)
    private class Route(val method: String, val parts: List<String>, val coll: String, val op: String,
                        val shape: String, val open: Boolean)

    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${http.address.port}/"
    /** "METHOD /path" of every request, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    @Suppress("UNCHECKED_CAST")
    private val seed = gson.fromJson(seedText, Map::class.java) as Map<String, Any?>
    @Suppress("UNCHECKED_CAST")
    val collections = HashMap(seed["collections"] as Map<String, MutableList<Item>>)
    @Suppress("UNCHECKED_CAST")
    private fun part(key: String) = seed[key] as Map<String, Any?>
    private val tokens = HashMap<String, Item>()
    private val refreshTokens = HashMap<String, Item>()
    private var seq = 9000
    @Volatile private var status = FirmStatus.UNPAID
    /** Image URL answered by GET /bsm/publicity_config; none by default. */
    @Volatile var festivalImageUrl: String? = null

    /** Only a test's own call lifts the purchase check; sign-in answers as for an unpaid firm until then. */
    fun setFirmStatus(s: FirmStatus) { status = s }

    fun stop() = http.stop(0)

    private val pageNo = listOf("current", "page", "pageIndex", "page_index", "pageNum")
    private val pageSize = listOf("size", "pageSize", "page_size")

    private val ops: Map<String, (Call) -> Any?> = mapOf(
        "list" to { c -> page(c, c.items.filter { i -> c.query.all { (k, v) -> k in pageNo || k in pageSize || !i.containsKey(k) || "${i[k]}" == v } }) },
        "get" to { c -> targets(c).firstOrNull() ?: throw Fail(404, 404, "not found") },
        "create" to { c -> LinkedHashMap(c.body).also { it.putIfAbsent("id", "${++seq}"); c.items += it } },
        "update" to { c -> targets(c).onEach { it.putAll(c.body) }.firstOrNull() ?: throw Fail(404, 404, "not found") },
        "delete" to { c -> val t = targets(c); c.items.removeIf { i -> t.any { it === i } }; null },
        "action" to { c -> val t = targets(c); if (t.isEmpty()) c.items += LinkedHashMap<String, Any?>(c.vars + c.query + c.body) else t.forEach { it.putAll(c.body) }; null },
        "seed" to { c -> part("docs")[c.coll] },
        "token" to ::token,
        "festival" to { mapOf("publicity_image" to festivalImageUrl) },
        "own" to { c -> c.member!!.putAll(c.body); profile(c.member) },
        "sources" to { c -> codes(c.member!!, "projectPermissions").map { mapOf("code" to it, "read" to true, "write" to true, "owned" to true) } },
        "codes" to { c -> codes(c.member!!, "projectPermissions") },
    )

    private fun env(data: Any?) = mapOf("code" to 0, "msg" to "success", "message" to "success", "data" to data)
    private val shapes: Map<String, (Any?) -> Any?> = mapOf(
        "bare" to { d -> if (d is Page) d.items else d },
        "env" to { d -> env(if (d is Page) d.items else d) },
        "page" to { d -> (d as Page).let { env(mapOf("current" to it.current, "size" to it.size, "total" to it.total, "records" to it.items)) } },
        "msgs" to { d -> (d as Page).let { mapOf("totalCount" to it.total, "data" to it.items) } },
        "results" to { d -> (d as Page).let { mapOf("count" to it.total, "results" to it.items) } },
    )

    private val routes = ROUTES.lines().filter { it.isNotBlank() }.map { line ->
        val f = line.trim().split(Regex("\\s+"))
        require(f[3] in ops && f[4] in shapes) { "bad route: $line" }
        Route(f[0], segments(f[1]), f[2], f[3], f[4], f.getOrNull(5) == "open")
    }

    private fun segments(path: String) = path.split('/').filter { it.isNotEmpty() }

    private fun page(c: Call, all: List<Item>): Page {
        val size = pageSize.firstNotNullOfOrNull { c.query[it] }?.toIntOrNull()?.takeIf { it > 0 }
        val cur = pageNo.firstNotNullOfOrNull { c.query[it] }?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return Page(if (size == null) all else all.drop((cur - 1) * size).take(size), all.size, cur, size ?: all.size)
    }

    private fun targets(c: Call): List<Item> {
        val ids = listOfNotNull(c.vars["id"], c.query["id"], c.body["id"]?.toString()) +
            c.body.values.filterIsInstance<List<*>>().flatten().map { "$it" }
        return c.items.filter { "${it["id"]}" in ids }
    }

    @Suppress("UNCHECKED_CAST")
    private fun codes(m: Item, key: String) = m[key] as? List<String> ?: emptyList()

    private fun statusFail() = when (status) {
        FirmStatus.UNPAID -> Fail(401, 90003, "您还未购买法蝉服务")
        FirmStatus.EXPIRED -> Fail(401, 90022, "您购买的法蝉服务已过期")
        else -> null
    }

    private fun token(c: Call): Any {
        val f = c.query + c.body.mapValues { "${it.value}" }
        val acc = part("account")
        val byPhone = { p: String? -> collections["members"]!!.firstOrNull { it["phone"] == p } }
        val m = when (f["grant_type"]) {
            "password" -> byPhone(f["username"]).takeIf { f["username"] == acc["phone"] && f["password"] == acc["password"] }
            "app" -> byPhone(f["mobile"]).takeIf { f["mobile"] == acc["phone"] && f["code"] == acc["code"] }
            "refresh_token" -> refreshTokens[f["refresh_token"]] ?: throw Fail(401, 90002, "refresh token invalid")
            else -> null
        } ?: throw Fail(400, 90011, "账号或密码错误")
        statusFail()?.let { throw it }
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        tokens[access] = m
        refreshTokens[refresh] = m
        val base = mapOf("access_token" to access, "refresh_token" to refresh, "token_type" to "bearer", "expires_in" to 43200)
        if (f["grant_type"] == "refresh_token") return base + ("scope" to "server")
        val sources = codes(m, "permissions").mapIndexed { i, code ->
            mapOf("code" to code, "id" to i + 1, "is_show" to true, "level" to 1, "name" to code, "owned" to true,
                "pid" to 0, "remark" to "", "requestType" to 0, "sort" to i, "type" to 1, "url" to "")
        }
        return base + mapOf("scope" to listOf("server"), "aud" to listOf<String>(), "clientId" to "app", "iss" to "",
            "jti" to access, "sub" to m["phone"], "sources" to sources, "user_info" to userInfo(m))
    }

    private fun userInfo(m: Item): Map<String, Any?> {
        val days = if (status == FirmStatus.TRIAL) 30 else 365
        val expire = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + days * 86400000L))
        return mapOf("accountId" to m["id"], "userId" to m["id"], "username" to m["phone"], "name" to m["name"],
            "phone" to m["phone"], "accountNonExpired" to true, "accountNonLocked" to true, "credentialsNonExpired" to true,
            "enabled" to true, "attributes" to mapOf<String, Any>(), "bookStatus" to 0, "defaultIcon" to false,
            "authorities" to codes(m, "permissions").map { mapOf("authority" to it) },
            "firmId" to m["lawFirmId"], "orgId" to m["orgId"], "orgName" to m["orgName"], "firstLogin" to (m["firstLogin"] ?: false),
            "headColor" to m["head_color"], "headImage" to m["head_image"], "helpOpenId" to "", "hourlyWage" to 0,
            "isBigDataUser" to false, "isCooperate" to (m["cooperate"] ?: false), "isSuper" to (m["isSuper"] ?: false), "isTimingAdmin" to (m["isTimingAdmin"] ?: false),
            "isTrial" to if (status == FirmStatus.TRIAL) "1" else "0", "password" to "", "position" to (m["position"] ?: ""),
            "remark" to "", "scanAllProject" to true, "workforce" to true, "expireDate" to expire)
    }

    private fun profile(m: Item) = mapOf("id" to m["id"], "name" to m["name"], "avatar" to m["head_image"],
        "colorFlag" to m["head_color"], "phone" to m["phone"], "orgId" to m["orgId"], "orgName" to m["orgName"],
        "lawyerName" to m["lawFirmName"])

    private fun decode(s: String) = s.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    @Suppress("UNCHECKED_CAST")
    private fun answer(ex: HttpExchange, path: String): Any? {
        val segs = segments(path)
        val r = routes.firstOrNull { r -> r.method == ex.requestMethod && r.parts.size == segs.size &&
            r.parts.zip(segs).all { (p, s) -> p.startsWith("{") || p == s } } ?: throw Fail(404, 404, "no route: ${ex.requestMethod} $path")
        val member = if (r.open) null else
            (tokens[ex.requestHeaders.getFirst("Authorization")?.substringAfterLast(' ')] ?: throw Fail(401, 90002, "token invalid"))
                .also { statusFail()?.let { throw it } }
        val text = ex.requestBody.reader().readText().trim()
        val body: Item = when {
            text.startsWith("{") -> gson.fromJson(text, Map::class.java) as Item
            text.startsWith("[") -> mutableMapOf("items" to gson.fromJson(text, List::class.java))
            else -> decode(text).toMutableMap()
        }
        val vars = r.parts.zip(segs).filter { it.first.startsWith("{") }.associate { it.first.trim('{', '}') to it.second }
        val call = Call(vars, decode(ex.requestURI.rawQuery ?: ""), body, collections.getOrPut(r.coll) { mutableListOf() }, r.coll, member)
        return shapes[r.shape]!!(ops[r.op]!!(call))
    }

    init {
        http.createContext("/") { ex ->
            val path = ex.requestURI.path
            requests += "${ex.requestMethod} $path"
            val (code, out) = try {
                synchronized(this) { 200 to answer(ex, path) }
            } catch (f: Fail) {
                f.status to mapOf("code" to f.code, "msg" to f.message)
            } catch (e: Exception) {
                500 to mapOf("code" to 500, "msg" to e.toString())
            }
            val bytes = gson.toJson(out).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    companion object {
        @JvmStatic
        fun start(): StandInServer = StandInServer(
            StandInServer::class.java.getResource("/standin-seed.json")?.readText()
                ?: File("stubs/server/resources/standin-seed.json").readText()
        ).also { it.http.start() }

        @JvmStatic
        fun main(args: Array<String>) = println(start().baseUrl)
    }
}
