package unnamed

import android.app.Application
import androidx.lifecycle.LiveData

/** The stories page's counts: the stories of the last sync and their views. */
class StoryCountRepository(application: Application) {
    private val stories = StoryRepository(application)

    val followersCount: LiveData<Int> = stories.getTotalCount()
    val followingCount: LiveData<Int> = stories.getViewedCount()
}
