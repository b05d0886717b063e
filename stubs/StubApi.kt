// Stands in for the remote service's API: a MockWebServer that answers every ApiService path from stubs/account.json.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File

/**
 * Users are numbered 1..people in the data file (pk = 2000 + number); the lists name ranges of
 * numbers. Pages are cut from the current lists, so friendship actions show in later answers.
 */
class StubApi(dataFile: File = File("stubs/account.json")) : Dispatcher() {

    class Person(val pk: Long, val username: String, val fullName: String, val isPrivate: Boolean)

    private val spec = Gson().fromJson(dataFile.readText(), JsonObject::class.java)
    private val now = System.currentTimeMillis() / 1000
    val server = MockWebServer()
    val me: Person = spec.getAsJsonObject("me").let {
        Person(it["pk"].asLong, it["username"].asString, it["full_name"].asString, true)
    }
    private val names = spec.getAsJsonArray("names").map { it.asString }
    val people = LinkedHashMap<Long, Person>().apply {
        for (n in 1..int("people")) {
            val name = names[n % names.size]
            put(pk(n), Person(pk(n), "$name.$n", name.replaceFirstChar { it.uppercase() } + " $n", n % int("private_every") == 0))
        }
    }
    val followers = range("followers")
    val following = range("following")
    val pending = range("pending")
    val requested = range("requested")
    private val failures = HashMap<String, Pair<Int, String>>()

    /** Starts on the port given (0: any free one) and gives the base URL to set as api.base_url. */
    fun start(port: Int = 0): String {
        server.setDispatcher(this)
        server.start(port)
        return server.url("/").toString()
    }

    /** Requests whose path (with query) contains [fragment] fail: with this HTTP code, or with a
     *  non-ok status in a 200 answer when the code is 200. */
    @Synchronized
    fun fail(fragment: String, code: Int = 403, message: String = "fail") {
        failures[fragment] = code to message
    }

    @Synchronized
    fun heal() = failures.clear()

    /** The user blocks the account: gone from its lists, and unknown (404) from then on. */
    @Synchronized
    fun block(pk: Long) {
        people.remove(pk)
        listOf(followers, following, pending, requested).forEach { it.remove(pk) }
    }

    private fun int(key: String) = spec[key].asInt
    private fun pk(n: Int) = 2000L + n
    private fun range(key: String) = spec.getAsJsonArray(key).let { r ->
        (r[0].asInt..r[1].asInt).map { pk(it) }.toMutableList()
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        failures.entries.firstOrNull { request.path.contains(it.key) }?.let { (_, f) ->
            return json(mapOf("status" to "fail", "message" to f.second), f.first)
        }
        val url = request.requestUrl
        val base = server.url("/").toString()
        val path = url.encodedPath().trim('/')
        val seg = path.split("/")
        val after = url.queryParameter("after") ?: ""
        return when {
            seg[0] == "files" -> file(path)
            path == "query" -> if (url.queryParameter("id") != me.pk.toString()) notFound()
                else if (url.queryParameter("query_hash") != null) mediaPage(after, base)
                else followersPage(after, base)
            path == "friendships/pending" -> pendingPage(after, base)
            path == "feed/liked" -> json(ok("items" to spec.getAsJsonArray("liked").map { pk(it.asInt) }
                .filter { it in people }.map { mapOf("user" to user(it, base)) }))
            seg.size < 3 -> notFound()
            seg[0] == "users" && seg[2] == "info" -> seg[1].toLongOrNull()?.let { info(it, base) } ?: notFound()
            seg[0] == "friendships" && seg[2] == "following" -> if (seg[1] != me.pk.toString()) notFound()
                else json(ok("users" to following.map { user(it, base) }))
            seg[0] == "friendships" -> action(seg[1], seg[2].toLongOrNull())
            seg[0] == "media" && seg[2] == "list_reel_media_viewer" -> viewers(seg[1], base)
            seg[0] == "feed" && seg.size == 4 && seg[3] == "story" -> story(seg[2], base)
            else -> notFound()
        }
    }

