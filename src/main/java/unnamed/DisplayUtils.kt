package unnamed

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.util.TypedValue
import android.webkit.CookieManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Screen, text and session helpers shared by the screens and view models. */
object DisplayUtils {

    fun dpToPx(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun showToast(context: Context, message: String?) {
        Toast.makeText(context, message ?: "", Toast.LENGTH_SHORT).show()
    }

    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The list screens' recyclers: rows are replaced whole, so no change animation runs. */
    fun setupRecycler(recyclerView: RecyclerView) {
        recyclerView.itemAnimator = null
    }

    /** The label of a time-range position (0..10); positions 7..9 are the years before last year. */
    fun getTimeRangeText(position: Int): String = when (position) {
        in 7..9 -> (Calendar.getInstance().get(Calendar.YEAR) - position + 5).toString()
        in 0..10 -> TIME_RANGES[position]
        else -> TIME_RANGES[10]
    }

    /** Shows a change as "+n" in green, "-n" in red, or "0" in grey. */
    fun setIncreaseText(count: Int, textView: TextView) {
        textView.text = if (count > 0) "+$count" else count.toString()
        textView.setTextColor(if (count > 0) Color.rgb(0, 150, 70) else if (count < 0) Color.RED else Color.GRAY)
    }

    /** Sets "count word", with the singular string for 0 or 1 and the plural one otherwise. */
    fun setPluralText(textView: TextView, count: Int, singularRes: Int, pluralRes: Int) {
        textView.text = "$count " + textView.context.getString(if (count > 1) pluralRes else singularRes)
    }

    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** True when saving media is allowed: the storage permission is granted. */
    fun isEnabled(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED

    /** The folder downloads are saved to: the app's pictures folder, or its own files folder. */
    fun getSavePath(isSavedToOrphan: Boolean, context: Context): String {
        val dir = if (isSavedToOrphan) context.filesDir
        else context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        return dir.absolutePath
    }

    fun getFileName(): String =
        SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + "_" + (System.nanoTime() % 1000)

    fun currentUserId(): Long = Hawk.get("id_user_current", 0L)

    fun setCurrentUserId(id: Long) {
        Hawk.put("id_user_current", id)
    }

    /** Ends the signed-in web session and closes the current account's databases. */
    fun clearSession(application: Application) {
        CookieManager.getInstance().removeAllCookies(null)
        UserDataRoomDB.destroyInstance()
        DynamicsRoomDB.destroyInstance()
    }

    /** Forgets every stored setting and account key after the databases were emptied. */
    fun reset(application: Application) {
        Hawk.deleteAll()
        clearSession(application)
    }

    private val TIME_RANGES = arrayOf(
        "Last 24 hours", "This week", "Last week", "This month", "Last month", "This year",
        "Last year", "", "", "", "All time"
    )
}
