// Stands in for the remote service's API: a MockWebServer that answers every ApiService path from data files, one account each.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File

/**
 * Users are numbered 1..people in the first data file (pk = 2000 + number); each file's lists name
 * ranges of numbers. Every further file is one more account over the same people; a rule it leaves
 * out is the first file's. Pages are cut from the current lists, so friendship actions show in
 * later answers. Paths without a user id answer for the account in the Cookie's ds_user_id (none:
 * the first).
 */
class StubApi(dataFile: File = File("stubs/account.json"), vararg more: File) : Dispatcher() {

    class Person(val pk: Long, val username: String, val fullName: String, val isPrivate: Boolean)

    /** One account: its profile, its lists, and its file's rules. */
    inner class Account(private val own: JsonObject) {
        val me: Person = own.getAsJsonObject("me").let {
            Person(it["pk"].asLong, it["username"].asString, it["full_name"].asString, true)
        }
        val followers = range("followers")
        val following = range("following")
        val pending = range("pending")
        val requested = range("requested")
        /** People beside the followers who like and comment on the posts (the secret admirers). */
        val admirers = if (own.has("admirers")) range("admirers") else mutableListOf()

        operator fun get(key: String): JsonElement = own[key] ?: spec[key]
        fun int(key: String) = this[key].asInt
        private fun range(key: String) = this[key].asJsonArray.let { r ->
            (r[0].asInt..r[1].asInt).map { pk(it) }.toMutableList()
        }
    }

