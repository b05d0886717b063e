package unnamed

import android.app.Application
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Story24h

class StoryRepository(application: Application) {

    /**
     * Every method forwards straight to this DAO; no thread switching or caching happens in this
     * class.
     */
    private val dao: Story24hDao = UserDataRoomDB.getInstance(application).storyDao()

    fun getStoryCount() = dao.countStories()

    fun getExpiredStoryCount() = dao.countSeenStories()

    fun insertStories(list: List<Story24h>) {
        dao.insertStories(list)
    }

    fun clear() {
        dao.deleteStories()
    }
}
