package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.privoto.analytics.R

/** Saves one media file, then hands it with its caption to the service's app to post again. */
class RepostDialog : DownloadDialog() {

    override fun onDownloaded(context: Context, paths: List<String>) {
        val path = paths.last()
        val send = Intent(Intent.ACTION_SEND).setType(if (path.endsWith(".mp4")) "video/*" else "image/*")
            .putExtra(Intent.EXTRA_STREAM, uriOf(context, path))
            .putExtra(Intent.EXTRA_TEXT, requireArguments().getString(CAPTION))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The service's app is the one that opens its links.
        context.packageManager.resolveActivity(ApiClient.getInstagramIntent(""), PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo?.packageName?.takeIf { it != "android" }?.let { send.setPackage(it) }
        try {
            startActivity(send)
        } catch (e: ActivityNotFoundException) {
            DisplayUtils.showToast(context, getString(R.string.by))
        }
    }

    companion object {
        private const val CAPTION = "caption"

        fun create(url: String, caption: String) = RepostDialog().apply {
            arguments = DownloadDialog.create(listOf(url), false).arguments!!.apply { putString(CAPTION, caption) }
        }
    }
}
