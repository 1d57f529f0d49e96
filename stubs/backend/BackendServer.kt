// Stand-in for the game backend that can't be had here: its API, policy pages, the game web pages GameSearcher reads, and apk/image/video files.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.nio.file.Files
import kotlin.random.Random
import javax.imageio.ImageIO

/** Data in [data] (backend.json); "{base}" in its strings becomes this server's address. Every reported event lands in [events]. */
class BackendServer private constructor(@Volatile var data: JsonObject, port: Int) {
    private val pool = Executors.newCachedThreadPool { Thread(it, "backend").apply { isDaemon = true } }
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    val events = CopyOnWriteArrayList<JsonObject>()
    val port get() = http.address.port
    val base get() = "http://127.0.0.1:$port/"

    private class Reply(val status: Int, val type: String, val body: ByteArray, val delayMs: Long = 0)

    init {
        http.executor = pool
        http.createContext("/") { ex -> handle(ex) }
        http.start()
    }

    fun load(json: String) { data = JsonParser.parseString(json).asJsonObject }

    fun <T> edit(block: (JsonObject) -> T): T = synchronized(this) { block(data) }

    /** The device's record (collections, likes, channel); a new device starts as a copy of devices["*"]. */
    fun device(id: String): JsonObject = synchronized(this) {
        val devices = data.getAsJsonObject("devices") ?: JsonObject().also { data.add("devices", it) }
        devices.getAsJsonObject(id) ?: (devices.getAsJsonObject("*")?.deepCopy() ?: JsonObject()).also { devices.add(id, it) }
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    private fun games() = data.getAsJsonArray("categories").flatMap { it.asJsonObject.getAsJsonArray("gameList") }
        .map { it.asJsonObject }.distinctBy { it["pkgName"].asString }

    private fun game(pkg: String?) = games().firstOrNull { it["pkgName"].asString == pkg }

    private fun gamesOf(pkgs: JsonElement?) = JsonArray().apply {
        (pkgs as? JsonArray)?.forEach { p -> game(p.asString)?.let { add(it) } }
    }

    private fun handle(ex: HttpExchange) {
        try {
            val q = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
                val kv = it.split("=", limit = 2)
                URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
            }
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val reply = synchronized(this) { route(ex.requestURI.path, q, body) }
            ex.responseHeaders.add("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            ex.responseBody.use { out ->
                for (i in reply.body.indices step 8192) {
                    out.write(reply.body, i, minOf(8192, reply.body.size - i))
                    out.flush()
                    if (reply.delayMs > 0) Thread.sleep(reply.delayMs)
                }
            }
        } catch (e: Exception) {
            System.err.println("backend: ${ex.requestURI}: $e")
        } finally {
            ex.close()
        }
    }

    private fun text(status: Int, type: String, s: String) = Reply(status, "$type; charset=utf-8", s.replace("{base}", base).toByteArray())

    private fun html(title: String, body: String, head: String = "") =
        text(200, "text/html", "<html><head><meta charset=\"utf-8\"><title>$title</title>$head</head><body>$body</body></html>")

    private fun route(path: String, q: Map<String, String>, body: String): Reply {
        if (path.startsWith("/api/")) {
            val (code, result) = api(path, q, body)
            val env = JsonObject().apply {
                addProperty("code", code); addProperty("msg", if (code == 0) "ok" else result.asString)
                addProperty("time", System.currentTimeMillis()); addProperty("ts", System.currentTimeMillis() / 1000)
                addProperty("e", code != 0); add("data", if (code == 0) result else JsonNull.INSTANCE); add("log_detail", JsonNull.INSTANCE)
            }
            return text(200, "application/json", gson.toJson(env))
        }
        val name = path.substringAfterLast('/')
        return when {
            path == "/search" -> {
                val k = q["k"].orEmpty()
                html("搜索 $k", "<a href=\"{base}\">首页 安卓</a>" + games().filter { it["name"].asString.contains(k, true) }.joinToString("") {
                    val url = "{base}game/${it["pkgName"].asString}.html"
                    "<li><a href=\"$url\">${it["name"].asString} 安卓版</a> <a href=\"$url\">${it["name"].asString} 苹果版</a></li>"
                })
            }
            path.startsWith("/game/") -> game(name.removeSuffix(".html"))?.let { g ->
                val size = g["size"]?.asLong ?: 0
                html(g["name"].asString, "<h1>${g["name"].asString}</h1><p>${g["description"].asString}</p><div class=\"ul_Address\">" +
                        "<script>var d={Address:\"https://apps.apple.com/cn/app/id1\"};</script><script>var d={Address:\"${g["apkUrl"].asString}\"};</script></div>",
                    if (size > 0) "<meta property=\"og:soft:file_size\" content=\"${"%.1f".format(size / 1048576.0)}MB\">" else "")
            } ?: text(404, "text/plain", "no such game")
            path.startsWith("/policy/") -> data.getAsJsonArray("policies").map { it.asJsonObject }
                .firstOrNull { it["type"].asString + ".html" == name }
                ?.let { html("policy", it["content"]?.takeIf { c -> !c.isJsonNull }?.asString.orEmpty()) } ?: text(404, "text/plain", "no such policy")
            else -> file(path.removePrefix("/"))
        }
    }

