package unnamed

/** A step of a download: the URL's index (-1: the whole batch), its percent, and what happened. */
data class DownloadState(val index: Int, val percent: Int, val status: String)
