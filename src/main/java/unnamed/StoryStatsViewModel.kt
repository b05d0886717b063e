/*
 * Exposes four counts for the stories stats screen. followersCount and followingCount carry
 * StoryCountRepository's stories count and viewed count, and the other two come from
 * UserRepository.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

class StoryStatsViewModel(application: Application) : AndroidViewModel(application) {
    private val userRepository = UserRepository(application)
    private val countRepository = StoryCountRepository(application)

    /**
     * Each value is the repository's LiveData itself, taken once at construction.
     */
    val followersCount: LiveData<Int> = countRepository.followersCount
    val followingCount: LiveData<Int> = countRepository.followingCount
    /**
     * postsCount carries unfollowedCount and likesCount carries nonFollowersCount from the user
     * repository.
     */
    val postsCount: LiveData<Int> = userRepository.getUnfollowedCount()
    val likesCount: LiveData<Int> = userRepository.getNonFollowersCount()
}
