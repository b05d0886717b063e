/*
 * Downloads a list of URLs to local files one after another and reports progress and results as
 * DownloadState values on a MessageLiveData, which callers observe through getLiveData.
 * downloadFiles streams one URL to the path held in the companion's currentPath and then calls
 * itself for the next index, so a batch runs as one chain on the calling thread. requestStop sets
 * a flag that the copy loop checks between chunks. cancelDownload deletes the file at currentPath
 * on an io thread and posts the cancel result on the main thread. currentPath and DownloadDialog's
 * path list are static, so every instance shares them.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class DownloadManager(private val compositeDisposable: CompositeDisposable) {

    companion object {
        /**
         * This lives in the companion, so every DownloadManager and FileDeleter shares it. It
         * holds the target of the latest download that built a path.
         */
        private var currentPath: String = ""

        fun getCurrentPath() = currentPath

        /**
         * Gives access to an instance's private liveData. cancelDownload uses it to post the
         * cancel result.
         */
        fun accessLiveData(dm: DownloadManager) = dm.liveData
    }

    /**
     * Error callback for cancelDownload. The single shared instance is reused for every
     * subscription.
     */
    class NoOpErrorHandler : Consumer<Throwable> {

        companion object {
            val instance = NoOpErrorHandler()
        }

        override fun accept(error: Throwable?) {
            logError(error)
        }

        private fun logError(error: Throwable?) {}
    }

    /**
     * When run, deletes whatever file currentPath names at that moment, if the file exists. The
     * result of delete is not checked.
     */
    class FileDeleter : Action {
        companion object {
            val instance = FileDeleter()
        }

        override fun run() {
            val pathRoot = getCurrentPath()
            val f = File(pathRoot)
            if (f.exists()) f.delete()
        }
    }

    private val liveData = MessageLiveData<DownloadState>()
    /**
     * Only requestStop sets this, and nothing here clears it. Once it is set, every later download
     * on this instance leaves the copy loop after its first read and posts no completion.
     */
    private var cancelled = false

    fun getLiveData(): LiveData<DownloadState> {
        return liveData
    }

    /**
     * Does blocking network and file I/O on the calling thread and reports through postValue. Each
     * successful file recurses with idx + 1 and passes isNeedCreateFolder as false, so only the
     * first call can skip building a new path.
     */
    fun downloadFiles(
        listUrl: List<String>,
        idx: Int,
        isNeedCreateFolder: Boolean,
        isSavedToOrphan: Boolean,
        context: Context
    ) {
        // Starting at index 0 empties the shared DownloadDialog path list, so it collects only
        // this batch's files.
        if (idx == 0)
            DownloadDialog.getPaths().clear()

        liveData.postValue(DownloadState(idx, 0, "begin_download"))
        if (!isNeedCreateFolder) {
            // The extension is chosen by substring: a URL containing ".jpg" gets jpg, otherwise
            // one containing ".mp4" gets mp4, and anything else falls back to jpg. For example,
            // ".../clip.mp4?x=1" gives mp4.
            val extension = if (listUrl[idx].contains(".jpg")) "jpg"
            else {
                if (listUrl[idx].contains(".mp4")) "mp4"
                else "jpg"
            }
            // When isNeedCreateFolder is true this block is skipped, and the file is written to
            // whatever currentPath already held.
            currentPath = "" + DisplayUtils.getSavePath(isSavedToOrphan, context) + "/" +
                    DisplayUtils.getFileName() + "." + extension
            DownloadDialog.getPaths().add(currentPath)
            Log.d("getPathRootApp", currentPath)
        }

        var count: Int
        try {
            val url = URL(listUrl[idx])
            // This connection only supplies the length. openStream below opens its own connection
            // for the data.
            val conexion = url.openConnection()
            val lentghOfFile = conexion.contentLength
            // input stream to read file - with 8k buffer
            val input = BufferedInputStream(url.openStream(), 8192)
            // Output stream to write file
            val output = FileOutputStream(currentPath)
            val data = ByteArray(1024)
            // Long so that total * 100 cannot overflow, which an Int would do past about 21 MB.
            // Example: 512 of 2048 bytes gives 25 percent; an unknown length (-1 or 0) gives 0.
            var total = 0L

            count = input.read(data)
            // Cancellation is checked once per chunk. Stopping leaves the partly written file on
            // disk, where cancelDownload can delete it.
            while (count != -1 && !cancelled) {
                total += count
                val percent: Int = if (lentghOfFile > 0) ((total * 100) / lentghOfFile).toInt() else 0
                liveData.postValue(DownloadState(idx, percent, "downloading"))
                // writing data to file
                output.write(data, 0, count)
                count = input.read(data)
            }

            // flushing output
            output.flush()
            // closing streams
            output.close()
            input.close()
            // Only an uncancelled download reports completion and moves on to the next URL.
            if (!cancelled) {
                liveData.postValue(DownloadState(idx, 100, "downloaded"))

                // The last index posts downloaded followed by downloaded_all, both at 100 percent.
                if (idx == listUrl.size - 1) {
                    liveData.postValue(DownloadState(idx, 100, "downloaded_all"))
                }

                if (idx < listUrl.size - 1) downloadFiles(
                    listUrl,
                    idx + 1,
                    false,
                    isSavedToOrphan,
                    context
                )
            }
        } catch (e: Exception) {
            // Any exception, such as a malformed URL or a failed read or write, posts
            // download_failed for this index and ends the chain. Later URLs are not attempted.
            liveData.postValue(DownloadState(idx, 0, "download_failed"))
        }
    }

    fun requestStop() {
        cancelled = true
    }

    /**
     * Does not set cancelled; use requestStop for that. The disposable goes into the shared
     * composite, so clearing the composite drops the pending callback.
     */
    fun cancelDownload() {
        val disposable = Completable
            .fromAction(FileDeleter.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Action {
                    // Index -1 marks a cancel rather than a single file. Inside this lambda, this
                    // is the enclosing DownloadManager.
                    accessLiveData(this).postValue(DownloadState(-1, 0, "cancel_success"))
                },
                NoOpErrorHandler.instance
            )
        compositeDisposable.add(disposable)
    }
}
