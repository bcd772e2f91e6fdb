package sites

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Stand-in for the internet (there is none here): one local HTTP server for every site the app asks.
 * The app's fixed hosts reach it through `com.code.data.net.Endpoints` (System property
 * `app.endpoint.override`), so a URL `https://HOST/PATH` arrives as `/HOST/PATH`. Nothing is canned:
 * pages and JSON are built from the request path, media URLs point back at this server, and media
 * bytes are generated from the path (HEAD, Content-Length, Range). A path segment `missing` answers
 * 404, `restricted` 403 (`manifest_restricted`), `private` sends the login redirect / marker.
 */
object LocalSites {
    private var server: HttpServer? = null

    /** Base URL, `http://127.0.0.1:PORT` (no slash at the end); null before [start]. */
    @JvmStatic
    var base: String? = null
        private set

    /** Every request so far: "METHOD /path?query", plus " auth=VALUE" when it has an Authorization header. */
    @JvmStatic
    val requests: MutableList<String> = CopyOnWriteArrayList()

    /** Starts the server once (later calls return the same port) and sets `app.endpoint.override`. */
    @JvmStatic
    @Synchronized
    fun start(): Int {
        server?.let { return it.address.port }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "LocalSites").apply { isDaemon = true } }
        s.createContext("/") { ex -> try { handle(ex) } catch (t: Throwable) { runCatching { send(ex, 500, "text/plain", t.toString().toByteArray()) } } finally { ex.close() } }
        s.start()
        server = s
        base = "http://127.0.0.1:${s.address.port}"
        System.setProperty("app.endpoint.override", base!!)
        return s.address.port
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        base = null
        System.clearProperty("app.endpoint.override")
    }

    /** The URL of [path] on this server (`/HOST/...` or `/media/...`). */
    @JvmStatic
    fun url(path: String): String = (base ?: "http://127.0.0.1:${start()}") + "/" + path.trimStart('/')

    /** Size of the media file at [path]: `?size=N`, else 2-6 KB chosen by the path. */
    @JvmStatic
    fun mediaSize(path: String): Int =
        query(path)["size"]?.toIntOrNull() ?: (2048 + Math.floorMod(path.substringBefore('?').hashCode(), 4096))

    /** The bytes served for the media file at [path] (a pure function of the path). */
    @JvmStatic
    fun mediaBytes(path: String): ByteArray = ByteArrayOutputStream().also { writeMedia(it, path, 0, mediaSize(path) - 1) }.toByteArray()

    /** Writes bytes [from]..[to] of the media file at [path] in small chunks: a large file is never held whole. */
    private fun writeMedia(out: OutputStream, path: String, from: Int, to: Int) {
        var x = path.substringBefore('?').hashCode().toLong() or 1L
        val chunk = ByteArray(64 * 1024)
        var n = 0
        for (i in 0..to) {
            x = x * 6364136223846793005L + 1442695040888963407L
            if (i < from) continue
            chunk[n++] = (x ushr 56).toByte()
            if (n == chunk.size || i == to) { out.write(chunk, 0, n); n = 0 }
        }
    }

    private fun query(path: String): Map<String, String> = path.substringAfter('?', "").split('&')
        .filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun handle(ex: HttpExchange) {
        val raw = ex.requestURI.rawPath + (ex.requestURI.rawQuery?.let { "?$it" } ?: "")
        val path = ex.requestURI.path
        requests.add("${ex.requestMethod} $raw" + (ex.requestHeaders.getFirst("Authorization")?.let { " auth=$it" } ?: ""))
        val segs = path.trim('/').split('/').filter { it.isNotEmpty() }
        val host = segs.firstOrNull() ?: ""
        val me = "http://127.0.0.1:${ex.localAddress.port}"
        val ext = path.substringAfterLast('/').substringAfterLast('.', "").lowercase()
        if ("missing" in segs) return send(ex, 404, "text/html", page("Not found", "<p>social_content_not_found</p>"))
        if ("restricted" in segs) return send(ex, 403, "text/plain", "manifest_restricted: $path".toByteArray())
        when {
            ext == "m3u8" -> send(ex, 200, "application/vnd.apple.mpegurl", playlist(path).toByteArray())
            ext in MEDIA_TYPES -> media(ex, raw, MEDIA_TYPES.getValue(ext))
            host == "pgl.yoyo.org" -> send(ex, 200, "text/plain",
                listOf("ads", "track", "banner").joinToString("\n") { "$it.${segs.last().substringBefore('.')}.test" }.toByteArray())
            host == "id.twitch.tv" -> {
                val form = String(ex.requestBody.readBytes())
                send(ex, 200, "application/json", """{"access_token":"tok${Math.floorMod(form.hashCode(), 99999)}","expires_in":3600,"token_type":"bearer"}""".toByteArray())
            }
            host == "api.twitch.tv" -> twitch(ex, me, segs, query(raw))
            host == "pin.it" -> redirect(ex, "$me/www.pinterest.com/pin/${path.filter { it.isDigit() }.ifEmpty { (Math.floorMod(path.hashCode(), 900000) + 100000).toString() }}/")
            host.contains("instagram.com") && segs.getOrNull(1) in listOf("p", "reel", "tv") && query(raw).containsKey("__a") ->
                if ("private" in segs) redirect(ex, "$me/www.instagram.com/accounts/login/")
                else send(ex, 200, "application/json", instagram(me, segs[2]).toByteArray())
            "private" in segs -> send(ex, 200, "text/html", page("Log in", "<p>resource_login_required</p>"))
            host.contains("pinterest.") && segs.getOrNull(1) == "pin" -> send(ex, 200, "text/html", pinPage(me, segs[2]))
            else -> send(ex, 200, "text/html", webPage(me, segs))
        }
    }

    private val MEDIA_TYPES = mapOf("mp4" to "video/mp4", "webm" to "video/webm", "ts" to "video/mp2t", "m4a" to "audio/mp4",
        "mp3" to "audio/mpeg", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif")

    private fun media(ex: HttpExchange, raw: String, type: String) {
        val size = mediaSize(raw)
        val range = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.split('-')
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        ex.responseHeaders.add("Content-Type", type)
        var from = 0
        var to = size - 1
        var code = 200
        if (range != null && range.size == 2) {
            from = range[0].toIntOrNull() ?: (size - (range[1].toIntOrNull() ?: 0)).coerceAtLeast(0)
            to = if (range[0].isNotEmpty()) (range[1].toIntOrNull() ?: to).coerceAtMost(size - 1) else to
            if (from >= size || from > to) {
                ex.responseHeaders.add("Content-Range", "bytes */$size")
                ex.sendResponseHeaders(416, -1)
                return
            }
            code = 206
            ex.responseHeaders.add("Content-Range", "bytes $from-$to/$size")
        }
        val len = to - from + 1
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.add("Content-Length", len.toString())
            ex.sendResponseHeaders(code, -1)
            return
        }
        ex.sendResponseHeaders(code, len.toLong())
        writeMedia(ex.responseBody, raw, from, to)
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.add("Content-Length", body.size.toString())
            ex.sendResponseHeaders(code, -1)
        } else {
            ex.sendResponseHeaders(code, body.size.toLong())
            ex.responseBody.write(body)
        }
    }

    private fun redirect(ex: HttpExchange, to: String) {
        ex.responseHeaders.add("Location", to)
        ex.sendResponseHeaders(302, -1)
    }

    private fun slug(s: String) = s.replace(Regex("[^A-Za-z0-9_-]"), "_").ifEmpty { "index" }

    /**
     * `…master.m3u8`: a master of two variants (`…master_360.m3u8`, `…master_720.m3u8`, media playlists),
     * with an audio group when the name also holds `audio`; any other m3u8: three 2-second segments.
     */
    private fun playlist(path: String): String {
        val name = path.substringAfterLast('/').removeSuffix(".m3u8")
        val audio = if (name.contains("audio")) ",AUDIO=\"aud\"" else ""
        return if (name.endsWith("master")) "#EXTM3U\n" + (if (audio.isEmpty()) "" else
            "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"en\",DEFAULT=YES,URI=\"${name}_audio.m3u8\"\n") +
            "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,FRAME-RATE=30$audio\n${name}_360.m3u8\n" +
            "#EXT-X-STREAM-INF:BANDWIDTH=2400000,RESOLUTION=1280x720,FRAME-RATE=30$audio\n${name}_720.m3u8\n"
        else "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n" +
            (0 until 3).joinToString("") { "#EXTINF:2.0,\n${name}_$it.ts\n" } + "#EXT-X-ENDLIST\n"
    }

    private fun page(title: String, body: String) = "<!DOCTYPE html><html><head><title>$title</title></head><body>$body</body></html>".toByteArray()

    /** Any other page: its media as tags, and as a JSON array of WebViewResult objects. */
    private fun webPage(me: String, segs: List<String>): ByteArray {
        val name = slug(segs.drop(1).joinToString("_"))
        val dir = "$me/media/${slug(segs.firstOrNull() ?: "site")}"
        val results = """[{"id":"$name","url":"$dir/$name.mp4","thumb":"$dir/$name.jpg","title":"${name.replace('_', ' ')}","isVideo":true},""" +
            """{"id":"${name}_img","url":"$dir/${name}_1.jpg","thumb":"$dir/${name}_1.jpg","title":"${name.replace('_', ' ')} image","isVideo":false}]"""
        return page(name, """<video src="$dir/$name.mp4" poster="$dir/$name.jpg"><source src="$dir/${name}_master.m3u8" type="application/x-mpegURL"></video>
            |<img src="$dir/${name}_1.jpg"><script type="application/json" id="media-results">$results</script>""".trimMargin())
    }

    /** `shortcode_media` for `/p/CODE/`: CODE with "car" gives a carousel of N children (N = digits, default 2), with "vid" a video, else an image. */
    private fun instagram(me: String, code: String): String {
        fun node(c: String, video: Boolean) = """{"id":"${Math.floorMod(c.hashCode(), 999999)}","shortcode":"$c","dimensions":{"width":1080,"height":1080},""" +
            """"display_url":"$me/media/instagram/$c.jpg","is_video":$video""" + (if (video) ""","video_url":"$me/media/instagram/$c.mp4"""" else "") + "}"
        val caption = """"edge_media_to_caption":{"edges":[{"node":{"text":"Post $code"}}]}"""
        if (!code.contains("car")) return """{"shortcode_media":${node(code, code.contains("vid")).dropLast(1)},$caption}}"""
        val n = code.filter { it.isDigit() }.toIntOrNull()?.coerceIn(1, 10) ?: 2
        val children = (1..n).joinToString(",") { """{"node":${node("${code}_$it", it % 2 == 0)}}""" }
        return """{"shortcode_media":${node(code, false).dropLast(1)},$caption,"edge_sidecar_to_children":{"edges":[$children]}}}"""
    }

    /** helix/clips and helix/videos: one entry per `id`, 401 without a Bearer token. */
    private fun twitch(ex: HttpExchange, me: String, segs: List<String>, q: Map<String, String>) {
        if (ex.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true)
            return send(ex, 401, "application/json", """{"error":"Unauthorized","status":401}""".toByteArray())
        val id = q["id"] ?: ""
        val kind = segs.last()
        val data = if (id.isEmpty()) "" else """{"id":"$id","url":"$me/clips.twitch.tv/$id","title":"Twitch $id",""" +
            """"thumbnail_url":"$me/media/twitch/$kind/$id-preview-480x272.jpg"}"""
        send(ex, 200, "application/json", """{"data":[$data]}""".toByteArray())
    }

    /** A pin page: the pin JSON in `__PWS_DATA__`; odd ids are a video pin with a carousel of a video child and an image child. */
    private fun pinPage(me: String, id: String): ByteArray {
        val dir = "$me/media/pinterest"
        fun images(n: String) = """{"orig":{"url":"$dir/$n.jpg","width":1200,"height":1600},"736x":{"url":"$dir/${n}_736.jpg","width":736,"height":981}}"""
        val video = id.lastOrNull()?.isDigit() == true && id.last().digitToInt() % 2 == 1
        val pin = StringBuilder("""{"id":"$id","grid_title":"Pin $id","is_video":$video,"images":${images(id)}""")
        if (video) {
            pin.append(""","videos":{"id":"v$id","video_list":{"V_720P":{"url":"$dir/$id.mp4","thumbnail":"$dir/$id.jpg","width":720,"height":1280}}}""")
            val slot1 = """{"id":"${id}_1","is_video":true,"images":${images("${id}_1")},"videos":{"id":"v${id}_1","video_list":{"V_720P":{"url":"$dir/${id}_1.mp4","thumbnail":"$dir/${id}_1.jpg","width":720,"height":1280}}}}"""
            pin.append(""","carousel_data":{"carousel_slots":[$slot1,{"id":"${id}_2","images":${images("${id}_2")}}]}""")
        }
        pin.append("}")
        val json = """{"pins":{"$id":$pin},"resources":{"data":{"PinPageResource":{"pin_$id":{"data":$pin}}}},""" +
            """"resourceResponses":[{"name":"PinResource","response":{"data":$pin}}]}"""
        return page("Pin $id", """<script id="__PWS_DATA__" type="application/json">$json</script>""")
    }
}
