/*
 * Checks ApiClient and ApiService against the stub API, using blocking RxJava calls. Paged lists
 * are walked by their cursors, and a friendship action shows up in a later page. A blocked user's
 * info turns into a 404, and the stub's failure switches give either HTTP errors or fail statuses.
 * The cookie both yields the user id and is sent unchanged. Each test gets a freshly started stub
 * and a client created after api.base_url points at it; tearDown resets MainActivity.syncTag and
 * stops the server.
 */
package unnamed

import org.junit.After
import com.privoto.analytics.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.HttpException
import stubs.StubApi

class ApiClientTest {
    private val stub = StubApi()
    private lateinit var api: ApiService
    private val me get() = stub.me.pk.toString()

    @Before
    fun setUp() {
        System.setProperty("api.base_url", stub.start())
        api = ApiClient.create()
    }

    @After
    fun tearDown() {
        MainActivity.syncTag = ""
        stub.server.shutdown()
    }

    /**
     * Gives 200 when the call returns and the HTTP status when it throws an HttpException; any
     * other exception propagates.
     */
    private fun code(call: () -> Any) = try {
        call(); 200
    } catch (e: HttpException) {
        e.code()
    }

    @Test
    fun pagesFollowCursorsToTheEnd() {
        val followers = ArrayList<Long>()
        // An empty cursor asks for the first page; each page's endCursor is fed back as after
        // until hasNextPage is false.
        var after = ""
        do {
            val page = api.getFollowersPage(me, after).blockingGet().data!!.user!!.edgeFollowedBy!!
            page.edges.forEach { followers.add(it.node.id) }
            after = page.pageInfo.endCursor
        } while (page.pageInfo.hasNextPage)
        assertEquals(stub.followers, followers)

        var posts = 0
        after = ""
        do {
            val page = api.getMediaPage(me, after).blockingGet().data!!.user!!.edgeOwnerToTimelineMedia!!
            posts += page.edges.size
            after = page.pageInfo.endCursor
        } while (page.pageInfo.hasNextPage)
        assertEquals(64, posts)

        val pending = ArrayList<Long>()
        // Starts at "" for the first page; nextMaxId comes back null on the last page, which ends
        // the loop.
        var next: String? = ""
        while (next != null) {
            val page = api.getPendingRequests(next).blockingGet()
            page.users.forEach { pending.add(it.pk) }
            next = page.nextMaxId
        }
        assertEquals(stub.pending, pending)
    }

    @Test
    fun actionsChangeTheLists() {
        val pk = stub.pending[0]
        // Approving moves the pending user to the front of the stub's followers, so it must be the
        // first edge of a fresh first page.
        assertTrue(api.acceptRequest(pk.toString()).blockingGet().friendshipStatus!!.followedBy)
        assertEquals(pk, api.getFollowersPage(me, "").blockingGet().data!!.user!!.edgeFollowedBy!!.edges[0].node.id)
    }

    @Test
    fun unknownUserIs404() {
        val pk = stub.followers[0]
        assertEquals(200, code { api.getUserInfo(pk.toString()).blockingGet() })
        // After block the pk is gone from the stub's people, so the same info call answers 404.
        stub.block(pk)
        assertEquals(404, code { api.getUserInfo(pk.toString()).blockingGet() })
    }

    @Test
    fun failureSwitches() {
        stub.fail("friendships/pending", 403)
        val error = runCatching { api.getPendingRequests("").blockingGet() }.exceptionOrNull()!!
        // A non-200 switch fails the Single with an HttpException whose message carries the code.
        assertTrue(error.message!!.contains("HTTP 403"))
        // With code 200 the body keeps status fail and only its message changes, so the call
        // succeeds and the failure arrives as data.
        stub.fail("feed/liked", 200, "wait")
        assertEquals("fail", api.getLikedFeed().blockingGet().status)
        stub.heal()
        assertEquals("ok", api.getLikedFeed().blockingGet().status)
    }

    @Test
    fun cookieGivesUserIdAndGoesWithEachRequest() {
        val cookie = "csrftoken=a1; ds_user_id=$me; sessionid=s%3A1"
        assertEquals(me, ApiClient.prepare(cookie))
        // ds_user=7 is not ds_user_id, so no id is found and decode gives an empty string.
        assertEquals("", CookieDecoder.decode("sessionid=s; ds_user=7"))
        api.getStory(me).blockingGet()
        // The Cookie header recorded by the stub must be the cookie given to prepare, byte for
        // byte.
        assertEquals(cookie, stub.server.takeRequest().getHeader("Cookie"))
    }
}
