/*
 * Pages through an account's followers, appending each page's entries to SyncViewModel.followers
 * and reporting progress through state as ViewerUpdate values "loading", "loaded" or "failed".
 * loadFollowers fetches one page on the io scheduler, then schedules itself after a delay with the
 * page's end cursor, so a whole load is a chain of calls. A request error re-runs the same page
 * after a delay and is counted in retryCount, which persists across calls on the same instance.
 * Every request and timer goes into the shared disposables, so disposing them stops the chain.
 */
package unnamed

import android.util.Log
import androidx.lifecycle.LiveData
import com.privoto.analytics.model.follower.Follower
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class FollowerLoader(
    private val apiService: ApiService,
    private val disposables: CompositeDisposable
) {
    /**
     * Written only with postValue, so the io and timer callbacks can update it from any thread.
     */
    private val stateData = MessageLiveData<ViewerUpdate>()
    /**
     * Consecutive request errors on this instance. It is set back to 0 by an ok page, by an
     * unresolved host and by giving up, but not by HTTP 403 or a non-ok status.
     */
    private var retryCount = 0

    val state: LiveData<ViewerUpdate>
        get() = stateData

    fun loadFollowers(id: String, after: String) {
        try {
            // The first call of a load, while followingCounter is still 0, posts no "loading";
            // later pages do, once a page has set the counter to a nonzero total.
            if (SyncViewModel.followingCounter != 0) {
                stateData.postValue(ViewerUpdate("loading", null))
            }
            val subscribe = apiService.getFollowersPage(id, after)
                .subscribeOn(Schedulers.io())
                .subscribe({ follower: Follower ->
                    if (follower.status == "ok") {
                        retryCount = 0
                        val data = follower.data
                        if (data != null) {
                            val user = data.user
                            if (user != null) {
                                val edgeFollowedBy = user.edgeFollowedBy
                                // If edgeFollowedBy is null, the page ends the load like a
                                // missing user does.
                                if (edgeFollowedBy != null) {
                                    // The total is taken only from a page that finds the counter
                                    // at 0, so later pages don't overwrite it.
                                    if (SyncViewModel.followingCounter == 0) {
                                        SyncViewModel.followingCounter = edgeFollowedBy.count
                                    }
                                    for (edge in edgeFollowedBy.edges) {
                                        val node = edge.node
                                        // Entries are appended in page order with no duplicate
                                        // check, so a second load onto an uncleared list repeats
                                        // them.
                                        SyncViewModel.followers.add(
                                            com.privoto.analytics.model.Follower(
                                                id = node.id,
                                                username = node.username,
                                                fullName = node.fullName,
                                                profilePicUrl = node.profilePicUrl,
                                                followedByViewer = node.followedByViewer,
                                                requestedByViewer = node.requestedByViewer,
                                                isLoad = false
                                            )
                                        )
                                    }
                                    if (edgeFollowedBy.pageInfo.hasNextPage) {
                                        // The next page runs after 1.5 s, using the returned
                                        // endCursor, on a timer held in the disposables, so
                                        // clearing them cancels it. If SyncViewModel reports a
                                        // sync in progress, it is skipped and this run posts
                                        // nothing more.
                                        disposables.add(Completable.timer(1500L, TimeUnit.MILLISECONDS).subscribe {
                                            if (!SyncViewModel.isSyncing) {
                                                loadFollowers(
                                                    id,
                                                    edgeFollowedBy.pageInfo.endCursor
                                                )
                                            }
                                        })
                                    } else {
                                        postLoaded()
                                    }
                                } else {
                                    postLoaded()
                                }
                            } else {
                                postLoaded()
                            }
                        } else {
                            postLoaded()
                        }
                    } else {
                        // A non-ok status ends the load with the status as its message and is not
                        // retried.
                        stateData.postValue(ViewerUpdate("failed", follower.status))
                    }
                }, { throwable: Throwable ->
                    val message = throwable.message ?: ""
                    Log.d("LoadData=", message)
                    // Retry up to 20 times, except on HTTP 403 or when the host can't be resolved
                    when {
                        // HTTP 403 fails at once without touching retryCount, so a later load on
                        // this instance starts from the old count.
                        message.contains("HTTP 403") -> {
                            stateData.postValue(ViewerUpdate("failed", throwable.message))
                        }
                        else -> {
                            // The count rises before the check: the first error gives 1 and
                            // retries, the 19th still retries, and the 20th consecutive error
                            // posts "failed" and resets the count to 0.
                            retryCount++
                            if (retryCount < 20) {
                                // An unresolved host is caught only here, after the increment, so
                                // it resets the count and fails without a retry.
                                if (message.contains("Unable to resolve host")) {
                                    retryCount = 0
                                    stateData.postValue(ViewerUpdate("failed", throwable.message))
                                    return@subscribe
                                }
                                // A retry reuses the same after cursor, 2 s later, on a timer
                                // held in the disposables.
                                disposables.add(Completable.timer(2000L, TimeUnit.MILLISECONDS).subscribe {
                                    // As with paging, the retry is dropped while isSyncing is set,
                                    // and state keeps whatever was posted last.
                                    if (!SyncViewModel.isSyncing) {
                                        loadFollowers(id, after)
                                    }
                                })
                            } else {
                                retryCount = 0
                                stateData.postValue(ViewerUpdate("failed", throwable.message))
                            }
                        }
                    }
                })
            // Adding the request itself lets disposing the shared disposables cut off a page that
            // is still in flight.
            disposables.add(subscribe)
        } catch (e: Exception) {
            // This catches only errors thrown while building and subscribing the chain; request
            // errors arrive in the error handler instead.
            stateData.postValue(ViewerUpdate("failed", e.message))
        }
    }

    private fun postLoaded() {
        stateData.postValue(ViewerUpdate("loaded", null))
    }
}
