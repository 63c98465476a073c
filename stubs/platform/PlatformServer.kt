// Stand-in for the SDK's platform server (sign-in, billing, customer support), which cannot be had:
// a plain in-memory HTTP server on 127.0.0.1 that reads requests as particle/ParamsDecryptHelper.kt
// writes them and answers {code, message, extend, data} as funs/shipper_caver/FuelRequestExt.kt reads
// them. Operator data (gifts, banners, FAQ, pay channels, menus, contacts, top-up) is in seed.json.
// Billing: an order stays unpaid until a test calls markPaid.
package platform

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PlatformServer @JvmOverloads constructor(
    private val requestedPort: Int = DEFAULT_PORT,
    val gameId: String = DEFAULT_GAME_ID,
    val gameKey: String = DEFAULT_GAME_KEY
) {
    private class Refusal(val code: Int, message: String) : Exception(message)

    private class Req(val path: String, val fields: Map<String, String>, val file: Upload?) {
        operator fun get(name: String) = fields[name] ?: ""
    }

    private class Upload(val fileName: String, val type: String, val bytes: ByteArray)

    private class Account(val uid: String, var name: String?, var pass: String?, var nick: String) {
        var phone: String? = null
        var device: String? = null
        val third = LinkedHashMap<String, String>()
        var role: Map<String, String> = emptyMap()
        var vip = 0
        var yz = 0
        val messages = ArrayList<Map<String, String>>()
    }

    private class Chat(val id: Long, val fromUser: Boolean, val type: String, val content: String, val date: String) {
        var read = false
    }

    private class Ticket(val id: Int, val uid: String, val content: String, val media: List<String>, val date: String) {
        var state = "0"
        val chats = ArrayList<Chat>()
    }

    private class Order(val id: String, val uid: String, val fields: Map<String, String>, val date: String) {
        var paid = false
    }

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val seed: JsonObject = loadSeed()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    private val accounts = ArrayList<Account>()
    private val sessions = HashMap<String, String>()          // token -> uid
    private val smsCodes = HashMap<String, String>()          // phone -> code
    private val claims = HashMap<String, String>()            // "uid:giftId" -> code
    private val votes = HashMap<String, String>()             // "uid:questionId" -> types
    private val tickets = ArrayList<Ticket>()
    private val topups = ArrayList<Map<String, String>>()     // with "uid"
    private val orders = LinkedHashMap<String, Order>()
    private val files = HashMap<String, Upload>()
    private var counter = 0L

    // ---- lifecycle and what a test may read or do ----

    @Synchronized
    fun start(): PlatformServer {
        if (server != null) return this
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
        executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "platform-server").apply { isDaemon = true } }
        http.executor = executor
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        return this
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** The port it listens on (the chosen one when started with port 0). */
    fun port(): Int = server?.address?.port ?: requestedPort

    fun baseUrl(): String = "http://127.0.0.1:${port()}"

    /** The BaseUrl meta-data value for this server's address, GameID and GameKey. */
    fun encryptedBaseUrl(): String = PlatformCrypto.encryptBaseUrl(baseUrl(), gameId, gameKey)

    /** The last SMS code sent to this phone number (as the SDK sent it in "user"), or null. */
    @Synchronized
    fun lastSmsCode(phone: String): String? = smsCodes[phone]

    /** The role last reported for this uid through /kkpart (name, server, level, gid, area, state). */
    @Synchronized
    fun role(uid: String): Map<String, String> = find { it.uid == uid }?.role ?: emptyMap()

    @Synchronized
    fun lastOrderId(): String? = orders.keys.lastOrNull()

    @Synchronized
    fun isPaid(orderId: String): Boolean = orders[orderId]?.paid ?: false

    /** A test's own call: marks an order paid. False when there is no such order. */
    @Synchronized
    fun markPaid(orderId: String): Boolean = orders[orderId]?.let { it.paid = true; true } ?: false

    /** The top-up applications received, oldest first, as kept. */
    @Synchronized
    fun topups(): List<Map<String, String>> = ArrayList(topups)

    /** The operator's review of the top-up application [ordersNum]: its new state and state name. */
    @Synchronized
    fun reviewTopup(ordersNum: String, state: String, stateName: String) {
        val i = topups.indexOfFirst { it["orders_num"] == ordersNum }
        topups[i] = topups[i] + mapOf("state" to state, "stateName" to stateName)
    }

    /** A service agent's answer in a ticket's chat; the agent has then read the user's messages. */
    @Synchronized
    fun serviceReply(workId: Int, text: String): Boolean {
        val ticket = tickets.firstOrNull { it.id == workId } ?: return false
        ticket.chats.filter { it.fromUser }.forEach { it.read = true }
        // No agent answers on its own here: this is the only place a chat not from the user is
        // added. It also moves a waiting ticket (0) into service (1), while an ended one stays
        // ended.
        ticket.chats.add(Chat(++counter, false, "0", text, now()))
        if (ticket.state == "0") ticket.state = "1"
        return true
    }

    // ---- HTTP ----

    /** An account set up beforehand, as an operator would. */
    @Synchronized
    fun register(name: String, pass: String, phone: String? = null) {
        newAccount(name, pass, name).phone = phone
    }

    /** A test's own call: the sessions of this uid end, as when their tokens expire. */
    @Synchronized
    fun expireSessions(uid: String) {
        sessions.values.removeAll { it == uid }
    }

    /** An account's VIP level and discount, as an operator sets them. */
    @Synchronized
    fun setVip(name: String, vip: Int, yz: Int) {
        find { it.name == name }?.let { it.vip = vip; it.yz = yz }
    }

    /** An operator's system message to one player, listed after the ones every player gets. */
    @Synchronized
    fun sysMessage(name: String, title: String, content: String) {
        find { it.name == name }?.messages?.add(mapOf("title" to title, "avatarImages" to "", "date" to now(), "content" to content))
    }

    /** What the operator tells players at login: the hint (tips) and the newest game version. */
    @Volatile var tips = ""
    @Volatile var release: Map<String, Any> = mapOf("version" to 0, "edition" to "", "force" to 0, "download" to "")

    /** How many requests came for [path]. */
    fun requests(path: String): Int = seen[path] ?: 0

    private val seen = java.util.concurrent.ConcurrentHashMap<String, Int>()

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        seen.merge(path, 1, Int::plus)
        try {
            if (ex.requestMethod == "GET") {
                page(ex, path)
                return
            }
            val req = try {
                read(ex, path)
            } catch (e: Exception) {
                null
            }
            val reply: Map<String, Any?> = if (req == null) {
                envelope(4001, "The request cannot be read", null)
            } else {
                try {
                    synchronized(this) { envelope(200, "success", api(req)) }
                } catch (r: Refusal) {
                    envelope(r.code, r.message ?: "", null)
                } catch (e: NoSuchElementException) {
                    send(ex, 404, "text/plain", "Not found".toByteArray())
                    return
                }
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", (e.message ?: "error").toByteArray())
        }
    }

    private fun envelope(code: Int, message: String, data: Any?) =
        linkedMapOf("code" to code, "message" to message, "extend" to "", "data" to data)

    private fun send(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.write(body)
    }

    /** The three fields found by their tags, the sign checked and the data decrypted. */
    private fun read(ex: HttpExchange, path: String): Req {
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val form = LinkedHashMap<String, String>()
        var upload: Upload? = null
        if (type.startsWith("multipart/form-data")) {
            upload = multipart(body, type.substringAfter("boundary=").trim('"'), form)
        } else {
            String(body, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.forEach {
                form[URLDecoder.decode(it.substringBefore('='), "UTF-8")] =
                    URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
        }
        val tagged = form.entries.associate { PlatformCrypto.fieldTag(it.key, gameId) to it.value }
        require(tagged['g'] == gameId)
        val json = JsonParser.parseString(PlatformCrypto.decryptData(tagged.getValue('d'), gameId, gameKey)).asJsonObject
        val fields = LinkedHashMap<String, String>()
        json.entrySet().forEach { fields[it.key] = if (it.value.isJsonNull) "" else it.value.asString }
        val signed = HashMap(fields).apply { put("game", gameId); put("key", gameKey); put("action", path) }
        require(PlatformCrypto.sign(signed) == tagged['s'])
        return Req(path, fields, upload)
    }

    /** Text parts go into form; the file part (the SDK names it "name") is returned. */
    private fun multipart(body: ByteArray, boundary: String, form: MutableMap<String, String>): Upload? {
        var upload: Upload? = null
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val head = part.substringBefore("\r\n\r\n", "")
            if (head.isBlank()) continue
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            val bytes = content.toByteArray(Charsets.ISO_8859_1)
            if (fileName != null) {
                val type = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: "application/octet-stream"
                upload = Upload(fileName, type, bytes)
            } else {
                form[name] = String(bytes, Charsets.UTF_8)
            }
        }
        return upload
    }

    private fun page(ex: HttpExchange, path: String) {
        val query = (ex.requestURI.rawQuery ?: "").split('&').associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val name = path.removePrefix("/").removeSuffix(".html")
        val pages = seed.getAsJsonObject("pages")
        when {
            pages.has(name) -> {
                val p = pages.getAsJsonArray(name)
                html(ex, p[0].asString, "<p>${p[1].asString}</p>")
            }
            path.startsWith("/kkfiles/") -> {
                val file = synchronized(this) { files[path.removePrefix("/kkfiles/")] }
                if (file == null) send(ex, 404, "text/plain", "Not found".toByteArray())
                else send(ex, 200, file.type, file.bytes)
            }
            path == "/kkpayPage.html" -> {
                val order = synchronized(this) { orders[query["order"]] }
                if (order == null) {
                    send(ex, 404, "text/plain", "No such order".toByteArray())
                } else if (order.paid) {
                    ex.responseHeaders.set("Location", "/pay_success.html?status=1&order=${order.id}")
                    send(ex, 302, "text/plain", ByteArray(0))
                } else {
                    html(ex, "Order ${order.id}", "<p>Amount: ${order.fields["money"]} ${order.fields["currencyUnit"]}</p>" +
                        "<p>Channel: ${order.fields["pay"]}</p><p>Waiting for payment.</p>")
                }
            }
            path == "/conversion" -> {
                // the custom conversion page: the order from its query (after "/conversion.html?"), then its pay page
                val fields = query.mapKeys { it.key.substringAfter('?') }
                val order = synchronized(this) { Order("P${stamp()}${++counter}", fields["uid"] ?: "", fields, now()).also { orders[it.id] = it } }
                ex.responseHeaders.set("Location", "/kkpayPage.html?order=${order.id}")
                send(ex, 302, "text/plain", ByteArray(0))
            }
            path == "/pay_success.html" -> html(ex, "Payment received", "<p>Order ${query["order"]} is paid.</p>")
            else -> send(ex, 404, "text/plain", "Not found".toByteArray())
        }
    }

    private fun html(ex: HttpExchange, title: String, body: String) = send(
        ex, 200, "text/html; charset=utf-8",
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$body</body></html>"
            .toByteArray(Charsets.UTF_8)
    )

    // ---- the API ----

    private fun api(r: Req): Any? = when (r.path) {
        "/kkconfiguration" -> seed.getAsJsonObject("api").deepCopy().apply { addProperty("url", baseUrl()) }
        "/kkdeploy" -> seed.getAsJsonObject("deploy").deepCopy().apply {
            session(r, false)?.role?.takeIf { it.isNotEmpty() }?.let {
                add("role_info", gson.toJsonTree(mapOf("role_info_server" to it["area"], "role_info_gid" to it["gid"], "role_info_rolename" to it["name"])))
            }
        }
        "/kknewsconfiguration" -> seed["contacts"]
        "/kkland" -> {
            val acc = find { (it.name == r["user"] || it.phone == r["user"]) && r["user"].isNotEmpty() }
            if (acc?.pass == null || acc.pass != r["pass"]) refuse("Wrong account or password")
            login(acc, r, false)
        }
        "/kkenrolment" -> {
            if (r["user"].isEmpty() || r["pass"].isEmpty()) refuse("Account and password are required")
            if (r["pass"] != r["verify"]) refuse("The passwords differ")
            if (find { it.name == r["user"] || it.phone == r["user"] } != null) refuse("The account already exists")
            login(newAccount(r["user"], r["pass"], r["user"]), r, true)
        }
        "/kkvisitor" -> {
            val device = r["idfa"].ifEmpty { r["device"] }
            if (device.isEmpty()) refuse("No device id")
            val acc = find { it.device == device }
            login(acc ?: newAccount(null, null, "").apply { nick = "Guest$uid"; this.device = device }, r, acc == null)
        }
        "/kkthird" -> {
            val type = r["login_type"]
            val openId = r["openid_login_type"]
            if (type.isEmpty() || openId.isEmpty()) refuse("No third-party identity")
            val acc = find { it.third[type] == openId }
            login(acc ?: newAccount(null, null, r["nickname"].ifEmpty { type }).apply { third[type] = openId }, r, acc == null)
        }
        "/kkidentifier" -> {
            val acc = session(r, true)!!
            login(acc, r, false, r["token"])
        }
        "/kksendmobile" -> {
            val phone = r["user"]
            if (phone.isEmpty()) refuse("Phone number required")
            if (r["type"] == "reset" && find { it.phone == phone } == null) refuse("This phone has no account")
            // No message is sent here. The code, from 100000 to 999999, is only stored for the
            // phone, replacing any earlier one, until checkSms accepts it once or a test reads it
            // with lastSmsCode.
            smsCodes[phone] = (100000 + (Math.random() * 900000).toInt()).toString()
            mapOf("time" to 60, "type" to r["type"])
        }
        "/kkphone" -> {
            checkSms(r["user"], r["code"])
            val acc = find { it.phone == r["user"] }
            login(acc ?: newAccount(null, null, r["user"]).apply { phone = r["user"] }, r, acc == null)
        }
        "/kkrechange" -> {
            if (r["pass"].isEmpty()) refuse("Password required")
            val acc = find { it.phone == r["user"] } ?: refuse("This phone has no account")
            checkSms(r["user"], r["code"])
            acc.pass = r["pass"]
            null
        }
        "/kkservingMainList" -> mapOf(
            "banner" to "", "bannerList" to seed["serviceBanners"],
            "list" to seed.getAsJsonArray("service").map { item ->
                val uid = session(r, false)?.uid
                val unread = item.asJsonObject["id"].asString == "1" &&
                    tickets.any { t -> t.uid == uid && t.chats.any { !it.fromUser && !it.read } }
                item.asJsonObject.deepCopy().apply { addProperty("isMessage", if (unread) "1" else "0") }
            }
        )
        "/kkservingQuList" -> mapOf("list" to paged(faq(), r["page"], 10).map { it.deepCopy().apply { remove("content") } })
        "/kkservingQuSearch" -> mapOf("list" to faq()
            .filter { r["search"].isNotBlank() && (it["title"].asString + it["content"].asString).contains(r["search"], true) }
            .map { mapOf("question_id" to it["question_id"], "title" to it["title"]) })
        "/kkservingQuInfo" -> {
            val q = faq().firstOrNull { it["question_id"].asString == r["question_id"] } ?: refuse("No such question")
            mapOf("info" to mapOf("title" to q["title"], "content" to q["content"], "types" to votes[voter(r)].orEmpty()))
        }
        "/kkservingQuInfoOperate" -> {
            if (faq().none { it["question_id"].asString == r["question_id"] }) refuse("No such question")
            if (r["types"] != "1" && r["types"] != "2") refuse("Unknown vote")
            votes[voter(r)] = r["types"]
            null
        }
        else -> loggedIn(r)
    }

    private fun loggedIn(r: Req): Any? {
        // Lazy, so paths that never read acc, such as /kkgameBanner, /kkpaylists and an unknown
        // path, work without a session; the others answer code 400 without one.
        val acc by lazy { session(r, true)!! }
        return when (r.path) {
            "/kkpart" -> {
                acc.role = listOf("name", "server", "level", "gid", "area", "state").associateWith { r[it] }
                null
            }
            "/kkbinding" -> {
                if (find { it.phone == r["user"] && it !== acc } != null) refuse("This phone is bound to another account")
                checkSms(r["user"], r["code"])
                acc.phone = r["user"]
                null
            }
            "/kkaccountList" -> mapOf(
                "list" to BINDINGS.map { (id, name) ->
                    val bound = if (id == "4") acc.phone != null else acc.third.containsKey(name.lowercase())
                    mapOf("id" to id, "noLogin" to "", "logined" to "", "islogin" to if (bound) "1" else "0", "name" to name)
                },
                "questionList" to seed["bindQuestions"]
            )
            "/kkaccountThird" -> {
                val type = r["login_type"]
                val openId = r["openid_login_type"]
                if (type.isEmpty() || openId.isEmpty()) refuse("No third-party identity")
                if (r["type"] == "bind") {
                    if (find { it.third[type] == openId && it !== acc } != null) refuse("This account is bound to another user")
                    acc.third[type] = openId
                } else {
                    if (acc.third[type] != openId) refuse("This account is not bound")
                    acc.third.remove(type)
                }
                null
            }
            "/kkeditPwdInfo" -> mapOf("info" to mapOf("nick" to (acc.name ?: acc.nick), "issetPwd" to if (acc.pass != null) "1" else "0"))
            "/kkeditAcc" -> {
                if (acc.pass == null || acc.pass != r["pwd"]) refuse("Wrong password")
                if (r["nick"].isEmpty()) refuse("Account name required")
                if (find { (it.name == r["nick"] || it.phone == r["nick"]) && it !== acc } != null) refuse("The account already exists")
                acc.name = r["nick"]
                acc.nick = r["nick"]
                null
            }
            "/kkeditPwd" -> {
                if (acc.pass != null && acc.pass != r["old_pass"]) refuse("Wrong password")
                if (r["new_pass"].isEmpty()) refuse("Password required")
                if (r["new_pass"] != r["q_pass"]) refuse("The passwords differ")
                acc.pass = r["new_pass"]
                sessions.values.removeAll { it == acc.uid }
                null
            }
            "/kkuserMainList" -> mapOf(
                "userAvatarImages" to "", "systemMessageImages" to "", "backgroundImages" to "",
                "messageNum" to seed.getAsJsonArray("sysMessages").size() + acc.messages.size, "nick" to acc.nick,
                "currency" to seed["currency"], "money" to "0.00", "uid" to acc.uid, "list" to seed["profileMenu"]
            )
            "/kkgetma" -> mapOf(
                "list" to listOf("Role" to "name", "Server" to "area", "Level" to "level", "Role ID" to "gid")
                    .map { (label, key) -> label to acc.role[key].orEmpty() }.plus("UID" to acc.uid)
                    .map { (label, value) -> mapOf("name" to label, "value" to value, "isvalue" to "1", "copyname" to "Copy", "iscopy" to "1") },
                "content" to seed["roleContent"]
            )
            "/kksysMeList" -> mapOf("list" to paged(seed.getAsJsonArray("sysMessages").toList() + acc.messages, r["page"], 10))
            "/kkgameBanner" -> mapOf("list" to seed["banners"])
            "/kkgiftcode" -> mapOf("gift" to seed["gifts"], "user" to mapOf("yz" to acc.yz, "vip" to acc.vip, "yztime" to ""))
            "/kkpack" -> {
                val gift = seed.getAsJsonArray("gifts").map { it.asJsonObject }.firstOrNull { it["id"].asString == r["id"] }
                    ?: refuse("No such gift")
                val code = claims.getOrPut("${acc.uid}:${r["id"]}") { UUID.randomUUID().toString().replace("-", "").take(12).uppercase() }
                mapOf("content" to gift["info"], "explain" to seed["giftExplain"], "code" to code)
            }
            "/kkpayMain" -> mapOf("info" to seed.getAsJsonObject("topup").deepCopy().apply { remove("submitName"); remove("usdRates") })
            "/kkpayRa" -> {
                val money = r["money"].toDoubleOrNull() ?: refuse("Enter an amount")
                mapOf("info" to mapOf("usdMoney" to "%.2f".format(Locale.US, money * rate(r["currency"])), "currencyUsd" to "$"))
            }
            "/kkpayAddNew" -> {
                val type = seed.getAsJsonObject("topup").getAsJsonArray("accountTypeList").map { it.asJsonObject }
                    .firstOrNull { it["transfer_id"].asString == r["transfer_id"] } ?: refuse("No such account type")
                var money = 0.0
                var usd = 0.0
                if (r["pay_id"] == "-1") {
                    money = r["money"].toDoubleOrNull() ?: refuse("Enter an amount")
                    usd = money * rate(type["currency"].asString)
                } else {
                    for (entry in r["pay_id"].split(',').filter { it.isNotBlank() }) {
                        val item = type.getAsJsonArray("moneyList").map { it.asJsonObject }
                            .firstOrNull { it["pay_id"].asString == entry.substringBefore(':').trim() } ?: refuse("No such amount")
                        val count = entry.substringAfter(':', "1").trim().toIntOrNull() ?: 1
                        money += item["money"].asDouble * count
                        usd += item["usdMoney"].asDouble * count
                    }
                }
                if (money <= 0) refuse("Choose an amount")
                // The application stays in state 1 (Verifying) until a test calls reviewTopup; its
                // T number joins the time stamp with the shared counter.
                topups.add(mapOf("uid" to acc.uid, "orders_num" to "T${stamp()}${++counter}",
                    "coinMoney" to "%.2f%s".format(Locale.US, money, type["currency"].asString),
                    "coinMoneyUsd" to "%.2f$".format(Locale.US, usd), "state" to "1", "stateName" to "Verifying",
                    "date" to now(), "pic" to r["pic"]))
                null
            }
            "/kktranPayList" -> mapOf(
                "list" to paged(topups.filter { it["uid"] == acc.uid }.reversed(), r["page"], 10).map { it - "uid" - "pic" },
                "submitName" to seed.getAsJsonObject("topup")["submitName"]
            )
            "/kkpaylists" -> mapOf("list" to seed["payChannels"])
            "/pay" -> pay(r, acc)
            "/kkservingWorkOrAdd" -> {
                if (r["content"].isBlank()) refuse("Describe the issue")
                val media = r["media"].split(",").map { it.trim() }.filter { it.isNotEmpty() }
                val ticket = Ticket(tickets.size + 1, acc.uid, r["content"], media, now())
                tickets.add(ticket)
                mapOf("info" to mapOf("work_id" to ticket.id))
            }
            "/kkservingWoOrList" -> mapOf("list" to paged(tickets.filter { it.uid == acc.uid }.reversed(), r["page"], r["pagesize"].toIntOrNull() ?: 10)
                .map { t ->
                    mapOf("work_id" to t.id.toString(), "description" to t.content, "ordernum" to "W%06d".format(t.id),
                        "state" to t.state, "stateName" to STATES[t.state], "avatarImages" to "", "date" to t.date,
                        "noReadNum" to t.chats.count { !it.fromUser && !it.read }.toString())
                })
            "/kkservingWoOrChInfo" -> mapOf("info" to ticketInfo(ticket(r, acc)))
            "/kkservingWoOrChAdd" -> {
                val t = ticket(r, acc)
                if (t.state == "2") refuse("The service has ended")
                if (r["content"].isEmpty()) refuse("Empty message")
                val chat = Chat(++counter, true, r["contenttype"].ifEmpty { "0" }, r["content"], now())
                t.chats.add(chat)
                mapOf("list" to listOf(chatJson(chat, acc.uid)))
            }
            "/kkservingWoOrChState" -> {
                val t = ticket(r, acc)
                // 1 ends the service, 2 takes it up again (OnLineFragment.upDataService)
                when (r["state"]) {
                    "1" -> t.state = "2"
                    "2" -> t.state = "0"
                    else -> refuse("Unknown state")
                }
                null
            }
            "/kkservingWoOrChListNext" -> {
                val t = ticket(r, acc)
                val after = r["chat_id"].toLongOrNull() ?: 0L
                val list = t.chats.filter { it.id > after }.onEach { if (!it.fromUser) it.read = true }
                val asked = r["noreadList"].split(",").map { it.trim() }.toSet()
                mapOf("list" to list.map { chatJson(it, acc.uid) },
                    "readList" to t.chats.filter { it.fromUser && it.read && it.id.toString() in asked }.associate { it.id.toString() to "Read" },
                    "dataTime" to 0, "info" to ticketInfo(t))
            }
            "/kkservingWoOrChListPre" -> {
                val t = ticket(r, acc)
                val before = r["chat_id"].toLongOrNull() ?: Long.MAX_VALUE
                val list = t.chats.filter { it.id < before }.takeLast(20).onEach { if (!it.fromUser) it.read = true }
                mapOf("list" to list.map { chatJson(it, acc.uid) }, "readList" to emptyMap<String, String>(), "dataTime" to 0, "info" to ticketInfo(t))
            }
            "/kkimagesUpload" -> {
                val file = r.file ?: refuse("No file")
                // Uploads are kept in memory only, and page serves them back under /kkfiles/. The
                // counter prefixes the name, and every character other than letters, digits, '.',
                // '_' and '-' becomes '_', so with counter 7, "my pic.png" is kept as 7_my_pic.png
                // with file_id 7.
                val name = "${++counter}_" + file.fileName.replace(Regex("[^A-Za-z0-9._-]"), "_")
                files[name] = file
                mapOf("info" to mapOf("file_id" to counter.toString(), "file_name" to "${baseUrl()}/kkfiles/$name"))
            }
            else -> throw NoSuchElementException(r.path)
        }
    }

    private fun pay(r: Req, acc: Account): Any {
        val order = if (r["onlyQueryHistory"] == "true") {
            orders.values.lastOrNull { it.uid == acc.uid && !it.paid } ?: refuse("No unpaid order")
        } else {
            if (r["money"].isEmpty()) refuse("No amount")
            if (seed.getAsJsonArray("payChannels").none { it.asJsonObject["payType"].asString == r["pay"] }) refuse("No such pay channel")
            Order("P${stamp()}${++counter}", acc.uid, HashMap(r.fields), now()).also { orders[it.id] = it }
        }
        val channel = seed.getAsJsonArray("payChannels").map { it.asJsonObject }.firstOrNull { it["payType"].asString == order.fields["pay"] }
        // a native channel's own fields (seed "reply"), {order} standing for the order id
        val native = channel?.getAsJsonObject("reply")?.entrySet()?.associate { it.key to it.value.asString.replace("{order}", order.id) }
        return mapOf("mode" to (channel?.get("mode")?.asString ?: "webview"),
            "url" to "${baseUrl()}/kkpayPage.html?order=${order.id}", "referer" to "", "order" to order.id) + native.orEmpty()
    }

    // ---- helpers ----

    private fun refuse(message: String): Nothing = throw Refusal(4002, message)

    private fun find(test: (Account) -> Boolean) = accounts.firstOrNull(test)

    private fun newAccount(name: String?, pass: String?, nick: String) =
        Account((100000 + accounts.size + 1).toString(), name, pass, nick).also { accounts.add(it) }

    /** The account whose token and uid came with the request; code 400 when required and absent. */
    private fun session(r: Req, required: Boolean): Account? {
        // Tokens here never time out: a token maps to a uid until expireSessions or a password
        // change removes it, and it counts only when the request's uid is that same uid.
        val uid = sessions[r["token"]]
        val acc = if (uid != null && uid == r["uid"]) find { it.uid == uid } else null
        if (acc == null && required) throw Refusal(400, "Please log in again")
        return acc
    }

    private fun login(acc: Account, r: Req, isReg: Boolean, token: String = UUID.randomUUID().toString().replace("-", "")): Any {
        sessions[token] = acc.uid
        val time = System.currentTimeMillis() / 1000
        return linkedMapOf(
            "token" to PlatformCrypto.encryptToken(token, gameId, gameKey, r["idfa"]),
            "uid" to acc.uid, "nick" to acc.nick, "notice" to "", "tips" to tips, "vip" to acc.vip, "yz" to acc.yz, "yztime" to "",
            "edition" to release["edition"], "version" to release["version"], "force" to release["force"],
            "download" to release["download"], "auth" to 0, "openpay" to 1,
            "info" to mapOf("msg" to "", "userid" to acc.uid, "time" to time, "sign" to PlatformCrypto.md5(acc.uid + time + gameKey)),
            "isreg" to if (isReg) 1 else 0
        )
    }

    private fun checkSms(phone: String, code: String) {
        if (phone.isEmpty() || code.isEmpty() || smsCodes[phone] != code) refuse("Wrong verification code")
        smsCodes.remove(phone)
    }

    private fun rate(currency: String): Double =
        seed.getAsJsonObject("topup").getAsJsonObject("usdRates")[currency]?.asDouble ?: refuse("Unknown currency")

    /** Whose FAQ vote: the account, or the device when logged out. */
    private fun voter(r: Req) = "${session(r, false)?.uid ?: r["idfa"]}:${r["question_id"]}"

    private fun faq() = seed.getAsJsonArray("faq").map { it.asJsonObject }

    private fun <T> paged(list: List<T>, page: String, size: Int): List<T> {
        val from = ((page.toIntOrNull() ?: 1).coerceAtLeast(1) - 1) * size
        return list.drop(from).take(size)
    }

    private fun ticket(r: Req, acc: Account) =
        tickets.firstOrNull { it.id.toString() == r["work_id"] && it.uid == acc.uid } ?: refuse("No such ticket")

    private fun ticketInfo(t: Ticket) = mapOf(
        "work_id" to t.id.toString(), "content" to t.content, "media" to t.media, "state" to t.state,
        "stateName" to STATES[t.state], "date" to t.date, "queueContent" to "Please wait, an agent will answer soon.",
        "loopTime" to "2", "isServering" to if (t.state == "1") 1 else 0, "isServered" to if (t.state == "2") 1 else 0
    )

    private fun chatJson(c: Chat, uid: String) = mapOf(
        "chat_id" to c.id.toString(), "userid" to uid, "touid" to "", "contenttype" to c.type,
        "isuser" to if (c.fromUser) "1" else "0", "content" to c.content, "aname" to if (c.fromUser) "" else "Service",
        "date" to c.date, "isread" to if (c.read) "1" else "0", "isreadContent" to if (c.read) "Read" else "Unread",
        "video" to if (c.type == "2") c.content else null, "question_id" to "0", "title" to "", "description" to "",
        "avatarImages" to ""
    )

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())

    private fun stamp() = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())

    /**
     * Operator data comes from a file here: the platform.seed path first, then seed.json beside
     * this class on the classpath, then stubs/platform/seed.json under the working directory.
     */
    private fun loadSeed(): JsonObject {
        val path = System.getProperty("platform.seed")
        val reader = when {
            path != null -> File(path).reader()
            javaClass.getResource("seed.json") != null -> InputStreamReader(javaClass.getResourceAsStream("seed.json")!!, Charsets.UTF_8)
            else -> File("stubs/platform/seed.json").reader()
        }
        return reader.use { JsonParser.parseReader(it).asJsonObject }
    }

    companion object {
        @JvmField val DEFAULT_PORT: Int = Integer.getInteger("platform.port", 18080)
        @JvmField val DEFAULT_GAME_ID: String = System.getProperty("platform.gameId", "10001")
        @JvmField val DEFAULT_GAME_KEY: String = System.getProperty("platform.gameKey", "k7Qm2Xv9Lp4Rt8Wz")

        private val STATES = mapOf("0" to "Waiting", "1" to "In service", "2" to "Ended")

        /** The account-binding rows: the SDK's ids (AccountBandSettingList) and names. */
        private val BINDINGS = listOf("1" to "Facebook", "2" to "Line", "3" to "Google", "4" to "Phone", "5" to "Twitter")

        /** The BaseUrl meta-data for http://127.0.0.1:<port> with the default GameID and GameKey. */
        @JvmStatic
        fun encryptBaseUrl(port: Int): String =
            PlatformCrypto.encryptBaseUrl("http://127.0.0.1:$port", DEFAULT_GAME_ID, DEFAULT_GAME_KEY)

        @JvmStatic
        fun main(args: Array<String>) {
            val server = PlatformServer(args.firstOrNull()?.toInt() ?: DEFAULT_PORT).start()
            println("Platform stand-in on ${server.baseUrl()}")
            println("GameID=${server.gameId} GameKey=${server.gameKey}")
            println("BaseUrl meta-data=${server.encryptedBaseUrl()}")
        }
    }
}