    private fun ok(vararg pairs: Pair<String, Any?>) = mapOf("status" to "ok", *pairs)

    private fun json(body: Any, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(Gson().toJson(body))

    private fun notFound() = json(mapOf("status" to "fail", "message" to "User not found"), 404)

    private fun file(path: String) = MockResponse()
        .setHeader("Content-Type", if (path.endsWith(".mp4")) "video/mp4" else "image/jpeg")
        .setBody(Buffer().write(ByteArray(48 * 1024) { (it % 251).toByte() }))

    private fun pic(pk: Long, base: String) = "${base}files/u$pk.jpg"

    private fun user(pk: Long, base: String): Map<String, Any> {
        val p = if (pk == me.pk) me else people.getValue(pk)
        return mapOf("pk" to pk, "id" to pk, "username" to p.username, "full_name" to p.fullName,
            "profile_pic_url" to pic(pk, base), "is_private" to p.isPrivate)
    }

    private fun info(pk: Long, base: String): MockResponse {
        if (pk != me.pk && pk !in people) return notFound()
        val mine = pk == me.pk
        return json(ok("user" to user(pk, base) + mapOf(
            "follower_count" to if (mine) followers.size else (pk % 300).toInt(),
            "following_count" to if (mine) following.size else (pk % 200).toInt(),
            "is_verified" to false)))
    }

    /** One page of [all] after the item whose key is [after], with a cursor to the next one. */
    private fun <T> page(all: List<T>, after: String, size: Int, key: (T) -> String): Triple<List<T>, String, Boolean> {
        val start = all.indexOfFirst { key(it) == after } + 1
        val items = all.drop(start).take(size)
        return Triple(items, items.lastOrNull()?.let(key) ?: "", start + items.size < all.size)
    }

    private fun edgePage(field: String, count: Int, p: Triple<List<Any>, String, Boolean>) =
        json(ok("data" to mapOf("user" to mapOf(field to mapOf(
            "count" to count,
            "page_info" to mapOf("has_next_page" to p.third, "end_cursor" to p.second),
            "edges" to p.first.map { mapOf("node" to it) })))))

    private fun followersPage(after: String, base: String): MockResponse {
        val (items, cursor, next) = page(followers, after, 50) { it.toString() }
        val nodes = items.map { user(it, base) + mapOf("followed_by_viewer" to (it in following),
            "requested_by_viewer" to (it in requested)) }
        return edgePage("edge_followed_by", followers.size, Triple(nodes, cursor, next))
    }

    private fun pendingPage(after: String, base: String): MockResponse {
        val (items, cursor, next) = page(pending, after, int("pending_page")) { it.toString() }
        return json(ok("users" to items.map { user(it, base) }, "next_max_id" to if (next) cursor else null))
    }

    private fun action(kind: String, pk: Long?): MockResponse {
        if (pk == null || pk !in people) return notFound()
        when (kind) {
            "create" -> if (people.getValue(pk).isPrivate) requested.add(pk) else following.add(0, pk)
            "destroy" -> { following.remove(pk); requested.remove(pk) }
            "approve" -> if (pending.remove(pk)) followers.add(0, pk)
            "remove_follower" -> followers.remove(pk)
            "show" -> Unit
            else -> return notFound()
        }
        return json(ok("friendship_status" to mapOf("following" to (pk in following), "followed_by" to (pk in followers),
            "outgoing_request" to (pk in requested), "incoming_request" to (pk in pending))))
    }

    private fun story(id: String, base: String): MockResponse {
        if (id != me.pk.toString()) return id.toLongOrNull()?.takeIf { it in people }
            ?.let { json(ok("reel" to null)) } ?: notFound()
        val items = spec.getAsJsonArray("story").mapIndexed { k, s ->
            val o = s.asJsonObject
            val video = o["video"].asBoolean
            mapOf("pk" to 9000 + k, "taken_at" to now - o["hours_ago"].asLong * 3600,
                "media_type" to if (video) 2 else 1, "code" to "S$k", "total_viewer_count" to viewersOf(k).size,
                "image_versions2" to mapOf("candidates" to listOf(mapOf("url" to "${base}files/s$k.jpg"))),
                "video_versions" to if (video) listOf(mapOf("url" to "${base}files/s$k.mp4")) else null)
        }
        return json(ok("reel" to mapOf("items" to items)))
    }

    private fun viewersOf(k: Int) = spec.getAsJsonArray("story")[k].asJsonObject.getAsJsonArray("viewers")
        .let { r -> (r[0].asInt..r[1].asInt).map { pk(it) }.filter { it in people } }

    private fun viewers(pk: String, base: String): MockResponse {
        val k = (pk.toIntOrNull() ?: 0) - 9000
        if (k !in 0 until spec.getAsJsonArray("story").size()) return notFound()
        return json(ok("users" to viewersOf(k).map { user(it, base) }))
    }

    private fun mediaPage(after: String, base: String): MockResponse {
        val posts = (0 until int("posts")).map { post(it, base) }
        val p = page(posts, after, 50) { it["id"] as String }
        return edgePage("edge_owner_to_timeline_media", posts.size, p)
    }

    /** Post [i] (0 = newest), computed from the data file's rules. */
    private fun post(i: Int, base: String): Map<String, Any> {
        val days = spec.getAsJsonArray("days_ago").let { it[i * it.size() / int("posts")].asLong }
        val kind = spec["kinds"].asString.let { it[i % it.length] }
        val captions = spec.getAsJsonArray("captions")
        fun edges(pks: List<Long>, wrap: (Map<String, Any>) -> Any) =
            mapOf("count" to pks.size, "edges" to pks.map { mapOf("node" to wrap(user(it, base))) })
        val likers = followers.filter { (it + i) % int("like_when_mod") == 0L }
        val commenters = followers.filter { (it + 2 * i) % int("comment_when_mod") == 0L } +
            if (i % int("me_comments_every") == 0) listOf(me.pk) else emptyList()
        val tagged = (if (i % int("tag_every") == 0) listOf(followers[i * 5 % followers.size]) else emptyList()) +
            if (i % int("me_tagged_every") == 0) listOf(me.pk) else emptyList()
        val children = spec["carousel"].asString.mapIndexed { k, c -> mapOf("node" to media(c == 'V', "${i}_$k", i + k, base)) }
        return media(kind == 'V', "$i", i, base) + mapOf(
            "id" to (5000 + i).toString(), "shortcode" to "P${Integer.toString(46656 + i * 7919, 36)}",
            "taken_at_timestamp" to now - days * 86400 - i * 60,
            "edge_media_to_caption" to mapOf("edges" to listOf(mapOf("node" to mapOf("text" to captions[i % captions.size()].asString)))),
            "edge_media_preview_like" to edges(likers) { it },
            "edge_media_to_comment" to edges(commenters) { mapOf("owner" to it, "text" to "Nice!") },
            "edge_media_to_tagged_user" to edges(tagged) { mapOf("user" to it) }
        ) + if (kind == 'C') mapOf("edge_sidecar_to_children" to mapOf("edges" to children)) else emptyMap()
    }

    private fun media(video: Boolean, name: String, n: Int, base: String): Map<String, Any> =
        mapOf("display_url" to "${base}files/p$name.jpg", "is_video" to video) +
            if (video) mapOf("video_url" to "${base}files/p$name.mp4", "video_view_count" to 50 + 17 * n) else emptyMap()
}

/** Starts the stub alone: pass a port (default any free one); it prints the URL for api.base_url. */
fun main(args: Array<String>) {
    val url = StubApi().start(args.firstOrNull()?.toInt() ?: 0)
    println("Stub API at $url  (run the app with -Dapi.base_url=$url)")
    Thread.currentThread().join()
}
