/*
 * Forwards every call to one DownloadManager bound to the given CompositeDisposable and keeps no
 * state of its own. Progress is read from the downloader's LiveData.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import io.reactivex.disposables.CompositeDisposable

class MediaDownloader(compositeDisposable: CompositeDisposable) {

    private val downloader = DownloadManager(compositeDisposable)

    /**
     * The arguments are passed on reordered, with the URL list first.
     */
    fun startDownload(index: Int, resume: Boolean, overwrite: Boolean,listUrl: List<String>, context: Context) {
        downloader.downloadFiles(listUrl, index, resume, overwrite, context)
    }

    fun stop() {
        downloader.cancelDownload()
    }

    fun pause() {
        downloader.requestStop()
    }

    fun getDownloadState(): LiveData<DownloadState> = downloader.getLiveData()
}
