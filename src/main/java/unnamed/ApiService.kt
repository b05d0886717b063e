/*
 * Declares the HTTP endpoints as a Retrofit interface; each call returns an RxJava Single that
 * emits one parsed response or an error. Reads of account data and lists use GET, and the four
 * friendship actions use POST. The two query endpoints page through results: the caller passes the
 * cursor from one page as the after argument of the next request.
 */
package unnamed

import com.privoto.analytics.model.follower.Follower
import com.privoto.analytics.model.following.Following
import com.privoto.analytics.model.friendship.Friendship
import com.privoto.analytics.model.liked.Liked
import com.privoto.analytics.model.media.Media
import com.privoto.analytics.model.story24h.Story24h
import com.privoto.analytics.model.user.User
import com.privoto.analytics.model.userpending.UserPending
import com.privoto.analytics.model.viewer.ViewerDetail
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    @GET("users/{id}/info/")
    fun getUserInfo(@Path("id") id: String): Single<User>

    /**
     * Retrofit appends id and after to the fixed query string, so the request carries both the
     * built-in parameters and these two.
     */
    @GET("query/?query_id=17851374694183129&first=50")
    fun getFollowersPage(@Query("id") id: String,@Query("after") end_cursor: String): Single<Follower>

    @GET("friendships/{id}/following")
    fun getFollowing(@Path("id") id:String): Single<Following>

    @GET("friendships/pending")
    fun getPendingRequests(@Query("after") after: String):Single<UserPending>

    /**
     * pk is a numeric media id, unlike the string ids taken by every other path here.
     */
    @GET("media/{pk}/list_reel_media_viewer")
    fun getMediaViewers(@Path("pk") pk: Long): Single<ViewerDetail>

    @GET("feed/user/{id}/story")
    fun getStory(@Path("id") id: String): Single<Story24h>

    @GET("query/?query_hash=e769aa130647d2354c40ea6a439bfc08&first=50")
    fun getMediaPage(@Query("id") id: String,@Query("after") end_cursor: String): Single<Media>

    @GET("feed/liked")
    fun getLikedFeed():Single<Liked>

    /**
     * Reads the relation without changing it, in the same Friendship shape the actions below
     * return.
     */
    @GET("friendships/show/{id}/")
    fun getFriendship(@Path("id") id: String): Single<Friendship>

    /**
     * The friendship actions. Each answers with the friendship as the action left it; a follow of a
     * private account leaves an outgoing request, and unfollow also cancels a request.
     */
    @POST("friendships/create/{id}/")
    fun follow(@Path("id") id: String): Single<Friendship>

    @POST("friendships/destroy/{id}/")
    fun unfollow(@Path("id") id: String): Single<Friendship>

    @POST("friendships/approve/{id}/")
    fun acceptRequest(@Path("id") id: String): Single<Friendship>

    @POST("friendships/remove_follower/{id}/")
    fun removeFollower(@Path("id") id: String): Single<Friendship>

}