    /** A file exists when the data names it ("{base}" + path) and missingFiles doesn't list it. */
    private fun file(path: String): Reply {
        if (path.isEmpty()) return html("首页", "<a href=\"{base}search?k=\">搜索</a>")
        val missing = data.getAsJsonArray("missingFiles")?.any { it.asString == path } == true
        if (missing || !data.toString().contains("\"{base}$path\"")) return text(404, "text/plain", "not found")
        val name = path.substringAfterLast('/')
        return when {
            path.startsWith("apk/") -> {
                val dl = data.getAsJsonObject("download")
                Reply(200, "application/vnd.android.package-archive", apk(name.removeSuffix(".apk"), dl?.get("apkBytes")?.asInt ?: 65536), dl?.get("chunkDelayMs")?.asLong ?: 0)
            }
            name.endsWith(".png") -> Reply(200, "image/png", ByteArrayOutputStream().also { out ->
                val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
                img.createGraphics().apply { color = Color.getHSBColor((name.hashCode() and 0xffff) / 65535f, 0.6f, 0.85f); fillRect(0, 0, 96, 96); dispose() }
                ImageIO.write(img, "png", out)
            }.toByteArray())
            // an mp4 "ftyp" box, then padding
            else -> Reply(200, "video/mp4", byteArrayOf(0, 0, 0, 24) + "ftypisom\u0000\u0000\u0002\u0000isommp42".toByteArray() + ByteArray(32768))
        }
    }

    private val apkDir by lazy { Files.createTempDirectory("backend-apk").toFile().apply { deleteOnExit() } }

    /** A real APK built by aapt once per package (package, versionCode, label from the data) with a random asset of [size] bytes. */
    private fun apk(pkg: String, size: Int): ByteArray = File(apkDir, "$pkg.apk").also { out ->
        if (out.isFile) return@also
        val dir = File(apkDir, pkg).apply { File(this, "assets").mkdirs() }
        File(dir, "assets/data.bin").writeBytes(Random(pkg.hashCode()).nextBytes(size))
        val g = game(pkg) ?: data.getAsJsonObject("app").takeIf { pkg in it["apkUrl"].asString }
        File(dir, "AndroidManifest.xml").writeText("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"$pkg\" " +
                "android:versionCode=\"${g?.get("versionCode")?.asInt ?: 1}\"><application android:label=\"${g?.get("name")?.asString ?: pkg}\"/></manifest>")
        val p = ProcessBuilder("aapt", "package", "-f", "-M", "$dir/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
            "-A", "$dir/assets", "-F", out.path).redirectErrorStream(true).start()
        val log = p.inputStream.reader().readText()
        dir.deleteRecursively()
        check(p.waitFor() == 0) { "aapt: $log" }
        out.deleteOnExit()
    }.readBytes()

    private fun api(path: String, q: Map<String, String>, body: String): Pair<Int, JsonElement> {
        val id = q["device_id"].orEmpty()
        val dev = device(id)
        val ok = { e: JsonElement? -> 0 to (e ?: JsonNull.INSTANCE) }
        return when (path) {
            "/api/policy/list" -> ok(data["policies"])
            "/api/ad/config" -> ok(data["adConfig"])
            "/api/app/update" -> ok(data.getAsJsonObject("app").deepCopy().apply {
                addProperty("hasUpdate", get("versionCode").asLong > (q["version_code"]?.toLongOrNull() ?: 0))
            })
            "/api/game/categories" -> ok(data["categories"])
            "/api/game/hot" -> ok(gamesOf(data["hot"]))
            "/api/game/detail" -> game(q["pkg"])?.let { ok(it) } ?: (404 to JsonPrimitive("game not found"))
            "/api/user/collections" -> ok(gamesOf(dev["collections"]))
            "/api/user/likes" -> ok(gamesOf(dev["likes"]))
            "/api/channel/active" -> ok(JsonObject().apply { add("channel", dev["channel"] ?: JsonNull.INSTANCE) })
            "/api/event" -> {
                val ev = JsonParser.parseString(body).asJsonObject.apply { addProperty("device", id) }
                events += ev
                println("backend event: $ev")
                val pkg = ev.getAsJsonObject("params")?.get("pkg")
                when (ev["name"]?.asString) {
                    "remove_collection" -> dev.getAsJsonArray("collections")?.remove(pkg)
                    "remove_like" -> dev.getAsJsonArray("likes")?.remove(pkg)
                }
                ok(null)
            }
            else -> 404 to JsonPrimitive("no such api: $path")
        }
    }

    companion object {
        fun start(port: Int = 0, dataFile: File = File("stubs/backend/backend.json")) =
            BackendServer(JsonParser.parseString(dataFile.readText()).asJsonObject, port)

        /** args: [port (8760)] [data file] */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(0)?.toInt() ?: 8760, File(args.getOrNull(1) ?: "stubs/backend/backend.json"))
            println("backend at ${server.base}")
            Thread.currentThread().join()
        }
    }
}
