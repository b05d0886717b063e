/*
 * Fetches a user's current stories in one request and appends one entry per item to
 * SyncViewModel.stories24h, reporting "loading", "loaded" or "failed" through state. The
 * subscription goes into the shared disposables. There is no paging or retry, and earlier entries
 * are not cleared.
 */
package unnamed

import androidx.lifecycle.LiveData
import com.privoto.analytics.model.story24h.Story24h
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class StoryLoader(
    private val apiService: ApiService,
    private val disposables: CompositeDisposable
) {
    private val stateData = MessageLiveData<ViewerUpdate>()

    val state: LiveData<ViewerUpdate>
        get() = stateData

    fun loadStory(id: String) {
        try {
            stateData.postValue(ViewerUpdate("loading", null))
            val subscribe = apiService.getStory(id)
                .subscribeOn(Schedulers.io())
                .subscribe({ story24h: Story24h ->
                    if (story24h.status == "ok") {
                        val reel = story24h.reel
                        // An ok response with no reel counts as "loaded" with nothing added.
                        if (reel != null) {
                            for (item in reel.items) {
                                // Only mediaType 2 gets a url, taken from the first video version;
                                // every other type stores "".
                                val url2 = if (item.mediaType == 2) {
                                    item.videoVersions[0].url
                                } else {
                                    ""
                                }
                                // The thumbnail and the video url both come from index 0 of their
                                // lists, so each item is expected to carry at least one candidate,
                                // and a video at least one version.
                                SyncViewModel.stories24h.add(
                                    com.privoto.analytics.model.Story24h(
                                        id = item.pk,
                                        takenAt = item.takenAt,
                                        mediaType = item.mediaType,
                                        urlThumb = item.imageVersions2.candidates[0].url,
                                        url = url2,
                                        code = item.code,
                                        totalViewCount = item.totalViewerCount
                                    )
                                )
                            }
                            stateData.postValue(ViewerUpdate("loaded", null))
                        } else {
                            stateData.postValue(ViewerUpdate("loaded", null))
                        }
                    } else {
                        // A non-ok status posts "failed" with the status as its message.
                        stateData.postValue(ViewerUpdate("failed", story24h.status))
                    }
                }, { throwable: Throwable ->
                    stateData.postValue(ViewerUpdate("failed", throwable.message))
                })
            disposables.add(subscribe)
        } catch (e: Exception) {
            stateData.postValue(ViewerUpdate("failed", e.message))
        }
    }
}
