/*
 * Reacts to the LiveData states of a MediaDownloader run that it starts in the background.
 * Progress states update the bar and the label, and the batch-saved, failed and cancel-confirmed
 * states each end with a dismiss. The saved paths are read from a list in the companion object, so
 * every instance shares that one list. Subclasses can change what happens after a plain save by
 * overriding onDownloaded.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.privoto.analytics.R
import com.privoto.analytics.view.customview.CustomProgressDownLoad
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Saves each URL with its progress; when all are saved it shares them (isShare) or says so.
 * Cancel stops the download and deletes the file being written.
 */
open class DownloadDialog : DialogFragment() {

    /**
     * Holds the start subscription and is also passed to MediaDownloader. It is cleared only in
     * onDestroy.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.media_dialog_download, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws if the dialog was not built through create(), which puts the URL list in the
        // arguments.
        val urls = requireArguments().getStringArrayList(URLS)!!
        val isShare = requireArguments().getBoolean(IS_SHARE)
        val context = requireContext().applicationContext
        val downloader = MediaDownloader(disposables)
        // Back and outside taps cannot close the dialog; only the cancel button or a final state
        // ends it.
        isCancelable = false
        // Any status other than the four handled below is ignored.
        downloader.getDownloadState().observe(viewLifecycleOwner) { state ->
            when (state.status) {
                "downloading" -> {
                    view.findViewById<CustomProgressDownLoad>(R.id.progressDownload).setProcess(state.percent.toFloat())
                    // The label uses a 1-based position, so index 0 of 3 URLs reads as item 1 of
                    // 3.
                    view.findViewById<TextView>(R.id.txtDownloadState).text =
                        getString(R.string.media_downloading, state.index + 1, urls.size)
                }
                "downloaded_all" -> {
                    // The paths come from the shared companion list, not from the state.
                    if (isShare) share(context, getPaths()) else onDownloaded(context, getPaths())
                    // Allowing state loss lets the dialog close even when the state arrives after
                    // the host has saved its state.
                    dismissAllowingStateLoss()
                }
                "download_failed" -> {
                    DisplayUtils.showToast(context, getString(R.string.media_download_failed))
                    dismissAllowingStateLoss()
                }
                "cancel_success" -> dismissAllowingStateLoss()
            }
        }
        view.findViewById<View>(R.id.btnCancelDownload).setOnClickListener {
            // The dialog does not close here; it closes once the downloader reports
            // cancel_success.
            downloader.pause()
            downloader.stop()
        }
        // The download starts only on a fresh creation, so a recreated dialog does not start it
        // again. It runs on the io scheduler, and the empty error handler swallows any exception
        // from startDownload. The third flag is set when sharing or when this instance is a
        // RepostDialog.
        if (savedInstanceState == null) disposables.add(Completable
            .fromAction { downloader.startDownload(0, false, isShare || this is RepostDialog, urls, context) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, {}))
    }

    /**
     * By default, a plain save ends with a toast; subclasses override this step.
     */
    protected open fun onDownloaded(context: Context, paths: List<String>) {
        DisplayUtils.showToast(context, getString(R.string.media_downloaded))
    }

    /**
     * Sends all the saved files through one chooser and grants read access to their content URIs.
     */
    private fun share(context: Context, paths: List<String>) {
        val send = Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(paths.map { uriOf(context, it) }))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, null))
    }

    /**
     * FileProvider throws unless the authority packageName + ".media" is declared and covers this
     * path.
     */
    protected fun uriOf(context: Context, path: String): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".media", File(path))

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    companion object {
        private const val URLS = "urls"
        private const val IS_SHARE = "is_share"
        /** The files saved by the current batch, in the order of their URLs. */
        private val paths = arrayListOf<String>()

        /**
         * Returns the live list itself, not a copy, so callers change the batch's paths directly.
         */
        fun getPaths(): MutableList<String> = paths

        /**
         * This is the only shown way to set URLS and IS_SHARE, which onViewCreated reads.
         */
        fun create(urls: List<String>, isShare: Boolean) = DownloadDialog().apply {
            arguments = Bundle().apply {
                putStringArrayList(URLS, ArrayList(urls))
                putBoolean(IS_SHARE, isShare)
            }
        }
    }
}
