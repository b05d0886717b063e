/*
 * Loads all pending follow requests page by page into SyncViewModel.followerPendings and reports
 * through state. Each page that carries a next max id calls loadPending again at once with it, so
 * every page posts "loading" and only the last posts "loaded". A failure on any page stops the
 * chain with "failed" and leaves earlier pages' entries in the list. Each page's subscription is
 * added to the shared disposables.
 */
package unnamed

import androidx.lifecycle.LiveData
import com.privoto.analytics.model.FollowerPending
import com.privoto.analytics.model.userpending.UserPending
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PendingUserLoader(
    private val apiService: ApiService,
    private val disposables: CompositeDisposable
) {
    private val stateData = MessageLiveData<ViewerUpdate>()

    val state: LiveData<ViewerUpdate>
        get() = stateData

    fun loadPending(nextMaxId: String) {
        try {
            stateData.postValue(ViewerUpdate("loading", null))
            val subscribe = apiService.getPendingRequests(nextMaxId)
                .subscribeOn(Schedulers.io())
                .subscribe({ pending: UserPending ->
                    val status = pending.status
                    // The status is compared after trimming whitespace. Any status other than "ok"
                    // posts "failed".
                    if (status.trim().toString() == "ok") {
                        val s = status.trim().toString()
                        if (s == "ok") {
                            for (user in pending.users) {
                                // A null fullName is stored as an empty string, and entries are
                                // appended with no duplicate check.
                                SyncViewModel.followerPendings.add(
                                    FollowerPending(
                                        user.pk,
                                        user.username,
                                        user.fullName ?: "",
                                        user.profilePicUrl,
                                        false,
                                        false,
                                        false,
                                        true
                                    )
                                )
                            }
                            // Keep paging while the response carries a usable next max id
                            val nextMaxIdValue = pending.nextMaxId
                            // A null id becomes "" and passes this check, then fails the empty
                            // check below. The literal string "null" and an empty id also end
                            // paging. For example, "abc" loads the next page, while null posts
                            // "loaded".
                            if ((nextMaxIdValue ?: "") != "null") {
                                val nextMaxId1 = pending.nextMaxId
                                if (!nextMaxId1.isNullOrEmpty()) {
                                    loadPending(nextMaxId1)
                                    // Returning here leaves the "loaded" post to the last page of
                                    // the chain.
                                    return@subscribe
                                }
                            }
                            stateData.postValue(ViewerUpdate("loaded", null))
                            return@subscribe
                        }
                    }
                    stateData.postValue(
                        ViewerUpdate(
                            "failed",
                            "Get user pending status failed"
                        )
                    )
                }, { throwable: Throwable ->
                    stateData.postValue(ViewerUpdate("failed", throwable.message))
                })
            disposables.add(subscribe)
        } catch (e: Exception) {
            stateData.postValue(ViewerUpdate("failed", e.message))
        }
    }
}
