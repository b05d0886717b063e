/*
 * Fetches the liked feed, appends each item's user pk to SyncViewModel.likeds, and reports
 * loading, loaded or failed through a LiveData of ViewerUpdate. The request and its handling both
 * run on the io scheduler, which is why every update uses postValue. The subscription joins the
 * caller's CompositeDisposable, so clearing that container disposes a fetch still in flight.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.privoto.analytics.model.liked.Liked
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LikedLoader(private val apiInterface: ApiService, private val compositeDisposable: CompositeDisposable) {

    private val state = MutableLiveData<ViewerUpdate>()

    fun getState(): LiveData<ViewerUpdate> {
        return state
    }

    fun fetchLiked() {
        // Loading is posted before the request, so observers see it before any result.
        state.postValue(ViewerUpdate("loading",null))
        compositeDisposable.add(
            apiInterface.getLikedFeed()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    Consumer<Liked> { liked ->
                        if (liked.status == "ok") {
                            // Each item's user pk is appended. Nothing here clears the list first,
                            // so repeated fetches add the entries again.
                            for (l in liked.items)
                                SyncViewModel.likeds.add(com.privoto.analytics.model.Liked((l.user.pk)))
                            // Loaded is posted only after every item has been appended.
                            state.postValue(ViewerUpdate("loaded",null))
                        } else {
                            // A non-"ok" status fails, with that status text as the message.
                            state.postValue(ViewerUpdate("failed", liked.status))
                        }
                    },
                    Consumer<Throwable> { throwable ->
                        state.postValue(ViewerUpdate("failed", throwable.message))
                    }
                )
        )
    }
}
