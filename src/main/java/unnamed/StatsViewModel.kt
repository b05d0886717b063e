package unnamed

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.reactivex.disposables.CompositeDisposable

class StatsViewModel(application: Application) : AndroidViewModel(application) {
    
    private val disposables = CompositeDisposable()
    
    private val statsRepo = UserViewModel(application)
    private val storyRepo = StoryRepository2(application)
    private val profileRepo = CountRepository2(application)
    private val likesRepo = LikesRepository(application)
    private val hashTagRepo = HashTagRepository2(application)
    private val viewsRepo = UserBlockMeViewModel(application)
    private val topPostRepo = YouUnFollowedViewModel(application)
    /**
     * Shares this class's disposables, so clearing it in onCleared also ends whatever the
     * repository added to it.
     */
    private val likersRepo = LikersRepository(application , disposables)
    private val commentRepo = CommentRepository(application)
    private val followRepo = FollowingRepository(application)
    private val countRepo = CountRepository(application)
    
    
    /**
     * These are read once at construction. Kotlin initializes properties in declaration order, so
     * each repository must be declared above its first use.
     */
    val storyCount: LiveData<Int> = statsRepo.getFollowerCount()
    val storyViewCount: LiveData<Int> = statsRepo.getFollowingCount()
    val storyIncrease: LiveData<Int> = statsRepo.getIncreaseCount()
    val storyViewIncrease: LiveData<Int> = statsRepo.getMutualCount()
    val followCount: LiveData<Int> = statsRepo.getNonFollowersCount()
    val acceptCount: LiveData<Int> = topPostRepo.getUnFollowedCount()
    
    // StoryList
    val storyListLive = storyRepo.getStoryUsernamesLive()
    // LikerList
    val likerListLive = likersRepo.getLikerListLive()
    // HashTagList
    val hashTagsLive = profileRepo.getHashTagsLive()
    
    
    val postCount = followRepo.getWeekCount()
    
    val postLikes = countRepo.getPostLikesCount()
    
    val postViews = followRepo.getLatestCount()
    
    val increaseStories = storyRepo.getIncreaseStoryCount()
    
    val postComments = profileRepo.getPostCommentsCount()
    
    val leastLikes = storyRepo.getLeastLikesCount()
    
    val leastComments = storyRepo.getLeastCommentsCount()
    
    val leastViews = storyRepo.getLeastViewsCount()
    
    val leastPosts = likesRepo.getLeastPostsCount()
    
    val leastStories = hashTagRepo.getLeastStoriesCount()
    
    val leastHashTags = viewsRepo.getBlockCount()
    
    
    // Runs after every repository and LiveData above is set up
    init {
        // Both loads start as soon as the ViewModel is created, which happens once per
        // ViewModelProvider scope.
        refreshStories()
        loadLikers()
    }
    
    fun refreshStories() = storyRepo.refresh()
    
    fun loadLikers() = likersRepo.fetchLikers()
    
    fun disposeAll() = InboxFetcher.clearDisposables(disposables)
    
    public override fun onCleared() {
        super.onCleared()
        // clear() disposes the current subscriptions but leaves the container usable, which
        // disposeAll also relies on.
        disposables.clear()
    }
}
