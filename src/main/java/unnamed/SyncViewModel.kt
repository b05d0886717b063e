/*
 * Drives one account sync as a chain of coroutines on the IO dispatcher. startSyncData clears the
 * shared companion lists and starts six remote loaders, while loadAccountStats runs
 * calculateStats, loadCachedLists, loadUserData, fetchUserData and syncUserData in that order,
 * each step starting the next once its awaited work ends. The companion lists are the in-memory
 * state these steps read, store in the local repositories and compare against the stored follower
 * cache. After a non-first sync the lost followers are walked one at a time, and the walk advances
 * only when handleNotFound or handleLoaded is called. logout removes the current user and switches
 * to another stored one.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Commenter
import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.FollowerCache
import com.privoto.analytics.model.FollowerPending
import com.privoto.analytics.model.GainFollower
import com.privoto.analytics.model.Following
import com.privoto.analytics.model.HashTag
import com.privoto.analytics.model.Image
import com.privoto.analytics.model.Liked
import com.privoto.analytics.model.Liker
import com.privoto.analytics.model.LostFollower
import com.privoto.analytics.model.Media
import com.privoto.analytics.model.Story24h
import com.privoto.analytics.model.User
import com.privoto.analytics.model.UserBlockMe
import com.privoto.analytics.model.UserTag
import com.privoto.analytics.model.Video
import com.orhanobut.hawk.Hawk
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.collections.ArrayList

/**
 * SyncViewModel — synchronises the account data.
 *
 * Responsibilities:
 *  ● Starts the remote data sources and exposes their states
 *  ● Stores the shared in-memory lists in the local repositories
 *  ● Recalculates the account stats from the current lists
 *  ● Walks through the lost followers one by one
 *  ● Logs the current user out
 */
