/*
 * Tallies how many media items each viewer has seen. Each loadViewers call fetches one media
 * item's viewers and merges them into ViewersViewModel.selectedViewers by pk, adding new viewers
 * with count 1 and incrementing existing ones. It posts only "loaded" or "failed" to state, never
 * "loading", and it does not clear the list.
 */
package unnamed

import androidx.lifecycle.LiveData
import com.privoto.analytics.model.Viewer
import com.privoto.analytics.model.viewer.ViewerDetail
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ViewerLoader(
    private val apiService: ApiService,
    private val disposables: CompositeDisposable
) {
    private val stateData = MessageLiveData<ViewerUpdate>()

    val state: LiveData<ViewerUpdate>
        get() = stateData

    fun loadViewers(id: Long) {
        try {
            val subscribe = apiService.getMediaViewers(id)
                .subscribeOn(Schedulers.io())
                .subscribe({ detail: ViewerDetail ->
                    for (userX in detail.users) {
                        // Index of the viewer already listed with this pk, or -1
                        var i = 0
                        // size is re-read for each user, so a pk repeated within one response
                        // finds the entry just added and raises its count to 2.
                        val size = ViewersViewModel.selectedViewers.size
                        while (true) {
                            if (i < size) {
                                val viewerId = ViewersViewModel.selectedViewers[i].id
                                val pk = userX.pk
                                // Entries with a null id never match, so a pk is compared only
                                // against known ids.
                                if (viewerId != null && viewerId == pk) {
                                    break
                                }
                                i++
                            } else {
                                i = -1
                                break
                            }
                        }
                        if (i == -1) {
                            ViewersViewModel.selectedViewers.add(
                                Viewer(
                                    userX.pk,
                                    userX.username,
                                    userX.fullName,
                                    userX.profilePicUrl,
                                    1
                                )
                            )
                        } else {
                            val viewer = ViewersViewModel.selectedViewers[i]
                            // For example, a viewer seen in two media items has count 2 after two
                            // calls.
                            viewer.count = viewer.count + 1
                        }
                    }
                    // Posted once per call, after every user has been merged.
                    stateData.postValue(ViewerUpdate("loaded", null))
                }, { throwable: Throwable ->
                    stateData.postValue(ViewerUpdate("failed", throwable.message))
                })
            disposables.add(subscribe)
        } catch (e: Exception) {
            stateData.postValue(ViewerUpdate("failed", e.message))
        }
    }
}