    private val spec = Gson().fromJson(dataFile.readText(), JsonObject::class.java)
    private val now = System.currentTimeMillis() / 1000
    val server = MockWebServer()
    private val names = spec.getAsJsonArray("names").map { it.asString }
    val people = LinkedHashMap<Long, Person>().apply {
        for (n in 1..int("people")) {
            val name = names[n % names.size]
            put(pk(n), Person(pk(n), "$name.$n", name.replaceFirstChar { it.uppercase() } + " $n", n % int("private_every") == 0))
        }
    }
    val accounts = listOf(Account(spec)) + more.map { Account(Gson().fromJson(it.readText(), JsonObject::class.java)) }
    val me get() = accounts[0].me
    val followers get() = accounts[0].followers
    val following get() = accounts[0].following
    val pending get() = accounts[0].pending
    val requested get() = accounts[0].requested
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
        accounts.forEach { a -> listOf(a.followers, a.following, a.pending, a.requested, a.admirers).forEach { it.remove(pk) } }
    }

    private fun int(key: String) = spec[key].asInt
    private fun pk(n: Int) = 2000L + n
    private fun account(id: String?) = accounts.firstOrNull { it.me.pk.toString() == id }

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
        val signedIn = account(request.getHeader("Cookie")?.let { Regex("ds_user_id=(\\d+)").find(it)?.groupValues?.get(1) }) ?: accounts[0]
        return when {
            seg[0] == "files" -> file(path)
            path == "query" -> account(url.queryParameter("id"))?.let {
                if (url.queryParameter("query_hash") != null) mediaPage(it, after, base) else followersPage(it, after, base)
            } ?: notFound()
            path == "friendships/pending" -> pendingPage(signedIn, after, base)
            path == "feed/liked" -> json(ok("items" to signedIn["liked"].asJsonArray.map { pk(it.asInt) }
                .filter { it in people }.map { mapOf("user" to user(it, base)) }))
            seg.size < 3 -> notFound()
            seg[0] == "users" && seg[2] == "info" -> seg[1].toLongOrNull()?.let { info(it, base) } ?: notFound()
            seg[0] == "friendships" && seg[2] == "following" ->
                account(seg[1])?.let { a -> json(ok("users" to a.following.map { user(it, base) })) } ?: notFound()
            seg[0] == "friendships" -> action(signedIn, seg[1], seg[2].toLongOrNull())
            seg[0] == "media" && seg[2] == "list_reel_media_viewer" -> viewers(signedIn, seg[1], base)
            seg[0] == "feed" && seg.size == 4 && seg[3] == "story" -> story(seg[2], base)
            else -> notFound()
        }
    }

    private fun ok(vararg pairs: Pair<String, Any?>) = mapOf("status" to "ok", *pairs)

    private fun json(body: Any, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(Gson().toJson(body))

    private fun notFound() = json(mapOf("status" to "fail", "message" to "User not found"), 404)

    /**
     * Every files/ path gets the same 48 KiB byte pattern, whatever picture or clip it names, and
     * only the extension picks the content type; the real service's media URLs serve the actual
     * file.
     */
    private fun file(path: String) = MockResponse()
        .setHeader("Content-Type", if (path.endsWith(".mp4")) "video/mp4" else "image/jpeg")
        .setBody(Buffer().write(ByteArray(48 * 1024) { (it % 251).toByte() }))

    private fun pic(pk: Long, base: String) = "${base}files/u$pk.jpg"

    private fun user(pk: Long, base: String): Map<String, Any> {
        val p = account(pk.toString())?.me ?: people.getValue(pk)
        return mapOf("pk" to pk, "id" to pk, "username" to p.username, "full_name" to p.fullName,
            "profile_pic_url" to pic(pk, base), "is_private" to p.isPrivate)
    }

    private fun info(pk: Long, base: String): MockResponse {
        val mine = account(pk.toString())
        if (mine == null && pk !in people) return notFound()
        return json(ok("user" to user(pk, base) + mapOf(
            "follower_count" to (mine?.followers?.size ?: (pk % 300).toInt()),
            "following_count" to (mine?.following?.size ?: (pk % 200).toInt()),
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

    private fun followersPage(a: Account, after: String, base: String): MockResponse {
        val (items, cursor, next) = page(a.followers, after, 50) { it.toString() }
        val nodes = items.map { user(it, base) + mapOf("followed_by_viewer" to (it in a.following),
            "requested_by_viewer" to (it in a.requested)) }
        return edgePage("edge_followed_by", a.followers.size, Triple(nodes, cursor, next))
    }

    private fun pendingPage(a: Account, after: String, base: String): MockResponse {
        val (items, cursor, next) = page(a.pending, after, a.int("pending_page")) { it.toString() }
        return json(ok("users" to items.map { user(it, base) }, "next_max_id" to if (next) cursor else null))
    }

    private fun action(a: Account, kind: String, pk: Long?): MockResponse {
        if (pk == null || pk !in people) return notFound()
        val (followers, following, pending, requested) = listOf(a.followers, a.following, a.pending, a.requested)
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
        val a = account(id) ?: return id.toLongOrNull()?.takeIf { it in people }
            ?.let { json(ok("reel" to null)) } ?: notFound()
        val items = a["story"].asJsonArray.mapIndexed { k, s ->
            val o = s.asJsonObject
            val video = o["video"].asBoolean
            mapOf("pk" to 9000 + k, "taken_at" to now - o["hours_ago"].asLong * 3600,
                "media_type" to if (video) 2 else 1, "code" to "S$k", "total_viewer_count" to viewersOf(a, k).size,
                "image_versions2" to mapOf("candidates" to listOf(mapOf("url" to "${base}files/s$k.jpg"))),
                "video_versions" to if (video) listOf(mapOf("url" to "${base}files/s$k.mp4")) else null)
        }
        return json(ok("reel" to mapOf("items" to items)))
    }

    private fun viewersOf(a: Account, k: Int) = a["story"].asJsonArray[k].asJsonObject.getAsJsonArray("viewers")
        .let { r -> (r[0].asInt..r[1].asInt).map { pk(it) }.filter { it in people } }

    private fun viewers(a: Account, pk: String, base: String): MockResponse {
        val k = (pk.toIntOrNull() ?: 0) - 9000
        if (k !in 0 until a["story"].asJsonArray.size()) return notFound()
        return json(ok("users" to viewersOf(a, k).map { user(it, base) }))
    }

    private fun mediaPage(a: Account, after: String, base: String): MockResponse {
        val posts = (0 until a.int("posts")).map { post(a, it, base) }
        val p = page(posts, after, 50) { it["id"] as String }
        return edgePage("edge_owner_to_timeline_media", posts.size, p)
    }

    /** Post [i] (0 = newest) of account [a], computed from its data file's rules. */
    private fun post(a: Account, i: Int, base: String): Map<String, Any> {
        val days = a["days_ago"].asJsonArray.let { it[i * it.size() / a.int("posts")].asLong }
        val kind = a["kinds"].asString.let { it[i % it.length] }
        val captions = a["captions"].asJsonArray
        fun edges(pks: List<Long>, wrap: (Map<String, Any>) -> Any) =
            mapOf("count" to pks.size, "edges" to pks.map { mapOf("node" to wrap(user(it, base))) })
        val audience = a.followers + a.admirers.filter { it !in a.followers }
        val likers = audience.filter { (it + i) % a.int("like_when_mod") == 0L }
        val commenters = audience.filter { (it + 2 * i) % a.int("comment_when_mod") == 0L } +
            if (i % a.int("me_comments_every") == 0) listOf(a.me.pk) else emptyList()
        val tagged = (if (i % a.int("tag_every") == 0) listOf(a.followers[i * 5 % a.followers.size]) else emptyList()) +
            if (i % a.int("me_tagged_every") == 0) listOf(a.me.pk) else emptyList()
        val children = a["carousel"].asString.mapIndexed { k, c -> mapOf("node" to media(c == 'V', "${i}_$k", i + k, base)) }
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

/** Starts the stub alone: a port (default any free one), then the data files (default stubs/account.json);
 *  it prints the URL for api.base_url. */
fun main(args: Array<String>) {
    val files = args.drop(1).map { File(it) }.ifEmpty { listOf(File("stubs/account.json")) }
    val url = StubApi(files[0], *files.drop(1).toTypedArray()).start(args.firstOrNull()?.toInt() ?: 0)
    println("Stub API at $url  (run the app with -Dapi.base_url=$url)")
    Thread.currentThread().join()
}
