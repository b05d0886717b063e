package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.FollowerCache
import com.privoto.analytics.model.Following
import com.privoto.analytics.model.GainFollower
import com.privoto.analytics.model.LostFollower
import com.privoto.analytics.model.YouUnFollowed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The database side of the row actions (FollowersViewModel's event handlers), and the followers
 * and not-following-back lists. Each update runs on the IO dispatcher. The DAOs are taken on each
 * call, so the current account's databases are used.
 *
 * Where each update lands (tables: following, follower, pending, gained, lost, you-unfollowed and
 * the follower cache; "relation" = followedByViewer and requestedByViewer):
 * - busy flag (isLoad): every list (setProcessing; clearCache resets it at login).
 * - relation after a follow or unfollow: follower (setFollowed), gained (setAccepted), lost
 *   (setRequested), pending (setFollower, clearFollowing); after a follow that waits as a request:
 *   follower (setMutual), gained (setNonFollower), lost (setRemoved), you-unfollowed
 *   (setUnfollowed), pending (setMuted); after a cancelled request: applyFollow (follower),
 *   applyBlock (gained), applyRemove (lost), applyUnfollow (you-unfollowed), applyRequest (pending).
 * - rows: following (addFollowing, removeFollower on unfollow), you-unfollowed (addYouUnFollowed,
 *   removeFollowing on follow), follower (addFollower, removeUser), follower cache
 *   (addFollowerCache, removeCachedUser), lost (addLostFollower, clearFollower on accept),
 *   gained (addGainFollower), pending (removeFollowRequest).
 */
class CommentRepository(private val application: Application) {
    private val data get() = UserDataRoomDB.getInstance(application)
    private val dynamics get() = DynamicsRoomDB.getInstance(application)

    val searchQuery = MutableLiveData<String>()

    val followers: LiveData<PagedList<Follower>> = Transformations.switchMap(searchQuery) { query ->
        val dao = data.mFollowerDao()
        LivePagedListBuilder(if (isBlank(query)) dao.getAllFollowers() else dao.searchFollowers(query),
            ApiClient.pagedListConfig()).build()
    }

    /** Followed users who don't follow back, as Follower rows. */
    val notFollowers: LiveData<PagedList<Follower>> = Transformations.switchMap(searchQuery) { query ->
        val dao = data.mFollowingDao()
        LivePagedListBuilder(if (isBlank(query)) dao.getNotFollowers() else dao.searchNotFollowers(query),
            ApiClient.pagedListConfig()).build()
    }

    private fun isBlank(query: String?) = query == null || query == "" || query == "%%"

    private suspend fun io(block: () -> Unit) = withContext(Dispatchers.IO) { block() }

    suspend fun setProcessing(id: Long, busy: Boolean) = io {
        data.mFollowingDao().setLoad(id, busy)
        data.mFollowerDao().setFollowerState(id, busy)
        data.followerPendingDao().setLoad(id, busy)
        dynamics.gainFollowerDao().setLoad(id, busy)
        dynamics.lostFollowerDao().setLoad(id, busy)
        dynamics.mYouUnFollowedDao().setFollowerState(id, busy)
    }

    /** No row stays busy from an action that never ended (run at login). */
    suspend fun clearCache() = io {
        data.mFollowingDao().setAllLoad(false)
        data.mFollowerDao().setAllLoad(false)
        data.followerPendingDao().setAllLoad(false)
        dynamics.gainFollowerDao().setAllLoad(false)
        dynamics.lostFollowerDao().setAllLoad(false)
        dynamics.mYouUnFollowedDao().setAllLoad(false)
    }

    suspend fun addFollowing(following: Following) = io { data.mFollowingDao().insertFollowing(following) }

    suspend fun removeFollower(id: Long) = io { data.mFollowingDao().deleteById(id) }

    suspend fun addYouUnFollowed(user: YouUnFollowed) = io { dynamics.mYouUnFollowedDao().insertUnfollowed(user) }

    suspend fun removeFollowing(id: Long) = io { dynamics.mYouUnFollowedDao().deleteById(id) }

    suspend fun addFollower(follower: Follower) = io { data.mFollowerDao().insert(follower) }

    suspend fun removeUser(id: Long) = io { data.mFollowerDao().deleteById(id) }

    suspend fun addFollowerCache(follower: FollowerCache) = io { dynamics.followerCacheDao().insertAll(listOf(follower)) }

    suspend fun removeCachedUser(id: Long) = io { dynamics.followerCacheDao().deleteById(id) }

    suspend fun addLostFollower(follower: LostFollower) = io { dynamics.lostFollowerDao().insertLostFollower(follower) }

    suspend fun clearFollower(id: Long) = io { dynamics.lostFollowerDao().deleteById(id) }

    suspend fun addGainFollower(follower: GainFollower) = io { dynamics.gainFollowerDao().insertGainFollower(follower) }

    suspend fun removeFollowRequest(id: Long) = io { data.followerPendingDao().deleteById(id) }

    // The viewer follows (or no longer follows) the user: followedByViewer, and no request.
    suspend fun setFollowed(id: Long, followed: Boolean) = io { data.mFollowerDao().setFollowerFlags(id, false, followed) }

    suspend fun setAccepted(id: Long, followed: Boolean) = io { dynamics.gainFollowerDao().setFollowerFlags(id, false, followed) }

    suspend fun setRequested(id: Long, followed: Boolean) = io { dynamics.lostFollowerDao().setFollowerFlags(id, false, followed) }

    suspend fun setFollower(id: Long, followed: Boolean) = io { data.followerPendingDao().setFollowerFlags(id, false, followed) }

    suspend fun clearFollowing(id: Long, followed: Boolean) = io { data.followerPendingDao().setFollowerFlags(id, false, followed) }

    // A follow request waits for the user: requestedByViewer, not yet followed.
    suspend fun setMutual(id: Long, requested: Boolean) = io { data.mFollowerDao().setFollowerFlags(id, requested, false) }

    suspend fun setNonFollower(id: Long, requested: Boolean) = io { dynamics.gainFollowerDao().setFollowerFlags(id, requested, false) }

    suspend fun setRemoved(id: Long, requested: Boolean) = io { dynamics.lostFollowerDao().setFollowerFlags(id, requested, false) }

    suspend fun setUnfollowed(id: Long, requested: Boolean) = io { dynamics.mYouUnFollowedDao().setFollowerFlags(id, requested, false) }

    suspend fun setMuted(id: Long, requested: Boolean) = io { data.followerPendingDao().setFollowerFlags(id, requested, false) }

    // Both relation flags at once (a cancelled request clears them).
    suspend fun applyFollow(id: Long, followed: Boolean, requested: Boolean) = io { data.mFollowerDao().setFollowerFlags(id, requested, followed) }

    suspend fun applyBlock(id: Long, followed: Boolean, requested: Boolean) = io { dynamics.gainFollowerDao().setFollowerFlags(id, requested, followed) }

    suspend fun applyRemove(id: Long, followed: Boolean, requested: Boolean) = io { dynamics.lostFollowerDao().setFollowerFlags(id, requested, followed) }

    suspend fun applyUnfollow(id: Long, followed: Boolean, requested: Boolean) = io { dynamics.mYouUnFollowedDao().setFollowerFlags(id, requested, followed) }

    suspend fun applyRequest(id: Long, followed: Boolean, requested: Boolean) = io { data.followerPendingDao().setFollowerFlags(id, requested, followed) }
}