@Suppress("SpellCheckingInspection")
class SyncViewModel(
    private val userId: String,
    private val isFirstLaunch: Boolean,
    application: Application
) : AndroidViewModel(application) {

    /* -------------------------------------------------------------------------
     * 🔹 1. SHARED STATIC COLLECTIONS
     * (Shared by all instances)
     * ------------------------------------------------------------------------- */
    companion object {
        /**
         * Companion state outlives any single SyncViewModel and is shared by all instances, so
         * values such as unfollowIndex carry over from an earlier instance.
         */
        var isSyncing: Boolean = false
        var followingCounter: Int = 0
        var followerCounter: Int = 0
        var unfollowIndex: Int = 0

        /**
         * clearAllLists empties these lists at the start of startSyncData. calculateStats,
         * loadCachedLists, fetchUserData and syncUserData later store or compare whatever the
         * lists hold at that moment.
         */
        val followings = ArrayList<Following>()
        val followers = ArrayList<Follower>()
        val medias = ArrayList<Media>()
        val videos = ArrayList<Video>()
        val likers = ArrayList<Liker>()
        val commenters = ArrayList<Commenter>()
        val userTags = ArrayList<UserTag>()
        val hashTags = ArrayList<HashTag>()
        val images = ArrayList<Image>()
        val followerPendings = ArrayList<FollowerPending>()
        val stories24h = ArrayList<Story24h>()
        val likeds = ArrayList<Liked>()
        /**
         * clearAllLists does not empty lostFollowers. fetchUserData appends to it, and it is
         * emptied only when the lost-follower walk passes its last entry, at which point
         * unfollowIndex is also reset to 0.
         */
        val lostFollowers = ArrayList<LostFollower>()
    }

    /* -------------------------------------------------------------------------
     * 🔹 2. PRIVATE LOCAL FIELDS
     * ------------------------------------------------------------------------- */
    private lateinit var userBlockMe: UserBlockMe

    /**
     * These six counters keep the values stored by the previous sync and are filled by
     * loadAccountStats only when isFirstLaunch is false. followersCount holds the stored media
     * count, followingCount the like count, mediaLikeCount the comment count, mediaCommentCount
     * the video view count, videoViewTotal the story count and storyViewTotal the story view
     * count. On a first launch all six stay 0.
     */
    private var followersCount = 0
    private var followingCount = 0
    private var mediaLikeCount = 0
    private var mediaCommentCount = 0
    private var videoViewTotal = 0
    private var storyViewTotal = 0

    /**
     * One CompositeDisposable is handed to every loader. Clearing it at the start of a sync and in
     * onCleared disposes their subscriptions while leaving the container usable for new ones.
     */
    private val disposables = CompositeDisposable()

    /* -------------------------------------------------------------------------
     * 🔹 3. REMOTE DATA SOURCES
     * ------------------------------------------------------------------------- */
    private val followingsSource = FollowingLoader(ApiClient.create(), disposables)

    private val mediasSource = MediaPostDataSource(ApiClient.create(), disposables)
    private val videosSource = PendingUserLoader(ApiClient.create(), disposables)
    private val storiesSource = StoryLoader(ApiClient.create(), disposables)
    private val followersSource = FollowerLoader(ApiClient.create(), disposables)
    private val likesSource = LikedLoader(ApiClient.create(), disposables)

    /* -------------------------------------------------------------------------
     * 🔹 4. LOCAL REPOSITORIES
     * ------------------------------------------------------------------------- */
    private val userViewModel = UserRepository(application)
    private val followingRepository = FollowingRepository(application)
    private val followerRepository = FollowerRepository(application)
    private val mediaRepository = MediaRepository(application)
    private val storyRepository = StoryRepository(application)
    private val videoRepository = VideoRepository(application)
    private val imageRepository = ImageRepository(application)
    private val likerRepository = LikerRepository(application)
    private val commenterRepository = CommenterRepository(application)
    private val userTagRepository = UserTagRepository(application)
    private val hashTagRepository = HashTagRepository(application)
    private val followerPendingRepository = FollowerPendingRepository(application)
    private val likedRepository = LikedRepository(application)
    private val followerCacheRepository = FollowerCacheRepository(application)
    private val gainFollowerRepository = GainFollowerRepository(application)
    /**
     * Besides its status backing syncStatus, this loader fetches single profiles for the
     * lost-follower walk in loadLostFollowerProfile.
     */
    private val sessionRepository = UserInfoLoader(ApiClient.create(), disposables)
    private val userBlockMeViewModel = UserBlockMeRepository(application)
    private val lostFollowerRepository = LostFollowerRepository(application)

    /* -------------------------------------------------------------------------
     * 🔹 5. MESSAGE & LIVEDATA STREAMS
     * ------------------------------------------------------------------------- */
    private val postStatus = MessageLiveData<String>()
    /**
     * startSyncData clears this list and then fills it with the followings stored before the sync,
     * so it holds the previous sync's followings, not the new ones.
     */
    private val pendingFollowings = ArrayList<Following>()

    /**
     * Each lazy delegate resolves its LiveData on first access, pointing to the stream owned by
     * the matching loader or repository.
     */
    val syncStatus: LiveData<String> by lazy { sessionRepository.status }
    val loadStatus: LiveData<String> by lazy { postStatus }
    val userLiveData: LiveData<User> by lazy { userViewModel.getUser() }
    /**
     * logout posts "loading" to this stream, then "loaded" and "logout_success".
     */
    private val loggedOutStatus = MutableLiveData<String>()
    val logoutStatus: LiveData<String> by lazy { loggedOutStatus }

    val followersLiveData: LiveData<SyncState> by lazy { followersSource.state }
    val followingsLiveData: LiveData<SyncState> by lazy { followingsSource.state }
    val mediasLiveData: LiveData<SyncState> by lazy { mediasSource.getState() }
    val videosLiveData: LiveData<SyncState> by lazy { videosSource.state }
    val storiesLiveData: LiveData<SyncState> by lazy { storiesSource.state }
    val likesLiveData: LiveData<SyncState> by lazy { likesSource.getState() }

    /* -------------------------------------------------------------------------
     * 🔹 6. SYNC FLOW
     * ------------------------------------------------------------------------- */

    /** Starts complete sync cycle with parallel coroutines */
    fun startSyncData() {
        // The outer coroutine awaits each async block before starting the next. The lists are
        // therefore cleared before the stored followings are copied, and both steps finish before
        // any loader starts.
        viewModelScope.launch(Dispatchers.IO) {
            async(Dispatchers.IO) {
                postStatus.postValue("begin_sync_data")
                pendingFollowings.clear()
                clearAllLists()
                // Disposes subscriptions still held from a previous sync before the loaders are
                // started again.
                clearDisposables()
            }.await()

            async(Dispatchers.IO) {
                pendingFollowings.addAll(followingRepository.allFollowingsNow)
            }.await()

            // Launch multiple sync pipelines concurrently
            launch(Dispatchers.IO) { followingsSource.loadFollowing(userId) }
            // Each launch is a child of the outer coroutine, so the six loads run concurrently and
            // nothing in this method waits for them to finish.
            launch(Dispatchers.IO) { mediasSource.loadMedia(userId, "") }
            launch(Dispatchers.IO) { followersSource.loadFollowers(userId, "") }
            launch(Dispatchers.IO) { videosSource.loadPending("") }
            launch(Dispatchers.IO) { storiesSource.loadStory(userId) }
            launch(Dispatchers.IO) { likesSource.fetchLiked() }
        }
    }

    /** Loads the previously stored stats, then recalculates them */
    fun loadAccountStats() {
        // The stored counts are read to completion before calculateStats compares them with the
        // current lists.
        viewModelScope.launch(Dispatchers.IO) {
            async(Dispatchers.IO) {
                // On a first launch there is no previous sync to compare with, so the counters
                // stay 0.
                if (!isFirstLaunch) {
                    followersCount = mediaRepository.getMediaCount()
                    followingCount = mediaRepository.getLikeCount()
                    mediaLikeCount = mediaRepository.getCommentCount()
                    mediaCommentCount = mediaRepository.getVideoViewCount()
                    videoViewTotal = storyRepository.getStoryCount()
                    storyViewTotal = storyRepository.getStoryViewCount()
                }
            }.await()
            calculateStats()
        }
    }

    /** Computes totals from the current lists and stores them next to the previous values */
    private fun calculateStats() {
        // The refresh is awaited, so updateFollowStats only runs after userViewModel has
        // refreshed.
        viewModelScope.launch(Dispatchers.IO) {
            async(Dispatchers.IO) {
                userViewModel.refresh()
            }.await()

            async(Dispatchers.IO) {
                if (!isFirstLaunch) {
                    // Totals are summed over the companion lists as they are at this moment. A
                    // null countLike or countComment counts as 0, so medias with like counts 5,
                    // null and 3 give a totalLikes of 8.
                    val totalVideoViews = videos.sumOf { it.videoViewCount }
                    val totalStoryViews = stories24h.sumOf { it.totalViewCount.toInt() }
                    val totalLikes = medias.sumOf { it.countLike?.toInt() ?: 0 }
                    val totalComments = medias.sumOf { it.countComment?.toInt() ?: 0 }

                    // Arguments go in current/previous pairs: medias.size with the stored media
                    // count, totalLikes with the stored like count, totalComments with the stored
                    // comment count, totalVideoViews with the stored video view count,
                    // stories24h.size with the stored story count, and totalStoryViews with the
                    // stored story view count.
                    userViewModel.updateFollowStats(
                        medias.size,
                        followersCount,
                        totalLikes,
                        followingCount,
                        totalComments,
                        mediaLikeCount,
                        totalVideoViews,
                        mediaCommentCount,
                        stories24h.size,
                        videoViewTotal,
                        totalStoryViews,
                        storyViewTotal
                    )
                }
            }.await()
            // loadCachedLists runs on first and later launches alike, since only the stats write
            // is skipped.
            loadCachedLists()
        }
    }

    /** Replaces the locally stored lists with the in-memory ones */
    private fun loadCachedLists() {
        viewModelScope.launch(Dispatchers.IO) {
            // An async block completes only after every coroutine launched inside it, so awaiting
            // it guarantees all tables are empty before the inserts in the next block start.
            // Without that, a late clear could delete freshly inserted rows.
            async(Dispatchers.IO) {
                launch(Dispatchers.IO) { mediaRepository.clear() }
                launch(Dispatchers.IO) { videoRepository.clear() }
                launch(Dispatchers.IO) { imageRepository.clearImages() }
                launch(Dispatchers.IO) { likerRepository.clearLikers() }
                launch(Dispatchers.IO) { commenterRepository.clearCommenters() }
                launch(Dispatchers.IO) { userTagRepository.clear() }
                launch(Dispatchers.IO) { hashTagRepository.clearHashTags() }
                launch(Dispatchers.IO) { storyRepository.clear() }
                launch(Dispatchers.IO) { likedRepository.clearLiked() }
                launch(Dispatchers.IO) { followerPendingRepository.clearFollowerPending() }
                launch(Dispatchers.IO) { gainFollowerRepository.clearGainFollowers() }
                launch(Dispatchers.IO) { lostFollowerRepository.clearLostFollowers() }
                launch(Dispatchers.IO) {
                    // The two dynamics tables are emptied, but nothing is inserted back into them
                    // in this method.
                    DynamicsRoomDB.getInstance(getApplication<Application>()).dynamicsDao().deleteAll()
                }
                launch(Dispatchers.IO) {
                    DynamicsRoomDB.getInstance(getApplication<Application>()).dynamicsHistoryDao().deleteAll()
                }
            }.await()

            // Followers and followings are not written here. syncUserData replaces them after the
            // follower comparison.
            async(Dispatchers.IO) {
                launch(Dispatchers.IO) { mediaRepository.insertMedia(medias) }
                launch(Dispatchers.IO) { videoRepository.insertVideos(videos) }
                launch(Dispatchers.IO) { imageRepository.insertImages(images) }
                launch(Dispatchers.IO) { likerRepository.insertLikers(likers) }
                launch(Dispatchers.IO) { commenterRepository.insertCommenters(commenters) }
                launch(Dispatchers.IO) { userTagRepository.insertUserTags(userTags) }
                launch(Dispatchers.IO) { hashTagRepository.insertHashTags(hashTags) }
                launch(Dispatchers.IO) { followerPendingRepository.insertFollowerPending(followerPendings) }
                launch(Dispatchers.IO) { storyRepository.insertStories(stories24h) }
                launch(Dispatchers.IO) { likedRepository.insertLiked(likeds) }
            }.await()

            loadUserData(isFirstLaunch)
        }
    }

    /**
     * Fresh result lists are created on each call, so gained and lost entries from one sync never
     * mix with another's.
     */
    private fun loadUserData(isFirst: Boolean) {
        val datas = ArrayList<Any>()
        val lostList = ArrayList<Any>()
        viewModelScope.launch(Dispatchers.IO) { fetchUserData(this@SyncViewModel, isFirst, datas, lostList) }
    }

    /**
     * Compares the fetched followers with the follower cache of the previous sync: followers not in
     * the cache are gained, cached ones no longer following are lost (and walked later through
     * lostFollowers). The first launch skips the comparison. Ends in syncUserData.
     */
    private fun fetchUserData(viewModel: SyncViewModel, isFirst: Boolean, datas: ArrayList<Any>, lostList: ArrayList<Any>) {
        // Ids are collected into hash sets so each membership test takes constant time. For
        // example, cached ids 1, 2 and 3 against current ids 2, 3 and 4 give gained follower 4 and
        // lost follower 1.
        if (!isFirst) {
            // A null cache is treated as empty, which makes every current follower count as
            // gained.
            val cache = followerCacheRepository.followerCache ?: emptyList()
            val cachedIds = cache.mapTo(HashSet()) { it.id }
            val newIds = followers.mapTo(HashSet()) { it.id }
            followers.filter { it.id !in cachedIds }.mapTo(datas) {
                GainFollower(it.id, it.username, it.fullName, it.profilePicUrl, it.followedByViewer, it.requestedByViewer, false, true)
            }
            // Lost entries are built from the cached record, because the account no longer appears
            // in followers.
            cache.filter { it.id !in newIds }.mapTo(lostList) {
                LostFollower(it.id, it.username, it.fullName, it.profilePicUrl, it.followedByViewer, it.requestedByViewer, false, true)
            }
            gainFollowerRepository.insertGainFollowers(datas.filterIsInstance<GainFollower>())
            lostFollowerRepository.insertLostFollowers(lostList.filterIsInstance<LostFollower>())
            // The lost followers are appended to the shared list that processPendingUnfollow walks
            // once syncUserData ends.
            lostFollowers.addAll(lostList.filterIsInstance<LostFollower>())
        }
        // This comparison must finish before syncUserData runs, because syncUserData overwrites
        // the follower cache it reads with the current followers.
        viewModel.syncUserData()
    }

    private fun syncUserData() {
        viewModelScope.launch(Dispatchers.IO) {
            // The clear is awaited before the insert, so the new cache holds exactly the current
            // followers.
            async(Dispatchers.IO) { followerCacheRepository.clearFollowerCache() }.await()

            async(Dispatchers.IO) {
                val cache = followers.map {
                    FollowerCache(it.id, it.username, it.fullName, it.profilePicUrl, it.followedByViewer, it.requestedByViewer)
                }
                followerCacheRepository.insertFollowerCache(cache)
            }.await()

            async(Dispatchers.IO) {
                // Both tables are emptied before the reversed lists are inserted in the next
                // awaited block.
                launch(Dispatchers.IO) { followerRepository.clearFollowers() }
                launch(Dispatchers.IO) { followingRepository.deleteAll() }
            }.await()

            async(Dispatchers.IO) {
                launch(Dispatchers.IO) {
                    // reverse works in place, so the shared companion lists keep the reversed
                    // order from here on, and a second call would flip them back.
                    followings.reverse()
                    followingRepository.insertFollowings(followings)
                }
                launch(Dispatchers.IO) {
                    followers.reverse()
                    followerRepository.insertFollowers(followers)
                }
            }.await()

            // This line is reached only after all the earlier awaited blocks, so these flags are
            // set once the stored data has been fully replaced.
            Hawk.put("isFromNewAccount", false)
            ViewersViewModel.initialLoad = true

            postStatus.postValue("end_sync_data")
            // The walk starts only on non-first launches, matching fetchUserData, which fills
            // lostFollowers only then.
            if (!isFirstLaunch) processPendingUnfollow()
        }
    }

    /* -------------------------------------------------------------------------
     * 🔹 7. LOST FOLLOWER PROCESSING
     * ------------------------------------------------------------------------- */
    private fun processPendingUnfollow() {
        viewModelScope.launch(Dispatchers.IO) {
            // The walk starts at unfollowIndex rather than 0, since that companion value can carry
            // over.
            if (lostFollowers.isNotEmpty()) prepareUnfollowUser(unfollowIndex)
        }
    }

    private fun prepareUnfollowUser(index: Int) {
        // Passing the end empties the list and resets the index, so the next walk starts fresh
        // from 0.
        if (index >= lostFollowers.size) {
            lostFollowers.clear()
            unfollowIndex = 0
            return
        }

        // The entry's id, username, fullName and profilePicUrl are expected to be non-null, and
        // the !! operators throw otherwise. The record is kept in userBlockMe so handleNotFound or
        // handleLoaded later act on this same account.
        userBlockMe = UserBlockMe(
            lostFollowers[index].id!!.toString(),
            lostFollowers[index].username!!,
            lostFollowers[index].fullName!!,
            lostFollowers[index].profilePicUrl!!,
            true
        )

        // The walk advances only when handleNotFound or handleLoaded is called. Nothing here moves
        // to the next index on its own.
        loadLostFollowerProfile(lostFollowers[index].id!!)
    }

    /**
     * Example with two lost followers: index 0 loads, handleLoaded moves to 1, handleNotFound
     * moves to 2, and this call then clears the list and resets the index.
     */
    private fun unfollowNext() {
        if (unfollowIndex < lostFollowers.size) prepareUnfollowUser(unfollowIndex)
        else {
            lostFollowers.clear()
            unfollowIndex = 0
        }
    }

    /**
     * The request goes through sessionRepository, the same loader whose status is exposed as
     * syncStatus.
     */
    private fun loadLostFollowerProfile(id: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            sessionRepository.loadUser(id)
        }
    }

    /**
     * Stores the current lost follower as a UserBlockMe entry, then advances. It must follow a
     * prepareUnfollowUser call, because userBlockMe is lateinit and reading it earlier throws.
     */
    fun handleNotFound() {
        viewModelScope.launch(Dispatchers.IO) {
            // The insert is awaited before the index moves, so the record is stored before
            // userBlockMe is replaced for the next entry.
            async(Dispatchers.IO) { userBlockMeViewModel.insertBlockMe(userBlockMe) }.await()
            unfollowIndex++
            unfollowNext()
        }
    }

    /**
     * Deletes the UserBlockMe entry for the current lost follower by its id, converted back from
     * the string form built in prepareUnfollowUser, then advances.
     */
    fun handleLoaded() {
        viewModelScope.launch(Dispatchers.IO) {
            async(Dispatchers.IO) {
                userBlockMeViewModel.deleteBlockMe(userBlockMe.id!!.toLong())
            }.await()
            unfollowIndex++
            unfollowNext()
        }
    }

    /* -------------------------------------------------------------------------
     * 🔹 8. LIFECYCLE CLEANUP / MAINTENANCE
     * ------------------------------------------------------------------------- */
    private fun clearAllLists() {
        // Resets the shared lists and counters before a new sync. lostFollowers and unfollowIndex
        // are left unchanged.
        followers.clear()
        followings.clear()
        medias.clear()
        videos.clear()
        likers.clear()
        commenters.clear()
        userTags.clear()
        hashTags.clear()
        images.clear()
        followerPendings.clear()
        stories24h.clear()
        likeds.clear()
        followingCounter = 0
        followerCounter = 0
    }

    /**
     * Logs out the current user: deletes it from the user repository, switches the current-user
     * keys to another stored user and destroys both Room database instances.
     */
    fun logout() {
        viewModelScope.launch(Dispatchers.IO) {
            loggedOutStatus.postValue("loading")

            async(Dispatchers.IO) {
                // If the key is absent, the id defaults to 0L.
                userViewModel.deleteUser(Hawk.get("id_user_current", 0L))
            }.await()

            async(Dispatchers.IO) {
                // Every pass writes users[0], so after the loop the current user is the first
                // remaining one, whatever the list size.
                val users = userViewModel.getUsers()
                for (i in users.indices) {
                    Hawk.put("id_user_current", users[0].id)
                    Hawk.put("username_user_current", users[0].username!!)
                }

                // With no users left, the keys are reset to 0L and an empty username.
                if (users.isEmpty()) {
                    Hawk.put("id_user_current", 0L)
                    Hawk.put("username_user_current", "")
                }

                // Both database instances are destroyed only after the remaining users have been
                // read.
                UserDataRoomDB.destroyInstance()
                DynamicsRoomDB.destroyInstance()
            }.await()

            // The final statuses are posted one second after the databases are destroyed.
            delay(1000)
            loggedOutStatus.postValue("loaded")
            loggedOutStatus.postValue("logout_success")
        }
    }

    /**
     * Called at the start of each sync as well as from onCleared.
     */
    fun clearDisposables() = disposables.clear()

    /**
     * Disposes the loaders' subscriptions when the ViewModel is cleared. The framework cancels the
     * coroutines in viewModelScope separately.
     */
    public override fun onCleared() {
        super.onCleared()
        clearDisposables()
    }
}
