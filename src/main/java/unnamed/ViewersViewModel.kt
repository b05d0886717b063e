/*
 * Loads story viewers one story at a time and reports when all are done. On the first
 * construction, init fetches current stories and clears stored viewers on IO. It then calls
 * loadStories(false), which loads viewer detail for the story at currentIndex. At the end of the
 * list, loadStories saves viewers, resets the shared companion state and posts "loaded_all".
 * Instances created after that skip loading and post "loaded_all" at once.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.privoto.analytics.model.Story24h
import com.privoto.analytics.model.Viewer
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.*

class ViewersViewModel @Throws(InterruptedException::class) constructor(application: Application) : AndroidViewModel(application) {
    private val disposables = CompositeDisposable()
    private val repository = ViewerRepository(application, ApiClient.create(), disposables)
    private val statsRepository = StoryRepository(application)
    private val viewers = repository.viewers
    // Filled once in init from getStoriesNow; loadStories indexes into it with currentIndex.
    private val stories = arrayListOf<Story24h>()

    private val loadStateLiveData= MutableLiveData<String>()
    val inputLiveData: LiveData<String> by lazy {
        loadStateLiveData
    }

    fun setInput(input: String) {
        repository.searchQuery.value = input
    }

    fun getViewers(): LiveData<PagedList<Viewer>> = viewers
    // Both counts are fetched from statsRepository when the instance is constructed.
    val totalCount = statsRepository.getTotalCount()
    val viewedCount = statsRepository.getViewedCount()
    private fun refreshRepository() = repository.saveViewers()
    fun getUpdateState(): LiveData<ViewerUpdate> = repository.viewerDetail

    init {
        // initialLoad lives in the companion object, so it outlasts this instance; it becomes
        // false only after a full pass in loadStories.
        if (initialLoad) {
            viewModelScope.launch {
                val job = async(Dispatchers.IO) {
                    stories.addAll(statsRepository.getStoriesNow())
                    repository.clearViewers()
                }
                // Awaiting here ensures stories is filled and old viewers are cleared before
                // loadStories reads stories.
                job.await()
                async(Dispatchers.IO) { loadStories(false) }
            }
        }else{
            loadStateLiveData.postValue("loaded_all")
        }
    }

    // Loads the viewers of the story at currentIndex, or finishes once every story is done.
    fun loadStories(delay: Boolean) {
        // runBlocking holds the calling thread through the optional 3 s delay and the refresh.
        runBlocking {
            if (delay) kotlinx.coroutines.delay(3000)
            // With three stories, indices 0–2 load viewer detail, and index 3 takes the finishing
            // branch. An empty list finishes at once.
            if (currentIndex < stories.size) {
                val storyId = stories[currentIndex].id
                // A null story id is passed as 0.
                repository.loadViewerDetail(storyId ?: 0)
            } else {
                val refreshJob = async(Dispatchers.IO) { refreshRepository() }
                refreshJob.await()
                // The save finishes before the shared state is reset and "loaded_all" is posted.
                selectedViewers.clear()
                initialLoad = false
                currentIndex = 0
                loadStateLiveData.postValue("loaded_all")
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    // State shared by all instances of this view model.
    companion object {
        var currentIndex = 0
        val selectedViewers = arrayListOf<Viewer>()
        var initialLoad = true
    }
}
