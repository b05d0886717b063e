/*
 * Wraps the story DAO from the shared UserDataRoomDB instance, forwarding its counts, insert and
 * delete calls. getStories turns the DAO's paging source into LiveData of a PagedList.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Story24h

class StoryRepository(application: Application) {

    private val dao: Story24hDao = UserDataRoomDB.getInstance(application).storyDao()

    fun getStoryCount() = dao.countStories()

    fun getExpiredStoryCount() = dao.countSeenStories()

    fun getStoryViewCount() = dao.countStoryViews()

    /**
     * Each call builds a separate LiveData over dao.getStories(), with page settings from
     * ApiClient.pagedListConfig().
     */
    fun getStories(): LiveData<PagedList<Story24h>> =
        LivePagedListBuilder(dao.getStories(), ApiClient.pagedListConfig()).build()

    fun getStoriesNow() = dao.getStoriesNow()

    fun getTotalCount() = dao.getStoryCount()

    fun unseen() = dao.getUnseenStoryCount()

    fun getViewedCount() = dao.getViewCount()

    fun insertStories(list: List<Story24h>) {
        dao.insertStories(list)
    }

    fun clear() {
        dao.deleteStories()
    }
}
