/*
 * Fetches the accounts a user follows in one request and stores them in SyncViewModel.followings,
 * reporting "loading", "loaded" or "failed" through state. There is no paging or retry. The add
 * runs as a second Rx step, and its completion posts "loaded". Both subscriptions go into the
 * shared disposables.
 */
package unnamed

import androidx.lifecycle.LiveData
import com.privoto.analytics.model.following.Following
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FollowingLoader(
    private val apiService: ApiService,
    private val disposables: CompositeDisposable
) {
    private val stateData = MessageLiveData<ViewerUpdate>()

    val state: LiveData<ViewerUpdate>
        get() = stateData

    fun loadFollowing(id: String) {
        try {
            stateData.postValue(ViewerUpdate("loading", null))
            // observeOn keeps the response handling on the io scheduler, so mapping a large list
            // stays off the main thread.
            val disposable = apiService.getFollowing(id)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ following: Following ->
                    if (following.status == "ok") {
                        // Every entry is stored with followedByViewer true, and with
                        // requestedByViewer and isLoad false.
                        val mappedList = following.users.map { user ->
                            com.privoto.analytics.model.Following(
                                id = user.pk,
                                username = user.username,
                                fullName = user.fullName,
                                profilePicUrl = user.profilePicUrl,
                                followedByViewer = true,
                                requestedByViewer = false,
                                isLoad = false
                            )
                        }
                        // The list is added in one addAll, and "loaded" is posted on the main
                        // thread only after that completes, so observers don't see "loaded" before
                        // the entries are present.
                        val subscribe = Completable.fromAction {
                            SyncViewModel.followings.addAll(mappedList)
                        }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                stateData.postValue(ViewerUpdate("loaded", null))
                            }
                        disposables.add(subscribe)
                    } else {
                        // A non-ok status ends the call with that status as its message, and
                        // nothing is added.
                        stateData.postValue(ViewerUpdate("failed", following.status))
                    }
                }, { throwable: Throwable ->
                    stateData.postValue(ViewerUpdate("failed", throwable.message))
                })
            disposables.add(disposable)
        } catch (e: Exception) {
            stateData.postValue(ViewerUpdate("failed", e.message))
        }
    }
}
