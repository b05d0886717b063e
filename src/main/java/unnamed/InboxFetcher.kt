package unnamed

import io.reactivex.disposables.CompositeDisposable

/** Ends the subscriptions a view model collected; the container stays usable. */
object InboxFetcher {
    fun clearDisposables(disposables: CompositeDisposable) = disposables.clear()
}
