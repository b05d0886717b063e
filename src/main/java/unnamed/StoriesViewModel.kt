/*
 * Exposes paged 24-hour stories plus unseen and viewed counts from one StoryRepository for the UI
 * to observe.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.privoto.analytics.model.Story24h

class StoriesViewModel(application: Application) : AndroidViewModel(application) {
    private val storyRepository = StoryRepository(application)
    /**
     * Defers getStories until stories is first read.
     */
    private val storiesLazy = lazy { storyRepository.getStories() }

    val stories: LiveData<PagedList<Story24h>> by storiesLazy
    val unseenCount: LiveData<Int> = storyRepository.unseen()
    val viewedCount: LiveData<Int> = storyRepository.getViewedCount()
}
