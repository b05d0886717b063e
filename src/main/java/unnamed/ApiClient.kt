package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.paging.PagedList
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import com.privoto.analytics.R
import com.privoto.analytics.view.activity.MainActivity

class ApiClient {
    companion object {
        /** The API's own address. The system property "api.base_url" points the app elsewhere. */
        private const val DEFAULT_BASE_URL = "https://i.instagram.com/api/v1/"

        /** The signed-in session cookie (MainActivity.syncTag), sent with every request. */
        val cookie: String get() = MainActivity.syncTag


        private var service: ApiService? = null
        private var serviceUrl = ""

        fun pagedListConfig(): PagedList.Config =
            PagedList.Config.Builder().setPageSize(20).setEnablePlaceholders(true).build()

        /** Sends this cookie with the requests from now on, and gives the user id it holds. */
        fun prepare(cookie: String): String {
            MainActivity.syncTag = cookie
            return CookieDecoder.decode(cookie)
        }

        /** The service for the current base URL; it is built again only when the setting changes. */
        @Synchronized
        fun create(): ApiService {
            val url = System.getProperty("api.base_url") ?: DEFAULT_BASE_URL
            if (service == null || url != serviceUrl) {
                val client = OkHttpClient.Builder().addInterceptor { chain ->
                    val request = chain.request()
                    chain.proceed(
                        if (cookie.isEmpty()) request
                        else request.newBuilder().header("Cookie", cookie).build()
                    )
                }.build()
                service = Retrofit.Builder().baseUrl(url).client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(ApiService::class.java)
                serviceUrl = url
            }
            return service!!
        }

        fun showError(activity: Activity, message: String?) {
            Toast.makeText(activity, message ?: activity.getString(R.string.bx), Toast.LENGTH_SHORT).show()
        }

        fun shareApp(activity: Activity) {
            val text = "https://play.google.com/store/apps/details?id=" + activity.packageName
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            activity.startActivity(Intent.createChooser(send, null))
        }

        /** Asks for storage access; StoryDetailActivity replays its action on request code 51. */
        fun requestPermission(activity: Activity) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                51
            )
        }

        fun openAppSettings(activity: Activity) {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }

        /** Opens the post or story with this code on the service's own host. */
        fun getInstagramIntent(code: String) =
            Intent(Intent.ACTION_VIEW, Uri.parse(DEFAULT_BASE_URL.substringBefore("api/") + "p/$code/"))
    }
}
