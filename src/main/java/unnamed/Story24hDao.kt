package unnamed

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.Story24h

interface Story24hDao {

    fun getStories(): DataSource.Factory<Int, Story24h>

    fun insertStories(list: List<Story24h>)

    /**
     * This returns the full list directly, while getStories pages the same Story24h type.
     */
    fun getStoriesNow(): List<Story24h>

    fun getStoryCount(): LiveData<Int>

    fun getUnseenStoryCount(): LiveData<Int>

    fun countStories(): Int

    /**
     * This is a plain Int snapshot, unlike the LiveData counts getStoryCount and
     * getUnseenStoryCount.
     */
    fun countSeenStories(): Int

    fun getStoryUsernames(): LiveData<List<String>>

    fun deleteStories()
}
