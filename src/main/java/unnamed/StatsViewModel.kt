/*
 * Creates eleven repositories from the Application and republishes their LiveData under its own
 * property names, then starts the initial story and liker loads. Properties initialize in
 * declaration order, so each repository exists before the LiveData fields below read it and before
 * init runs. One CompositeDisposable is handed to LikersRepository and to InboxFetcher, and it is
 * cleared when the view model is cleared.
 */
package unnamed

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.reactivex.disposables.CompositeDisposable

class StatsViewModel(application: Application) : AndroidViewModel(application) {
    
    /**
     * Shared container for subscriptions; LikersRepository is the only repository given it.
     */
    private val disposables = CompositeDisposable()
    
    private val statsRepo = UserRepository(application)
    private val postRangeRepo = PostRangeRepository(application)
    private val profileRepo = StoryCountRepository(application)
    private val likesRepo = GainFollowerRepository(application)
    private val hashTagRepo = LostFollowerRepository(application)
    private val viewsRepo = UserBlockMeRepository(application)
    private val topPostRepo = YouUnFollowedRepository(application)
    private val likersRepo = LikersRepository(application , disposables)
    private val commentRepo = CommentRepository(application)
    private val followRepo = FollowingRepository(application)
    private val countRepo = CountRepository(application)
    
    
    val storyCount: LiveData<Int> = statsRepo.getFollowerCount()
    val storyViewCount: LiveData<Int> = statsRepo.getFollowingCount()
    val storyIncrease: LiveData<Int> = statsRepo.getBlockedCount()
    val storyViewIncrease: LiveData<Int> = statsRepo.getMutualCount()
    val followCount: LiveData<Int> = statsRepo.getNonFollowersCount()
    val acceptCount: LiveData<Int> = topPostRepo.unFollowedCount
    
    // StoryList
    val storyListLive = postRangeRepo.posts
    // LikerList
    val likerListLive = likersRepo.getLikers()
    // HashTagList
    val hashTagsLive = profileRepo.followersCount
    
    
    val postCount = followRepo.weekCount
    
    val postLikes = countRepo.getPostLikesCount()
    
    val postViews = followRepo.latestCount
    
    val increaseStories = postRangeRepo.postCount
    
    val postComments = profileRepo.followingCount
    
    /**
     * leastLikes and leastViews both read postRangeRepo.total, so they expose the same LiveData.
     */
    val leastLikes = postRangeRepo.total
    
    val leastComments = countRepo.getPostCommentsCount()
    
    val leastViews = postRangeRepo.total
    
    val leastPosts = likesRepo.gainFollowerCount
    
    val leastStories = hashTagRepo.lostFollowerCount
    
    val leastHashTags = viewsRepo.blockCount
    
    
    // Runs after every repository and LiveData above is set up
    init {
        refreshStories()
        loadLikers()
    }
    
    // 10 is the all-time range (TimeRangeDialog): the posts count and video views
    fun refreshStories() = postRangeRepo.countPosts(10).also { postRangeRepo.sumViews(10) }
    
    fun loadLikers() = likersRepo.setTimeRangeDay(10)
    
    /**
     * Hands the same container that LikersRepository received to InboxFetcher.clearDisposables.
     */
    fun disposeAll() = InboxFetcher.clearDisposables(disposables)
    
    public override fun onCleared() {
        super.onCleared()
        // clear() disposes whatever subscriptions the container holds at this point while leaving
        // the container itself usable.
        disposables.clear()
    }
}
