package unnamed

/** A loader's state: status is "loading", "loaded" or "failed"; message tells why it failed. */
data class ViewerUpdate(val status: String, val message: String?)

typealias NetworkState = ViewerUpdate
typealias SyncState = ViewerUpdate
